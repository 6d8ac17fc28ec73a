/*
 * Robolectric tests of the feedback screen. Each test logs in a user without a number through
 * SignedInUser, opens UserFeedbackActivity, then types into the message field and presses send. It
 * then checks the feedback the backend recorded, the latest toast, and whether the screen
 * finishes.
 */
package com.welsafen.magis.ui.activities;

import android.widget.EditText;

import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.rest.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class UserFeedbackActivityTest {

    private static final String PHONE = "+491702223344";

    @Rule
    public BackendRule backend = new BackendRule();

    private UserFeedbackActivity activity;

    @Before
    public void setUp() throws IOException {
        SignedInUser.logIn(backend, PHONE, false);
        activity = Robolectric.buildActivity(UserFeedbackActivity.class).setup().get();
    }

    /**
     * Types the text into the message field and presses send in one step.
     */
    private void send(String message) {
        ((EditText) activity.findViewById(R.id.et_user_message)).setText(message);
        activity.findViewById(R.id.btn_send_feedback).performClick();
    }

    @Test
    public void feedbackReachesTheServerAndTheScreenCloses() {
        send("Calls sound great");

        // Sending is asynchronous, so the test waits for the screen to finish. The server must
        // then hold the text prefixed with the sender's phone and a colon.
        BackendRule.await(activity::isFinishing);
        assertEquals(Collections.singletonList(PHONE + ": Calls sound great"), backend.getBackend().getFeedback());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.thanks_feedback), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyOrDigitsOnlyFeedbackIsRefused() {
        // Whitespace alone gives the enter_feedback toast; a text made only of digits gives
        // valid_feedback instead.
        send("   ");
        assertEquals(activity.getString(R.string.enter_feedback), ShadowToast.getTextOfLatestToast());

        send("12345");
        assertEquals(activity.getString(R.string.valid_feedback), ShadowToast.getTextOfLatestToast());

        // Neither refusal closes the screen or sends anything to the server.
        assertFalse(activity.isFinishing());
        assertEquals(0, backend.getBackend().getFeedback().size());
    }
}
