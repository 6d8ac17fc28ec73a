package com.welsafen.magis.ui.new_screens;

import java.util.ArrayList;

/**
 * What the registration screens ask of their host: the country lists, the moves between the
 * screens and the requests to the server.
 */
public interface RegistrationCallbacks {

    /** ISO codes of the countries, in the order of getCountryPrefixArray. */
    ArrayList<String> getCountryNameArray();

    /** Prefix labels of the countries, e.g. "(DE) +49". */
    ArrayList<String> getCountryPrefixArray();

    void onTransitionToSignUp();

    void onTransitionToLogin();

    void onTransitionToTryAgain(String phoneNumber, String country, boolean secondCall);

    void onTransitionToEnterSMSCode(String phoneNumber, String country);

    void onRequestVerificationCall(String appContextId, String phoneNumber, String deviceId, String country, boolean secondCall);

    void onRequestVerificationSMS(String appContextId, String phoneNumber, String deviceId);

    void onRequestToConfirmVerification(String appContextId, boolean callEnded, boolean fromCallVerification, String phoneNumber, String countryName, String code, String deviceId, String invitedBy, String inviteByGroupId);

    void onRequestLogin(String appContextId, String deviceId, String phoneNumber, String password, String countryPrefix);

    void onRequestLoginRetry();

    void onRequestForgotPassword(String phoneNumber);

    /** Looks up the invitation the app was opened with, then confirms the verification. */
    void getFirebaseInvitationID(String appContextId, boolean callEnded, boolean fromCallVerification, String phoneNumber, String countryName, String code, String deviceId);

    void registerCallVerificationReceiver();

    void unregisterCallVerificationReceiver();
}
