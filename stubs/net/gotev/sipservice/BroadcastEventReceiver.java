package net.gotev.sipservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import net.gotev.sipservice.BroadcastEventEmitter.BroadcastAction;
import net.gotev.sipservice.BroadcastEventEmitter.BroadcastParameters;

import java.util.ArrayList;

/**
 * Stand-in for the SIP service's BroadcastEventReceiver (the SIP stack is native telephony code):
 * once registered, it receives the stack's broadcasts (see BroadcastEventEmitter) and hands each
 * to its method, for a subclass to override.
 */
public class BroadcastEventReceiver extends BroadcastReceiver {

    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        for (BroadcastAction action : BroadcastAction.values()) {
            filter.addAction(BroadcastEventEmitter.getAction(action));
        }
        context.registerReceiver(this, filter);
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String accountId = intent.getStringExtra(BroadcastParameters.ACCOUNT_ID);
        int callId = intent.getIntExtra(BroadcastParameters.CALL_ID, -1);
        int code = intent.getIntExtra(BroadcastParameters.CODE, -1);
        String action = intent.getAction();
        switch (BroadcastAction.valueOf(action.substring(action.lastIndexOf('.') + 1))) {
            case REGISTRATION:
                onRegistration(accountId, code);
                break;
            case INCOMING_CALL:
                onIncomingCall(accountId, callId, intent.getStringExtra(BroadcastParameters.DISPLAY_NAME),
                        intent.getStringExtra(BroadcastParameters.REMOTE_URI));
                break;
            case CALL_STATE:
                onCallState(accountId, callId, intent.getIntExtra(BroadcastParameters.CALL_STATE, -1), code,
                        intent.getLongExtra(BroadcastParameters.CONNECT_TIMESTAMP, 0));
                break;
            case STACK_STATUS:
                onStackStatus(intent.getBooleanExtra(BroadcastParameters.STACK_STARTED, false));
                break;
            case CODEC_PRIORITIES:
                ArrayList<CodecPriority> codecs = intent.getParcelableArrayListExtra(BroadcastParameters.CODEC_PRIORITIES_LIST);
                onReceivedCodecPriorities(codecs);
                break;
        }
    }

    public void onRegistration(String accountID, int registrationStateCode) {
    }

    public void onIncomingCall(String accountID, int callID, String displayName, String remoteUri) {
    }

    public void onCallState(String accountID, int callID, int callStateCode, int callStatusCode, long connectTimestamp) {
    }

    public void onStackStatus(boolean started) {
    }

    public void onReceivedCodecPriorities(ArrayList<CodecPriority> codecPriorities) {
    }
}
