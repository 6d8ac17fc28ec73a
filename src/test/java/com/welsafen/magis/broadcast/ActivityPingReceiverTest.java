/*
 * Checks that firing the alarm broadcast to ActivityPingReceiver makes the app report activity to
 * the BackendRule test server while a user is logged in, and that nothing is sent after logout.
 * Before each test a user is signed up on that backend and the login data is saved at the verified
 * stage. Whether a ping arrived is read from the backend's last-active value for the number, which
 * starts at 0.
 */
package com.welsafen.magis.broadcast;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.data.repository.local.UserDatabase;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.rest.BackendRule;
import com.welsafen.magis.user.UserManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityPingReceiverTest {

    private static final String PHONE = "+491704444444";

    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void signUp() throws Exception {
        // The UserDatabase instance is obtained before LoginManager saves the login data.
        UserDatabase.getInstance(MagisApplication.getAppContext());
        LoginManager.getmInstance().saveUserLoginData(backend.signUp(PHONE), UserManager.USER_VERIFIED_STAGE);
    }

    /** Fires the two-day alarm as AuthRouterActivity.setAlarm sets it: request code 0, no action. */
    private void fireAlarm() throws PendingIntent.CanceledException {
        Context context = MagisApplication.getAppContext();
        // FLAG_CANCEL_CURRENT replaces any matching pending intent, and send() delivers the
        // broadcast to the receiver.
        PendingIntent.getBroadcast(context, 0, new Intent(context, ActivityPingReceiver.class),
                PendingIntent.FLAG_CANCEL_CURRENT).send();
    }

    @Test
    public void theAlarmPingsTheServerWhileAUserIsLoggedIn() throws Exception {
        assertEquals(0, backend.getBackend().getLastActive(PHONE));

        fireAlarm();

        // The condition is awaited instead of read once, so a ping that lands a little later still
        // passes.
        BackendRule.await(() -> backend.getBackend().getLastActive(PHONE) > 0);
    }

    @Test
    public void noPingAfterLogout() throws Exception {
        LoginManager.getmInstance().logOutUser();

        fireAlarm();
        // Idling runs anything the receiver queued on the main looper, so the sleep below covers
        // only network delay.
        shadowOf(Looper.getMainLooper()).idle();
        // Time for a ping, had one been sent, to reach the server.
        Thread.sleep(300);

        // Still 0 means no ping reached the server after logout.
        assertEquals(0, backend.getBackend().getLastActive(PHONE));
    }
}
