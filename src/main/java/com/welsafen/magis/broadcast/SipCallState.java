package com.welsafen.magis.broadcast;

import net.gotev.sipservice.BroadcastEventReceiver;

/**
 * Keeps the state of the latest SIP call as the SIP service reports it. Declared in the manifest
 * for the service's CALL_STATE broadcast.
 */
public class SipCallState extends BroadcastEventReceiver {

    /** The pjsip state of the latest call: 0 none, 1 calling ... 5 confirmed, 6 disconnected. */
    public static int SIP_CALL_STATE;

    @Override
    public void onCallState(String accountID, int callID, int callStateCode, int callStatusCode, long connectTimestamp) {
        SIP_CALL_STATE = callStateCode;
    }
}
