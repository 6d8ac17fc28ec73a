/*
 * Robolectric tests of the app's handling of ACTION_MY_PACKAGE_REPLACED, where the stored
 * "versionCode" preference decides whether a user on the "high" security level is moved to "low".
 * highUser saves a verified user on "high" locally and on the backend, installs one fake app task
 * and applies the "high" app state. update sends the broadcast and runs the main looper, so the
 * receiver has finished before any assertion. The first test checks the whole downgrade: local
 * settings, launcher entries, recents, stored version, backend mode and the dialog. The second
 * test checks the cases that leave everything alone.
 */
package com.welsafen.magis.broadcast;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.data.MagisPrivacySettings;
import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.data.repository.local.UserDatabase;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.rest.BackendRule;
import com.welsafen.magis.security.AppLockManager;
import com.welsafen.magis.ui.activities.AppUpdatesActivityDialog;
import com.welsafen.magis.user.UserManager;
import com.welsafen.magis.utils.AppIconHelper;
import com.welsafen.magis.utils.DeviceUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppTask;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateReceiverTest {

    /**
     * Used both to sign up and to read the privacy mode the backend holds for this user.
     */
    private static final String PHONE = "+491705555555";

    @Rule
    public BackendRule backend = new BackendRule();

    private Context context;
    private SharedPreferences prefs;
    /**
     * The only app task the shadow ActivityManager reports; its excluded-from-recents flag tells
     * whether the app is hidden from recents.
     */
    private ActivityManager.AppTask task;

    /** A user on "high", told to the server, as the app sets it: own launcher entry off, out of recents. */
    @Before
    public void highUser() throws Exception {
        context = MagisApplication.getAppContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        UserDatabase.getInstance(context);
        LoginManager.getmInstance().saveUserLoginData(backend.signUp(PHONE), UserManager.USER_VERIFIED_STAGE);
        LoginManager.getmInstance().saveSecurityForUser("high", MagisPrivacySettings.getDefaultHighSettings());
        String token = LoginManager.getmInstance().getMagisUser().getToken();
        // The backend also starts on "high", so the second test can show that the server is never
        // told about a change.
        MagisApplication.getRestClient().getUrlService().privacyChanged(token, "1234", "high").execute();
        task = ShadowAppTask.newInstance();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(Collections.singletonList(task));
        // Must come after the app task is installed, because the recents flag is set on that task.
        AppLockManager.getmInstance(context).updateAppState("high", true);
    }

    /** The package manager tells the app it was replaced. */
    private void update() {
        // setPackage restricts delivery to this app's own receiver.
        context.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(context.getPackageName()));
        // The broadcast is dispatched on the main looper; idling it runs the receiver
        // synchronously.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private String securityLevel() {
        return LoginManager.getmInstance().getMagisUser().getUserPrivacy().getSecurityLevel();
    }

    @Test
    public void anUpdateFromBelow182MovesAHighUserToLow() {
        // 181 is below 182, which is the case that triggers the move to "low".
        prefs.edit().putInt("versionCode", 181).apply();

        update();

        MagisUser user = LoginManager.getmInstance().getMagisUser();
        assertEquals("low", securityLevel());
        assertFalse(user.getUserPrivacy().getMagisPrivacySettings().getHiddenIcon());
        // The hidden-icon alias is disabled while the main launcher entry is enabled again, the
        // reverse of the "high" setup.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, context.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(context, AppIconHelper.HIDDEN_ICON_ALIAS)));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, DeviceUtils.getAppState(context));
        assertFalse(shadowOf(task).isExcludedFromRecents());
        // The stored version is raised to 182, the value the second test shows leaves the privacy
        // level unchanged, so a later update does not downgrade again.
        assertEquals(182, prefs.getInt("versionCode", 0));
        assertTrue(prefs.getBoolean("isUpdated", false));
        // The backend is updated asynchronously, so the test waits for it instead of asserting at
        // once.
        BackendRule.await(() -> "low".equals(backend.getBackend().getPrivacyMode(PHONE)));

        // The dialog is started from the application context, which is why FLAG_ACTIVITY_NEW_TASK
        // must be set.
        Intent dialog = shadowOf(MagisApplication.getApp()).getNextStartedActivity();
        assertEquals(AppUpdatesActivityDialog.class.getName(), dialog.getComponent().getClassName());
        assertTrue((dialog.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The dialog is built from the very intent that was started, and its only button is
        // expected to finish it.
        AppUpdatesActivityDialog shown = Robolectric.buildActivity(AppUpdatesActivityDialog.class, dialog).setup().get();
        shown.findViewById(R.id.dialog_btn).performClick();
        assertTrue(shown.isFinishing());
    }

    @Test
    public void aStoredVersionOf182OrAnotherLevelKeepsThePrivacy() {
        // Exactly 182 does not count as below 182, so "high" stays.
        prefs.edit().putInt("versionCode", 182).apply();
        update();
        assertEquals("high", securityLevel());

        // With the version removed and the level switched to "mid", the update must still keep the
        // level, so only "high" is subject to the downgrade.
        prefs.edit().remove("versionCode").apply();
        LoginManager.getmInstance().saveSecurityForUser("mid", MagisPrivacySettings.getDefaultBaseSettings());
        update();
        assertEquals("mid", securityLevel());

        // Neither update opened the dialog, put the app back in recents or changed the backend's
        // mode.
        assertNull(shadowOf(MagisApplication.getApp()).getNextStartedActivity());
        assertTrue(shadowOf(task).isExcludedFromRecents());
        assertEquals("high", backend.getBackend().getPrivacyMode(PHONE));
    }
}
