package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' Geofence (the real one needs the Play services app): a
 * circular region, known by the id it is added and reported under.
 */
public final class Geofence {

    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final long NEVER_EXPIRE = -1L;

    private final String mRequestId;

    private Geofence(String requestId) {
        mRequestId = requestId;
    }

    public String getRequestId() {
        return mRequestId;
    }

    /**
     * Builds a geofence; the request id, the region and the transition types must be set.
     */
    public static final class Builder {
        private String mRequestId;
        private float mRadius = -1;
        private int mTransitionTypes;

        public Builder setRequestId(String requestId) {
            mRequestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            mRadius = radius;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            mTransitionTypes = transitionTypes;
            return this;
        }

        public Geofence build() {
            if (mRequestId == null) {
                throw new IllegalArgumentException("Request ID not set.");
            }
            if (mRadius <= 0) {
                throw new IllegalArgumentException("Geofence region not set.");
            }
            if (mTransitionTypes == 0) {
                throw new IllegalArgumentException("Transition types not set.");
            }
            return new Geofence(mRequestId);
        }
    }
}
