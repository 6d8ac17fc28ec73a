/*
 * Holds one phone number as the server describes it: the number, its country code and prefix, a
 * provider id and a VoIP configuration id, plus the nested SIP account and provider objects. Only
 * getters are declared, so code outside the class can read these values but never change them.
 */
package com.welsafen.magis.rest.model.entity;

/**
 * A phone number of a line with its provider and its SIP configuration.
 */
public class PhoneNumberModel {

    private String phonenumber;
    private boolean available;
    private String countryCode;
    private String prefix;
    /**
     * Unset int fields read 0, while the nested objects below read null, so callers must
     * null-check getVoipConfiguration and getSipProvider before using them.
     */
    private int providerId;
    private int voipConfigurationId;
    private VoipConfiguration voipConfiguration;
    private SipProvider sipProvider;

    public String getPhonenumber() {
        return phonenumber;
    }

    public boolean isAvailable() {
        return available;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPrefix() {
        return prefix;
    }

    public int getProviderId() {
        return providerId;
    }

    public int getVoipConfigurationId() {
        return voipConfigurationId;
    }

    public VoipConfiguration getVoipConfiguration() {
        return voipConfiguration;
    }

    public SipProvider getSipProvider() {
        return sipProvider;
    }

    /** The SIP account of the line. */
    public static class VoipConfiguration {

        private String username;
        private String password;
        private String server;
        private String port;
        private String proxy;

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }

        public String getServer() {
            return server;
        }

        /**
         * The port is kept as text, so a caller that needs a number has to parse it.
         */
        public String getPort() {
            return port;
        }

        public String getProxy() {
            return proxy;
        }
    }

    /** The SIP provider of the line. */
    public static class SipProvider {

        private String internationalPrefix;

        public String getInternationalPrefix() {
            return internationalPrefix;
        }
    }
}
