package com.welsafen.magis.broadcast;

import android.content.Context;

import com.welsafen.magis.MagisApplication;

import net.gotev.sipservice.BroadcastEventReceiver;

/**
 * Keeps the registration of the user's SIP account and the state of the SIP stack as the SIP
 * service reports them. Declared in the manifest for the service's REGISTRATION and STACK_STATUS
 * broadcasts. The registration is also stored as "SipOk" in "mySharedPreferences", which the
 * sign-out reads to remove a registered account.
 */
public class SipRegistrationState extends BroadcastEventReceiver {

    /** True while the SIP account is registered (the last registration answered 200). */
    public static boolean SIP_REGISTERED;

    @Override
    public void onRegistration(String accountID, int registrationStateCode) {
        SIP_REGISTERED = registrationStateCode == 200;
        saveSipOk(SIP_REGISTERED);
    }

    /** A stopped stack holds no account any more. */
    @Override
    public void onStackStatus(boolean started) {
        CallState.SIP_STACK_STARTED = started;
        if (!started) {
            SIP_REGISTERED = false;
            saveSipOk(false);
        }
    }

    private static void saveSipOk(boolean sipOk) {
        MagisApplication.getAppContext().getSharedPreferences("mySharedPreferences", Context.MODE_PRIVATE)
                .edit().putBoolean("SipOk", sipOk).apply();
    }
}
