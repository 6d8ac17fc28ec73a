package com.welsafen.magis.rest.model.response;

import java.util.List;

/**
 * Calls the user missed while the app was not connected.
 */
public class MissedCallsResponse {

    private List<MissedCall> missedCals;

    public List<MissedCall> getMissedCals() {
        return missedCals;
    }

    /** One missed call; createdAt is UTC yyyy-MM-dd'T'HH:mm:ss. */
    public static class MissedCall {

        private String createdAt;
        private String fromPhonenumber;

        public String getCreatedAt() {
            return createdAt;
        }

        public String getFromPhonenumber() {
            return fromPhonenumber;
        }
    }
}
