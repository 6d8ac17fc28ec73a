/*
 * Plain row object for a circular area given by latitude, longitude and radius, plus a geofence
 * request id string and an active flag. The key is null on a new object and is set by the DAO
 * after insert. MagisLocationDao stores each field in its own column, and MagisSchedule refers to
 * it by locationId.
 */
package com.welsafen.magis.data;

/**
 * Place of a privacy schedule: a geofence circle and whether the device is inside it.
 */
public class MagisLocation {

    private Long id;
    private double latitude;
    private double longitude;
    private float radius;
    private String geofenceRequestId;
    private boolean active;

    public MagisLocation() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public String getGeofenceRequestId() {
        return geofenceRequestId;
    }

    public void setGeofenceRequestId(String geofenceRequestId) {
        this.geofenceRequestId = geofenceRequestId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
