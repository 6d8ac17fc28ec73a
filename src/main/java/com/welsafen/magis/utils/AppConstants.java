package com.welsafen.magis.utils;

/**
 * App-wide settings. The server address comes from the system property magis.backend.url (this
 * machine by default); AuthRouterActivity replaces it with the domain of the app context, and
 * the context id and the invitation mail templates with what that context gives.
 */
public class AppConstants {

    public static String BASE_URL_PRODUCTION = System.getProperty("magis.backend.url", "http://localhost:8080/");

    /** The app context asked for at start. */
    public static String CONTEXT_NAME_PRODUCTION = "magis";

    public static String APP_CONTEXT_ID = "";

    public static String INVITE_IMAGE_EMAIL_TEMPLATE;

    public static String INVITE_LOGO_EMAIL_TEMPLATE;

    /** Grace-period days after the subscription ends, from the last subscription check. */
    public static int SUBS_DELETE_DAY_NOTIFICATION;
}
