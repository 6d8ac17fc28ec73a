package com.welsafen.magis.broadcast;

import android.content.Context;
import android.content.Intent;

import com.welsafen.magis.voice.IncomingCallActivity;

import net.gotev.sipservice.BroadcastEventReceiver;

/**
 * Keeps the state of the latest SIP call as the SIP service reports it, and shows the incoming
 * call screen for a call that reaches the user's account. Declared in the manifest for the
 * service's INCOMING_CALL and CALL_STATE broadcasts.
 */
public class SipCallState extends BroadcastEventReceiver {

    /** The pjsip state of the latest call: 0 none, 1 calling ... 5 confirmed, 6 disconnected. */
    public static int SIP_CALL_STATE;

    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        super.onReceive(context, intent);
    }

    @Override
    public void onIncomingCall(String accountID, int callID, String displayName, String remoteUri) {
        CallState.SIP_INCOMING_CALL = true;
        mContext.startActivity(new Intent(mContext, IncomingCallActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("VoipPhone", displayName)
                .putExtra("mAccountID", accountID)
                .putExtra("mCallID", callID));
    }

    @Override
    public void onCallState(String accountID, int callID, int callStateCode, int callStatusCode, long connectTimestamp) {
        SIP_CALL_STATE = callStateCode;
    }
}
