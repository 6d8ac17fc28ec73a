/*
 * Robolectric test that passes phone-state intents straight to a CallStateReceiver instance and
 * counts the ACTION_VERIFICATION_RECEIVED local broadcasts it sends. The Once tag
 * VERIFICATION_CALL_ARRIVED acts as the mark that an attempt has already reported its call: while
 * the tag is set, further ringing sends nothing. Clearing the tag, as a new attempt does, lets the
 * next ringing count. The main looper is idled after each intent so that any posted local
 * broadcast is delivered before the count is read.
 */
package com.welsafen.magis.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import jonathanfinerty.once.Once;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallStateReceiverTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Called directly through onReceive, so no manifest registration or system delivery is
     * involved.
     */
    private final CallStateReceiver receiver = new CallStateReceiver();
    /**
     * The verification broadcasts in arrival order, so each one's extra can be checked.
     */
    private final List<Intent> received = new ArrayList<>();

    @Test
    public void onlyTheFirstRingingOfAnAttemptTellsTheScreensUntilTheAttemptIsCleared() {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(CallStateReceiver.ACTION_VERIFICATION_RECEIVED));

        // The device sends each state twice, with the caller's number and without.
        receive(state(TelephonyManager.EXTRA_STATE_RINGING).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+49309901234"));
        // The duplicate without a number must not produce a second broadcast.
        receive(state(TelephonyManager.EXTRA_STATE_RINGING));
        // An idle state ends the call but adds no broadcast.
        receive(state(TelephonyManager.EXTRA_STATE_IDLE));
        assertEquals(1, received.size());
        assertTrue(received.get(0).getBooleanExtra(CallStateReceiver.EXTRA_VERIFICATION_RECEIVED, false));

        // Trying again clears the mark, so the next call counts.
        Once.clearDone(CallStateReceiver.VERIFICATION_CALL_ARRIVED);
        receive(state(TelephonyManager.EXTRA_STATE_RINGING));
        // The count goes from 1 to 2: the first ringing after the clear is reported once more.
        assertEquals(2, received.size());
    }

    /**
     * Builds the intent the system sends on a call-state change, carrying only the state extra.
     */
    private static Intent state(String state) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
    }

    private void receive(Intent phoneState) {
        // Local broadcasts are posted to the main looper, so idling it delivers them before the
        // count is checked.
        receiver.onReceive(app, phoneState);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
