package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services' GeofencingClient (the real one needs the Play services app).
 * It keeps the geofences added on this device, each with the PendingIntent a transition is sent
 * to; a device sends that intent with the transition filled in (see {@link GeofencingEvent}).
 * With the device's location turned off, the service is not available and both calls fail.
 */
public class GeofencingClient {

    private static final Map<String, Geofence> sGeofences = new HashMap<>();
    private static final Map<String, PendingIntent> sIntents = new HashMap<>();

    private final Context mContext;

    GeofencingClient(Context context) {
        mContext = context;
    }

    private boolean isAvailable() {
        return ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).isLocationEnabled();
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        if (!isAvailable())
            return Tasks.forException(new Exception("1000: GEOFENCE_NOT_AVAILABLE"));
        synchronized (sGeofences) {
            for (Geofence geofence : request.getGeofences()) {
                sGeofences.put(geofence.getRequestId(), geofence);
                sIntents.put(geofence.getRequestId(), pendingIntent);
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        if (!isAvailable())
            return Tasks.forException(new Exception("1000: GEOFENCE_NOT_AVAILABLE"));
        synchronized (sGeofences) {
            for (String requestId : requestIds) {
                sGeofences.remove(requestId);
                sIntents.remove(requestId);
            }
        }
        return Tasks.forResult(null);
    }

    /**
     * The geofence added under this id, or null.
     */
    static Geofence getGeofence(String requestId) {
        synchronized (sGeofences) {
            return sGeofences.get(requestId);
        }
    }

    /**
     * The PendingIntent a transition of this geofence is sent to, or null when it is not added.
     */
    public static PendingIntent getPendingIntent(String requestId) {
        synchronized (sGeofences) {
            return sIntents.get(requestId);
        }
    }
}
