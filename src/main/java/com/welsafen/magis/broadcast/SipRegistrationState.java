package com.welsafen.magis.broadcast;

import net.gotev.sipservice.BroadcastEventReceiver;

/**
 * Keeps the registration of the user's SIP account as the SIP service reports it. Declared in the
 * manifest for the service's REGISTRATION broadcast.
 */
public class SipRegistrationState extends BroadcastEventReceiver {

    /** True while the SIP account is registered (the last registration answered 200). */
    public static boolean SIP_REGISTERED;

    @Override
    public void onRegistration(String accountID, int registrationStateCode) {
        SIP_REGISTERED = registrationStateCode == 200;
    }
}
