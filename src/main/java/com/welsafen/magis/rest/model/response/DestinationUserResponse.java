package com.welsafen.magis.rest.model.response;

/**
 * What the server knows of the user behind a phone number: the number and the line to call.
 */
public class DestinationUserResponse {

    private UserDataInfo userDataInfo;

    public UserDataInfo getUserDataInfo() {
        return userDataInfo;
    }

    /** The user found. */
    public static class UserDataInfo {

        private UserPhoneNumber userPhoneNumber;

        public UserPhoneNumber getUserPhoneNumber() {
            return userPhoneNumber;
        }
    }

    /** The user's number and line. */
    public static class UserPhoneNumber {

        private String dstUserPhoneNumber;
        private DstUserVoipConfiguration dstUserVoipConfiguration;

        public String getDstUserPhoneNumber() {
            return dstUserPhoneNumber;
        }

        public DstUserVoipConfiguration getDstUserVoipConfiguration() {
            return dstUserVoipConfiguration;
        }
    }

    /** The line to call. */
    public static class DstUserVoipConfiguration {

        private String dstUserTelephoneLine;

        public String getDstUserTelephoneLine() {
            return dstUserTelephoneLine;
        }
    }
}
