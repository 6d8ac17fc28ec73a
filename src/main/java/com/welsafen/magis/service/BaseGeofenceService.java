/*
 * Wraps the Play services geofencing client for subclasses. createGeofence builds a circular fence
 * that never expires and fires on enter and exit, and getGeofenceList puts one fence in a list.
 * addGeofence registers that list with a PendingIntent aimed at PrivacySchedulingService. The
 * client is created in onCreate, so the add and remove methods work only after the service has
 * been created.
 */
package com.welsafen.magis.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A service that adds and removes the geofences of location schedules. A geofence's enter and
 * exit transitions go to PrivacySchedulingService as its GEOFENCE action, with the schedule id.
 */
public abstract class BaseGeofenceService extends Service {

    private GeofencingClient mGeofencingClient;

    @Override
    public void onCreate() {
        super.onCreate();
        mGeofencingClient = LocationServices.getGeofencingClient(this);
    }

    /**
     * The radius is in meters. The requestId is the key that removeGeofence takes later, and
     * adding a fence with an id that is already active replaces the old fence.
     */
    public Geofence createGeofence(LatLng latLng, float radius, String requestId) {
        return new Geofence.Builder()
                .setRequestId(requestId)
                .setCircularRegion(latLng.latitude, latLng.longitude, radius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();
    }

    public List<Geofence> getGeofenceList(Geofence geofence) {
        List<Geofence> geofences = new ArrayList<>();
        geofences.add(geofence);
        return geofences;
    }

    /**
     * Adds the geofences of one schedule; a device already inside one reports an enter at once.
     */
    public void addGeofence(Long scheduleId, List<Geofence> geofences, OnCompleteListener<Void> listener) {
        GeofencingRequest request = new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofences(geofences)
                .build();
        // scheduleId arrives as a Long and is unboxed for getGeofencePendingIntent, so a null id
        // throws NullPointerException before anything is registered. The outcome of the
        // registration reaches the listener asynchronously, after this method has returned.
        mGeofencingClient.addGeofences(request, getGeofencePendingIntent(scheduleId))
                .addOnCompleteListener(listener);
    }

    public void removeGeofence(ArrayList<String> requestIds, OnCompleteListener<Void> listener) {
        // Removal goes by request id, not by PendingIntent, so only the named fences are dropped,
        // whichever schedule they were added for.
        mGeofencingClient.removeGeofences(requestIds).addOnCompleteListener(listener);
    }

    private PendingIntent getGeofencePendingIntent(long scheduleId) {
        Intent intent = new Intent(this, PrivacySchedulingService.class);
        intent.setAction(PrivacySchedulingService.ACTION_PRIVACY_SCHEDULE_GEOFENCE);
        intent.putExtra(PrivacySchedulingService.EXTRA_PARAM_SCHEDULE_ID, scheduleId);
        // Using the schedule id as the request code gives each schedule its own PendingIntent,
        // because extras alone don't make two PendingIntents distinct. For example, schedules 7
        // and 8 get request codes 7 and 8. FLAG_UPDATE_CURRENT refreshes the extras when that
        // schedule's intent already exists.
        return PendingIntent.getService(this, (int) scheduleId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
