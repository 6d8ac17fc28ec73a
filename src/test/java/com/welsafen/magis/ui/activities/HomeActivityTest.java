/*
 * Robolectric tests for the home screen with a logged-in user. The first test taps each home entry
 * in turn and checks which screen it starts; the privacy entry must start in settings mode. The
 * second test installs a fake launchable package in the shadow package manager and returns it from
 * the app list as if the user had picked it. It then checks that the package is installed in
 * VirtualCore, recorded for the user, shown in the app grid, and launched through its launcher
 * activity when tapped.
 */
package com.welsafen.magis.ui.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.GridView;

import com.lody.virtual.client.core.VirtualCore;
import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.data.repository.UserRepository;
import com.welsafen.magis.data.repository.local.UserDatabase;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.rest.BackendRule;
import com.welsafen.magis.user.AppPackageInfo;
import com.welsafen.magis.user.VirtualAppInstallRequest;
import com.welsafen.magis.voice.DialerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void eachEntryOpensItsScreen() throws IOException {
        SignedInUser.logIn(backend, "+491708888888", true);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        ShadowActivity shadow = shadowOf(home);
        // entries and screens are parallel arrays: the entry at index i must open the screen at
        // index i, so both need the same length and order.
        int[] entries = {R.id.home_dialer, R.id.home_messages, R.id.home_profile, R.id.home_privacy,
                R.id.home_feedback, R.id.home_sound, R.id.home_invites};
        Class<?>[] screens = {DialerActivity.class, SmsActivity.class, UserProfileActivity.class, ChoosePrivacyLevelActivity.class,
                UserFeedbackActivity.class, SoundAndVibActivity.class, UserInvites.class};
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the intent from its own click.
            Intent next = shadow.getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (entries[i] == R.id.home_privacy) {
                // The privacy entry must send the settings layout type that
                // ChoosePrivacyLevelActivityTest also uses.
                assertEquals(ChoosePrivacyLevelActivity.STAGE_TYPE_SETTINGS, next.getIntExtra(ChoosePrivacyLevelActivity.KEY_LAYOUT_TYPE, -1));
            }
        }
    }

    @Test
    public void anAppPickedInTheAppListIsInstalledRecordedShownAndLaunched() throws IOException {
        long userId = SignedInUser.logIn(backend, "+491708888889", true).getId();
        String pkg = "org.example.maps";
        // Builds an installed package with a label and an apk path, so the app can be installed
        // and shown by name.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = "Maps";
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        ShadowPackageManager packageManager = shadowOf(MagisApplication.getApp().getPackageManager());
        packageManager.installPackage(info);
        // A main activity with a MAIN/LAUNCHER filter lets a launch for the package resolve to
        // this component, which the last assertion expects.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        packageManager.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, launcher);

        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.home_add_app).performClick();
        // The add-app entry starts the app list for a result instead of a plain start.
        ShadowActivity.IntentForResult appList = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ApplicationListActivity.class.getName(), appList.intent.getComponent().getClassName());
        AppPackageInfo picked = new AppPackageInfo();
        picked.setPackageName(pkg);
        picked.setPath(info.applicationInfo.sourceDir);
        // Returns the picked package to home as the app list's OK result, wrapped in an install
        // request under extra_app_data.
        shadowOf(home).receiveResult(appList.intent, Activity.RESULT_OK,
                new Intent().putExtra("extra_app_data", new VirtualAppInstallRequest(picked)));

        GridView apps = home.findViewById(R.id.home_apps);
        // Installing finishes asynchronously, so the test waits until the grid's first item has
        // the label Maps.
        BackendRule.await(() -> apps.getCount() > 0 && "Maps".equals(apps.getItemAtPosition(0).toString()));
        assertEquals(true, VirtualCore.get().isAppInstalled(pkg));
        // The install is also recorded for this user in the user repository.
        assertNotNull(UserRepository.getInstance(UserDatabase.getInstance(home)).getUserInternalApp(pkg, userId));

        shadowOf(apps).performItemClick(0);
        // Tapping the grid item starts the package's launcher activity.
        assertEquals(main, shadowOf(home).getNextStartedActivity().getComponent());
    }
}
