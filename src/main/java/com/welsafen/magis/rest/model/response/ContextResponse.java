package com.welsafen.magis.rest.model.response;

/**
 * The app context the server runs the app in: its domain, id and theme.
 */
public class ContextResponse {

    private ContextData contextData;

    public ContextData getContextData() {
        return contextData;
    }

    /** Domain, id and theme of the context. */
    public static class ContextData {

        private String domain;
        private String contextId;
        private String themeJsonMob;

        public String getDomain() {
            return domain;
        }

        public String getContextId() {
            return contextId;
        }

        public String getThemeJsonMob() {
            return themeJsonMob;
        }
    }
}
