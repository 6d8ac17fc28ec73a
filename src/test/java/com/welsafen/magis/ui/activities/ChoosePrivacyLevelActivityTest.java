/*
 * Robolectric tests for the privacy-level screen opened from the settings, where list rows 0, 1
 * and 2 choose high, mid and low. Before each test a phone number is signed up on the backend
 * replacement and the recents task is captured. A test taps a row, answers any dialogs or PIN
 * prompts, and then checks four things: the result the screen finishes with, the level stored for
 * the user, whether the app is hidden from recents, and the mode and PIN the backend holds for the
 * phone.
 */
package com.welsafen.magis.ui.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.data.MagisPrivacySettings;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.rest.BackendRule;
import com.welsafen.magis.security.AppLockManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static com.welsafen.magis.security.PrivacyTestSupport.assertHidden;
import static com.welsafen.magis.security.PrivacyTestSupport.signUp;
import static com.welsafen.magis.security.PrivacyTestSupport.user;
import static com.welsafen.magis.security.PrivacyTestSupport.watchRecents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChoosePrivacyLevelActivityTest {

    /**
     * The backend stores the privacy mode and PIN under this number, and assertServerTold reads
     * them back by it.
     */
    private static final String PHONE = "+491705555555";

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * The recents task from watchRecents, passed to assertHidden after each level change.
     */
    private ActivityManager.AppTask task;

    @Before
    public void setUp() throws Exception {
        // Sign-up has to happen before any screen is built, because the assertions read the stored
        // user through user().
        signUp(backend, PHONE);
        task = watchRecents();
    }

    /** The screen as the privacy settings open it, with a row tapped. */
    private ChoosePrivacyLevelActivity choose(int position) {
        // STAGE_TYPE_SETTINGS is the same layout type that the home screen's privacy entry sends,
        // so the screen opens as it would from the settings.
        Intent intent = new Intent(MagisApplication.getAppContext(), ChoosePrivacyLevelActivity.class)
                .putExtra(ChoosePrivacyLevelActivity.KEY_LAYOUT_TYPE, ChoosePrivacyLevelActivity.STAGE_TYPE_SETTINGS);
        // setup() runs the activity through create, start and resume, so the list rows exist
        // before getChildAt is called.
        ChoosePrivacyLevelActivity screen = Robolectric.buildActivity(ChoosePrivacyLevelActivity.class, intent).setup().get();
        ListView levels = screen.findViewById(R.id.lv_privacy_levels);
        // The position is also passed as the row id; row 0 is high, 1 is mid and 2 is low.
        levels.performItemClick(levels.getChildAt(position), position, position);
        // Runs the work posted by the click, so a dialog it opens is the latest dialog when the
        // caller looks for it.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private void enterPin(Activity screen, String pin) {
        ((EditText) screen.findViewById(R.id.et_pin_code)).setText(pin);
        // In the high flow this runs twice with the same PIN: once to enter it and once to confirm
        // it.
        screen.findViewById(R.id.btn_pin_next).performClick();
    }

    private void assertServerTold(String mode, String pin) {
        // The backend gets the update asynchronously, so this waits until both the mode and the
        // PIN match, not just one of them.
        BackendRule.await(() -> mode.equals(backend.getBackend().getPrivacyMode(PHONE))
                && pin.equals(backend.getBackend().getPrivacyPin(PHONE)));
    }

    private void assertFinishedWith(Activity screen, String level) {
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(level, shadowOf(screen).getResultIntent().getStringExtra(ChoosePrivacyLevelActivity.KEY_PRIVACY_LEVEL));
        // Checks that the level was stored on the user as well as returned in the result intent.
        assertEquals(level, user().getUserPrivacy().getSecurityLevel());
    }

    @Test
    public void highAsksForAPasswordThenAPinStoresTheLevelAndHidesTheApp() {
        // Choosing high with no password set opens a password dialog first.
        ChoosePrivacyLevelActivity screen = choose(0);
        Dialog passwordDialog = ShadowDialog.getLatestDialog();
        EditText password = passwordDialog.findViewById(R.id.password);
        // A five-character password is refused with the pass_characters toast, and the dialog
        // stays open, so the same field is filled again below.
        password.setText("12345");
        passwordDialog.findViewById(R.id.btn_start).performClick();
        assertEquals(screen.getString(R.string.pass_characters), ShadowToast.getTextOfLatestToast());

        password.setText("secret1");
        passwordDialog.findViewById(R.id.btn_start).performClick();
        // After the password is accepted, the screen waits on the backend before showing the PIN
        // entry view, so the test waits until that view exists.
        BackendRule.await(() -> screen.findViewById(R.id.et_pin_code) != null);
        assertTrue(user().getIsAuthenticated());
        enterPin(screen, "1357");
        enterPin(screen, "1357");
        // Once the PIN is confirmed, an alert about the icon change appears; the positive button
        // accepts it.
        AlertDialog iconChange = ShadowAlertDialog.getLatestAlertDialog();
        iconChange.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The first idle runs the click; the second advances the clock one second so delayed steps
        // finish before the assertions.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertFinishedWith(screen, "high");
        assertEquals("1357", user().getUserPrivacy().getPinCode());
        assertHidden(true, task);
        assertServerTold("high", "1357");
        // From now on the app opens behind the PIN screen, which takes this PIN.
        assertTrue(AppLockManager.getmInstance(screen).shouldEnterAppWithPinFromUser());
        // A lock screen built afterwards must accept the PIN chosen above.
        Activity lock = Robolectric.buildActivity(LockValidatorActivity.class).setup().get();
        ((EditText) lock.findViewById(R.id.et_pin)).setText("1357");
        lock.findViewById(R.id.btn_unlock).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
    }

    /** A user at mid, with a password and the PIN 2468. */
    private void atMidWithPasswordAndPin() {
        // Marks the user as already authenticated, so choosing high skips the password dialog in
        // the tests that use this state.
        user().setIsAuthenticated(true);
        LoginManager.getmInstance().saveMagisUser(user());
        LoginManager.getmInstance().saveSecurityForUser("mid", MagisPrivacySettings.createDefaultMidSettingsObject());
        // The PIN goes through the password manager; the mid test then expects the backend to hold
        // 2468.
        AppLockManager.getmInstance(MagisApplication.getAppContext()).getPasswordManager().savePassword("2468");
    }

    @Test
    public void cancellingTheHighConfirmationKeepsTheLevel() {
        atMidWithPasswordAndPin();
        ChoosePrivacyLevelActivity screen = choose(0);

        // With a password and PIN already set, high asks only for confirmation in an alert, and
        // the negative button declines it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // Declining leaves the screen open and the stored level at mid.
        assertFalse(screen.isFinishing());
        assertEquals("mid", user().getUserPrivacy().getSecurityLevel());
    }

    @Test
    public void midWithPasswordAndPinSetFinishesAtOnce() {
        atMidWithPasswordAndPin();

        // Mid needs a password and PIN that already exist, so the tap finishes the screen with no
        // dialog.
        ChoosePrivacyLevelActivity screen = choose(1);

        assertFinishedWith(screen, "mid");
        assertHidden(false, task);
        assertServerTold("mid", "2468");
    }

    @Test
    public void lowFinishesAtOnceAndShowsTheAppAgain() {
        // The user starts at high with the app hidden, so choosing low has a hidden state to undo.
        LoginManager.getmInstance().saveSecurityForUser("high", MagisPrivacySettings.createDefaultHighSettingsObject());
        AppLockManager.getmInstance(MagisApplication.getAppContext()).updateAppState("high");

        ChoosePrivacyLevelActivity screen = choose(2);

        assertFinishedWith(screen, "low");
        assertHidden(false, task);
        // Low sends an empty PIN to the backend.
        assertServerTold("low", "");
    }
}
