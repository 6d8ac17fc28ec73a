/*
 * Plays an incoming SIP call against this device. setUp saves a contact named Anna, starts the SIP
 * account service for this device's line, runs the started services, registers the other phone and
 * places a call through SipServiceCommand.makeCall, idling the main looper after each step so the
 * queued work runs. ringing() builds IncomingCallActivity from the intent the incoming call
 * started and keeps its controller. The tests then answer and hang up, or refuse the microphone,
 * and check the static CallState and SipCallState values and that the next started service removes
 * the SIP account.
 */
package com.welsafen.magis.voice;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.broadcast.CallState;
import com.welsafen.magis.broadcast.SipCallState;
import com.welsafen.magis.data.MagisContact;
import com.welsafen.magis.data.repository.MagisContactRepository;
import com.welsafen.magis.data.repository.local.ContactDatabase;
import com.welsafen.magis.rest.BackendRule;
import com.welsafen.magis.service.CallFixtures;
import com.welsafen.magis.service.SipAccountRegistrationService;

import net.gotev.sipservice.SipServiceCommand;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallActivityTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private ShadowApplication app;

    /** My line registered, then the other phone's, which calls it. */
    @Before
    public void setUp() throws Exception {
        CallFixtures.resetSip();
        CallFixtures.userWithLine(backend, "+491701111111", CallFixtures.MY_LINE, true);
        MagisContact anna = new MagisContact();
        anna.setDisplayName("Anna");
        // The number the caller is shown with, so the ringing screen can find the name Anna for
        // it.
        anna.setPhoneNumber("4932221000102");
        MagisContactRepository.getInstance(ContactDatabase.getInstance(MagisApplication.getAppContext())).saveMagisContact(anna);
        app = shadowOf(RuntimeEnvironment.getApplication());
        MagisApplication.getAppContext().startService(new Intent(MagisApplication.getAppContext(), SipAccountRegistrationService.class)
                .setAction(SipAccountRegistrationService.ADD_SIP_ACCOUNT_SERVICE));
        // Robolectric only records startService calls, so the recorded services are run here.
        CallFixtures.runStartedServices();
        // Runs the tasks already due on the main looper without moving its clock forward.
        idle(0);
        CallFixtures.registerOtherPhone();
        SipServiceCommand.makeCall(MagisApplication.getAppContext(), "sip:4932221000102@localhost", "4932221000101",
                "localhost:5060", "localhost");
        idle(0);
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock by the given seconds and runs every task that falls
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The screen the SIP service's incoming call starts. */
    private ActivityController<IncomingCallActivity> controller;

    private IncomingCallActivity ringing() {
        // The static flag the incoming call sets; getNextStartedActivity then yields the intent
        // that call started.
        assertTrue(CallState.SIP_INCOMING_CALL);
        controller = Robolectric.buildActivity(IncomingCallActivity.class, app.getNextStartedActivity()).setup();
        return controller.get();
    }

    @Test
    public void answerStartsTheTimerAndHangingUpRemovesTheSipAccount() {
        app.grantPermissions(Manifest.permission.RECORD_AUDIO);
        IncomingCallActivity call = ringing();
        assertEquals("Anna", call.callerPhoneName.getText().toString());
        assertEquals("4932221000102", call.tvCallerPhoneNo.getText().toString());

        call.answerCall.performClick();
        // One second of looper time lets the answered state and the first timer update arrive.
        idle(1);
        assertEquals(5, SipCallState.SIP_CALL_STATE);
        assertEquals(View.VISIBLE, call.mTimer.getVisibility());
        assertEquals(View.VISIBLE, call.micMuteButton.getVisibility());

        // After answering, the reject button is what hangs the call up.
        call.rejectCall.performClick();
        idle(0);
        assertTrue(call.isFinishing());
        assertEquals(6, SipCallState.SIP_CALL_STATE);
        assertEquals(SipAccountRegistrationService.REMOVE_SIP_ACCOUNT_SERVICE, app.getNextStartedService().getAction());
        // the system destroys the finished screen, and its call timer stops with it
        controller.destroy();
        // If the timer still ran after destroy, the idling below would overwrite this text; since
        // it stays, the timer has stopped.
        call.mTimer.setText("ended");
        idle(3);
        assertEquals("ended", call.mTimer.getText().toString());
    }

    @Test
    public void withoutTheMicrophoneTheCallIsDeclinedAndTheSipAccountRemoved() {
        IncomingCallActivity call = ringing();
        // RECORD_AUDIO was never granted in this test, so the refusal is delivered directly, as
        // the system would after the permission dialog.
        call.onRequestPermissionsResult(4, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle(0);

        assertTrue(call.isFinishing());
        // The incoming-call flag is cleared along with declining the call.
        assertFalse(CallState.SIP_INCOMING_CALL);
        assertEquals(6, SipCallState.SIP_CALL_STATE);
        assertEquals(SipAccountRegistrationService.REMOVE_SIP_ACCOUNT_SERVICE, app.getNextStartedService().getAction());
    }
}
