package com.welsafen.magis.rest.model.response;

import java.util.List;

/**
 * Messages sent to the user while the app was not connected.
 */
public class MissedMessagesResponse {

    private List<MissedMessage> missedMessages;

    public List<MissedMessage> getMissedMessages() {
        return missedMessages;
    }

    /** One missed message; type is "SMS" or "NEWS", createdAt is UTC yyyy-MM-dd'T'HH:mm:ss. */
    public static class MissedMessage {

        private String createdAt;
        private String type;
        private String fromPhonenumber;
        private String toPhonenumber;
        private String message;
        private long toUserId;

        public String getCreatedAt() {
            return createdAt;
        }

        public String getType() {
            return type;
        }

        public String getFromPhonenumber() {
            return fromPhonenumber;
        }

        public String getToPhonenumber() {
            return toPhonenumber;
        }

        public String getMessage() {
            return message;
        }

        public long getToUserId() {
            return toUserId;
        }
    }
}
