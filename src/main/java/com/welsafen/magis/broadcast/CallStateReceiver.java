package com.welsafen.magis.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import jonathanfinerty.once.Once;

/**
 * Registered for the phone state while the verification call is awaited: the call that rings then
 * is the verification call, and the registration screens are told by the local broadcast
 * ACTION_VERIFICATION_RECEIVED. The device repeats a state broadcast (once with the caller's
 * number and once without), so only the first ringing of an attempt counts; the attempt's mark is
 * cleared when the user tries again.
 */
public class CallStateReceiver extends BroadcastReceiver {

    private static final String TAG = "CallStateReceiver";

    public static final String ACTION_VERIFICATION_RECEIVED = "com.welsafen.magis.datingphone.verification_received";
    public static final String EXTRA_VERIFICATION_RECEIVED = "com.welsafen.magis.datingphone.extra_verification_received";
    public static final String VERIFICATION_CALL_ARRIVED = "com.welsafen.magis.datingphone.verification_call_arrived";

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        Log.d(TAG, "phone state " + state);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)
                && !Once.beenDone(Once.THIS_APP_SESSION, VERIFICATION_CALL_ARRIVED)) {
            Once.markDone(VERIFICATION_CALL_ARRIVED);
            Intent verificationReceived = new Intent(ACTION_VERIFICATION_RECEIVED);
            verificationReceived.putExtra(EXTRA_VERIFICATION_RECEIVED, true);
            LocalBroadcastManager.getInstance(context).sendBroadcast(verificationReceived);
        }
    }
}
