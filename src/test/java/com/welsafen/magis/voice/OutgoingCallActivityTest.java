/*
 * Robolectric tests that drive OutgoingCallActivity through three cases: a full outgoing call, a
 * call to the user's own line, and a call whose other side never registers. setUp seeds the
 * BackendRule server with two users and stores a country in the app preferences. Each test then
 * builds the activity with call() and moves the paused main-looper clock forward with idle() so
 * that timers and callbacks run. The tests then check started and stopped services, views, toasts,
 * the static DialerActivity flag and the stored call log.
 */
package com.welsafen.magis.voice;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;

import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.data.CallLog;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.managers.DaoManager;
import com.welsafen.magis.rest.BackendRule;
import com.welsafen.magis.service.CallFixtures;
import com.welsafen.magis.service.KeepAliveService;
import com.welsafen.magis.service.RingingToneService;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OutgoingCallActivityTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private ShadowApplication app;

    @Before
    public void setUp() throws Exception {
        CallFixtures.resetSip();
        // There are two users: one owns OTHER_LINE, the number the tests dial, and one owns
        // MY_LINE with the flag set to true, which the self-call test treats as the caller's own
        // line.
        CallFixtures.userWithLine(backend, "+491702222222", CallFixtures.OTHER_LINE, false);
        CallFixtures.userWithLine(backend, "+491701111111", CallFixtures.MY_LINE, true);
        // The first test's expected numbers, "004932221000102" for the SIP request and
        // "032221000102" in the call log, are checked with this country stored.
        MagisApplication.getAppContext().getSharedPreferences("mySharedPreferences", Context.MODE_PRIVATE)
                .edit().putString("Country_Name", "DE").apply();
        app = shadowOf(RuntimeEnvironment.getApplication());
    }

    /**
     * Advances the main looper's clock and runs every task due within that span, so idle(0) runs
     * only the work that is already due.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Kept as a field so that the first test can destroy the activity after its checks.
     */
    private ActivityController<OutgoingCallActivity> controller;

    /**
     * setup() takes the activity through create, start and resume, so anything onCreate does, such
     * as refusing the call or finishing, is visible on return. "Anna" comes back later as the
     * caller name in the call log.
     */
    private OutgoingCallActivity call(String number) {
        controller = Robolectric.buildActivity(OutgoingCallActivity.class, new Intent(MagisApplication.getAppContext(),
                OutgoingCallActivity.class).putExtra("phone", number).putExtra("name", "Anna")).setup();
        return controller.get();
    }

    @Test
    public void aCallRingsBackTalksAndHangsUpIntoTheCallLog() {
        OutgoingCallActivity call = call(CallFixtures.OTHER_LINE);
        assertTrue(DialerActivity.SIP_OUTGOING_CALL_IN_PROGRESS);
        // The first service intent the activity started must be the keepalive SIP call request,
        // carrying the dialled number in the form shown.
        Intent callRequest = CallFixtures.runStartedServices().get(0);
        assertEquals(KeepAliveService.ACTION_KEEPALIVE_SEND_SIP_CALL_REQ, callRequest.getAction());
        assertEquals("004932221000102", callRequest.getStringExtra("SipCallReq"));

        idle(0);
        // Only after the other phone registers does ringing start. Without this step the third
        // test shows the call timing out instead.
        CallFixtures.registerOtherPhone();
        idle(1);
        List<Intent> ringing = CallFixtures.runStartedServices();
        assertEquals(RingingToneService.class.getName(), ringing.get(0).getComponent().getClassName());
        assertTrue(call.rejectCall.isEnabled());
        // The other side's call id is read from the activity started for that phone (-1 if the
        // extra is missing) so that the test can answer as the callee.
        int otherCallId = app.getNextStartedActivity().getIntExtra("mCallID", -1);

        SipServiceCommand.acceptIncomingCall(call, "sip:4932221000102@localhost", otherCallId);
        idle(2);
        // Answering stops the ringing-tone service. Because only about two seconds have passed,
        // the timer still reads 00:0 followed by one digit.
        assertEquals(RingingToneService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        assertEquals(View.VISIBLE, call.mTimer.getVisibility());
        assertTrue(call.mTimer.getText().toString().matches("00:0\\d"));

        call.micMuteButton.performClick();
        call.speakerOnButton.performClick();
        call.keypadIcon.performClick();
        idle(1);
        // Position 4 on the dial pad is the key whose press must put "5" into tvDialPad.
        call.dialerPad.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals(R.drawable.mic_icon, shadowOf(call.micMuteButton.getDrawable()).getCreatedFromResId());
        assertTrue(((AudioManager) call.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        assertEquals("5", call.tvDialPad.getText().toString());

        // Hanging up must finish the screen, clear the flag, request removal of the SIP account
        // and write exactly one outgoing log row named "Anna".
        call.rejectCall.performClick();
        idle(0);
        assertTrue(call.isFinishing());
        assertFalse(DialerActivity.SIP_OUTGOING_CALL_IN_PROGRESS);
        assertEquals(SipAccountRegistrationService.REMOVE_SIP_ACCOUNT_SERVICE, app.getNextStartedService().getAction());
        List<CallLog> log = DaoManager.getmInstance().getDaoSession(call).getLogCallDao().loadAll();
        assertEquals(1, log.size());
        assertEquals(DialerActivity.OUTGOING_CALL_LOG, log.get(0).getIncomingCall());
        assertEquals("Anna", log.get(0).getCallerName());
        assertEquals("032221000102", log.get(0).getCallNumber());
        // the system destroys the finished screen, and its call timer stops with it
        controller.destroy();
        // If the timer still ran after destroy, it would overwrite "ended" within these three
        // seconds.
        call.mTimer.setText("ended");
        idle(3);
        assertEquals("ended", call.mTimer.getText().toString());
    }

    @Test
    public void callingTheOwnLineIsRefused() {
        OutgoingCallActivity call = call(CallFixtures.MY_LINE);

        // The refusal happens during setup itself: the screen finishes, the self_call toast shows
        // and the in-progress flag stays false.
        assertTrue(call.isFinishing());
        assertEquals(call.getString(R.string.self_call), ShadowToast.getTextOfLatestToast());
        assertFalse(DialerActivity.SIP_OUTGOING_CALL_IN_PROGRESS);
    }

    @Test
    public void withoutARegistrationTheCallGivesUpAfterTwentySeconds() {
        OutgoingCallActivity call = call(CallFixtures.OTHER_LINE);
        // This is one second past the twenty-second limit the test name gives. With no
        // registerOtherPhone call, the call never starts ringing.
        idle(21);

        assertTrue(call.isFinishing());
        assertEquals(call.getString(R.string.connecting_service_error), ShadowToast.getTextOfLatestToast());
        assertFalse(DialerActivity.SIP_OUTGOING_CALL_IN_PROGRESS);
    }
}
