// Stand-in for Google Play services location's Geofence (Google Play services is not available here).
package com.google.android.gms.location;

/**
 * A circle to watch; only its request id is kept.
 */
public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private String requestId;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            return this;
        }

        /**
         * Play services throws when the id, region or transitions are unset.
         */
        public Geofence build() {
            final String id = requestId;
            return () -> id;
        }
    }
}
