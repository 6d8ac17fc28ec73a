package net.gotev.sipservice;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Stand-in for the SIP service's BroadcastEventEmitter (the SIP stack is native telephony code):
 * the broadcasts, within this app, that tell the stack's events. Actions are in the app's
 * namespace, "com.welsafen.magis.datingphone.net.gotev.&lt;BroadcastAction&gt;". Extras:
 * REGISTRATION account_id, code (SIP code, 200 registered); INCOMING_CALL account_id, call_id,
 * display_name, remote_uri; CALL_STATE account_id, call_id, call_state (a pjsip_inv_state
 * number), code (SIP code), connectTimestamp (wall clock ms, 0 until confirmed); STACK_STATUS
 * stack_started; CODEC_PRIORITIES codec_priorities_list (CodecPriority list).
 */
public class BroadcastEventEmitter {

    public static final String NAMESPACE = "com.welsafen.magis.datingphone.net.gotev";

    /**
     * The stack's events.
     */
    public enum BroadcastAction {
        REGISTRATION,
        INCOMING_CALL,
        CALL_STATE,
        STACK_STATUS,
        CODEC_PRIORITIES
    }

    /**
     * The extras' names.
     */
    public static class BroadcastParameters {
        public static final String ACCOUNT_ID = "account_id";
        public static final String CALL_ID = "call_id";
        public static final String CODE = "code";
        public static final String CALL_STATE = "call_state";
        public static final String CONNECT_TIMESTAMP = "connectTimestamp";
        public static final String DISPLAY_NAME = "display_name";
        public static final String REMOTE_URI = "remote_uri";
        public static final String STACK_STARTED = "stack_started";
        public static final String CODEC_PRIORITIES_LIST = "codec_priorities_list";
    }

    public static String getAction(BroadcastAction action) {
        return NAMESPACE + "." + action;
    }

    static void registrationState(Context context, String accountId, int code) {
        send(context, event(BroadcastAction.REGISTRATION, accountId).putExtra(BroadcastParameters.CODE, code));
    }

    static void incomingCall(Context context, String accountId, int callId, String displayName, String remoteUri) {
        send(context, event(BroadcastAction.INCOMING_CALL, accountId)
                .putExtra(BroadcastParameters.CALL_ID, callId)
                .putExtra(BroadcastParameters.DISPLAY_NAME, displayName)
                .putExtra(BroadcastParameters.REMOTE_URI, remoteUri));
    }

    static void callState(Context context, String accountId, int callId, int callState, int code, long connectTimestamp) {
        send(context, event(BroadcastAction.CALL_STATE, accountId)
                .putExtra(BroadcastParameters.CALL_ID, callId)
                .putExtra(BroadcastParameters.CALL_STATE, callState)
                .putExtra(BroadcastParameters.CODE, code)
                .putExtra(BroadcastParameters.CONNECT_TIMESTAMP, connectTimestamp));
    }

    static void stackStatus(Context context, boolean started) {
        send(context, event(BroadcastAction.STACK_STATUS, null).putExtra(BroadcastParameters.STACK_STARTED, started));
    }

    static void codecPriorities(Context context, ArrayList<CodecPriority> codecs) {
        send(context, event(BroadcastAction.CODEC_PRIORITIES, null)
                .putParcelableArrayListExtra(BroadcastParameters.CODEC_PRIORITIES_LIST, codecs));
    }

    private static Intent event(BroadcastAction action, String accountId) {
        return new Intent(getAction(action)).putExtra(BroadcastParameters.ACCOUNT_ID, accountId);
    }

    private static void send(Context context, Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }
}
