package net.gotev.sipservice;

import android.content.Context;
import android.util.Log;

import org.pjsip.pjsua2.pjsip_inv_state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the SIP service's SipServiceCommand (the SIP stack is native telephony code): an
 * in-process SIP stack that keeps the registered accounts and their calls in memory and answers
 * each command with the broadcasts of BroadcastEventEmitter. Accounts are known by
 * "sip:username@host"; the stack is started by the first account and stopped with the last. A
 * call to "sip:number@server" of a registered account reaches that account as an incoming call;
 * any other call rings (180) until it is hung up. Call ids are the lowest free numbers from 0.
 */
public class SipServiceCommand {

    private static final String TAG = "SipServiceCommand";
    private static final Map<String, SipAccountData> sAccounts = new LinkedHashMap<>();
    private static final Map<Integer, SipCall> sCalls = new HashMap<>();
    private static final String[] CODECS = {"PCMU/8000/1", "PCMA/8000/1", "G722/16000/1", "GSM/8000/1", "speex/8000/1"};

    /**
     * One side of a call, as one account of this stack sees it.
     */
    private static class SipCall {
        String accountId;
        int callId;
        pjsip_inv_state state;
        int code;
        long connectTimestamp;
        SipCall peer;
    }

    /**
     * Registers the account (again, if it is there): 200 when it has what a registration needs.
     */
    public static synchronized void setAccount(Context context, SipAccountData data) {
        int code = data.getRegistrationCode();
        if (code == 200) {
            if (sAccounts.isEmpty()) {
                BroadcastEventEmitter.stackStatus(context, true);
            }
            sAccounts.remove(data.getIdUri());
            sAccounts.put(data.getIdUri(), data);
        }
        BroadcastEventEmitter.registrationState(context, data.getIdUri(), code);
    }

    /**
     * The account registered last, or null when none is.
     */
    public static synchronized SipAccountData getAccount() {
        SipAccountData last = null;
        for (SipAccountData data : sAccounts.values()) {
            last = data;
        }
        return last;
    }

    /**
     * Hangs up the account's calls and unregisters it; the stack stops with the last account.
     */
    public static synchronized void removeAccount(Context context, String accountId) {
        if (!sAccounts.containsKey(accountId)) {
            return;
        }
        hangUpActiveCalls(context, accountId);
        sAccounts.remove(accountId);
        if (sAccounts.isEmpty()) {
            BroadcastEventEmitter.stackStatus(context, false);
        }
    }

    public static synchronized void getCodecPriorities(Context context) {
        ArrayList<CodecPriority> codecs = new ArrayList<>();
        for (String codecId : CODECS) {
            codecs.add(new CodecPriority(codecId, 128));
        }
        BroadcastEventEmitter.codecPriorities(context, codecs);
    }

    /**
     * Calls the number at the server from the account; nothing happens when it is not registered.
     */
    public static synchronized void makeCall(Context context, String accountId, String number, String realm, String server) {
        if (!sAccounts.containsKey(accountId)) {
            Log.w(TAG, "makeCall: no registered account " + accountId);
            return;
        }
        String remoteUri = "sip:" + number + "@" + server;
        SipCall call = newCall(accountId);
        setState(context, call, pjsip_inv_state.PJSIP_INV_STATE_CALLING, 0);
        if (sAccounts.containsKey(remoteUri) && !remoteUri.equals(accountId)) {
            SipCall incoming = newCall(remoteUri);
            incoming.peer = call;
            call.peer = incoming;
            BroadcastEventEmitter.incomingCall(context, remoteUri, incoming.callId,
                    sAccounts.get(accountId).getUsername(), accountId);
            setState(context, incoming, pjsip_inv_state.PJSIP_INV_STATE_INCOMING, 0);
        }
        setState(context, call, pjsip_inv_state.PJSIP_INV_STATE_EARLY, 180);
    }

    public static synchronized void acceptIncomingCall(Context context, String accountId, int callId) {
        SipCall call = findCall(accountId, callId);
        if (call == null || call.state != pjsip_inv_state.PJSIP_INV_STATE_INCOMING) {
            return;
        }
        long now = System.currentTimeMillis();
        call.connectTimestamp = now;
        call.peer.connectTimestamp = now;
        setState(context, call, pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, 200);
        setState(context, call.peer, pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, 200);
    }

    public static synchronized void declineIncomingCall(Context context, String accountId, int callId) {
        SipCall call = findCall(accountId, callId);
        if (call != null && call.state == pjsip_inv_state.PJSIP_INV_STATE_INCOMING) {
            end(context, call, 603);
        }
    }

    /**
     * Ends the call: 200 once it was answered, 603 (declined) while it rings here, else 487
     * (cancelled).
     */
    public static synchronized void hangUpCall(Context context, String accountId, int callId) {
        SipCall call = findCall(accountId, callId);
        if (call == null) {
            return;
        }
        if (call.state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
            end(context, call, 200);
        } else {
            end(context, call, call.state == pjsip_inv_state.PJSIP_INV_STATE_INCOMING ? 603 : 487);
        }
    }

    public static synchronized void hangUpActiveCalls(Context context, String accountId) {
        for (SipCall call : new ArrayList<>(sCalls.values())) {
            if (call.accountId.equals(accountId)) {
                hangUpCall(context, accountId, call.callId);
            }
        }
    }

    /**
     * Broadcasts the call's state; a call the stack does not have is disconnected (481).
     */
    public static synchronized void getCallStatus(Context context, String accountId, int callId) {
        SipCall call = findCall(accountId, callId);
        if (call == null) {
            BroadcastEventEmitter.callState(context, accountId, callId,
                    pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED.swigValue(), 481, 0);
        } else {
            BroadcastEventEmitter.callState(context, accountId, callId, call.state.swigValue(), call.code, call.connectTimestamp);
        }
    }

    public static synchronized void setCallMute(Context context, String accountId, int callId, boolean mute) {
        if (findCall(accountId, callId) != null) {
            Log.d(TAG, "call " + callId + (mute ? " muted" : " unmuted"));
        }
    }

    public static synchronized void sendDTMF(Context context, String accountId, int callId, String dtmf) {
        if (findCall(accountId, callId) != null) {
            Log.d(TAG, "DTMF " + dtmf + " on call " + callId);
        }
    }

    private static SipCall newCall(String accountId) {
        SipCall call = new SipCall();
        call.accountId = accountId;
        while (sCalls.containsKey(call.callId)) {
            call.callId++;
        }
        sCalls.put(call.callId, call);
        return call;
    }

    private static SipCall findCall(String accountId, int callId) {
        SipCall call = sCalls.get(callId);
        return call != null && call.accountId.equals(accountId) ? call : null;
    }

    private static void setState(Context context, SipCall call, pjsip_inv_state state, int code) {
        call.state = state;
        call.code = code;
        BroadcastEventEmitter.callState(context, call.accountId, call.callId, state.swigValue(), code, call.connectTimestamp);
    }

    private static void end(Context context, SipCall call, int code) {
        sCalls.remove(call.callId);
        setState(context, call, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, code);
        if (call.peer != null && sCalls.get(call.peer.callId) == call.peer) {
            end(context, call.peer, code);
        }
    }
}
