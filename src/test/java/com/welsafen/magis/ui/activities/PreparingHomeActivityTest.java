/*
 * Robolectric tests for the home setup a user passes after sign-up. Before each test the download
 * state is reset and a verified user is signed up on the backend replacement. Setup downloads the
 * server's home app, installs it in VirtualCore, records it for the user, and then starts home;
 * from then on a new launch goes straight home. With no home apps listed, the user goes home at
 * once. When the request fails, a retry button is shown, and it works once the token is valid
 * again.
 */
package com.welsafen.magis.ui.activities;

import android.app.DownloadManager;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.lody.virtual.client.core.VirtualCore;
import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.data.repository.UserRepository;
import com.welsafen.magis.data.repository.local.UserDatabase;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.rest.BackendRule;
import com.welsafen.magis.user.UserManager;
import com.welsafen.magis.utils.DownloadQueueManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home setup a new user passes after sign-up, against the backend replacement's home apps.
 */
@RunWith(RobolectricTestRunner.class)
public class PreparingHomeActivityTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private MagisUser user;

    @Before
    public void signUp() throws IOException {
        BackendRule.freshDownloads();
        UserDatabase.getInstance(MagisApplication.getAppContext());
        // The user is saved at USER_VERIFIED_STAGE, the state a sign-up leaves, which is the state
        // in which the home setup runs.
        LoginManager.getmInstance().saveUserLoginData(backend.signUp("+491707777777"), UserManager.USER_VERIFIED_STAGE);
        user = LoginManager.getmInstance().getMagisUser();
    }

    private PreparingHomeActivity prepare() {
        // The setup screen is started with an intent whose action is home_setup.
        return Robolectric.buildActivity(PreparingHomeActivity.class, new Intent("home_setup")).setup().get();
    }

    private static Intent awaitNextScreen() {
        // Waits until an activity has been started and returns its intent, taking it off the
        // queue.
        return BackendRule.awaitValue(() -> shadowOf(MagisApplication.getApp()).getNextStartedActivity());
    }

    private void serverListsNoHomeApps() {
        // Uses reflection to replace the list of home apps in the backend's data field with an
        // empty list, so the server offers none.
        ReflectionHelpers.setField(ReflectionHelpers.getField(backend.getBackend(), "data"), "homeScreenApps", new ArrayList<>());
    }

    @Test
    public void aNewUserGetsTheServersAppsInstalledThenHomeAndTheNextLaunchGoesStraightHome() throws IOException {
        prepare();
        DownloadQueueManager queue = DownloadQueueManager.getInstance();
        // The setup queues the server's app for download; the test waits until that download has
        // started.
        BackendRule.await(queue::isThereDownloadInProgress);
        assertEquals("org.example.notes", queue.getCurrentItem().getAppPkgName());
        // No screen is started while the download is still running.
        assertNull(shadowOf(MagisApplication.getApp()).getNextStartedActivity());

        // Reports the queued download as finished successfully, which lets the setup install the
        // app and go on.
        BackendRule.deviceFinishesDownload(DownloadManager.STATUS_SUCCESSFUL);

        assertEquals(HomeActivity.class.getName(), awaitNextScreen().getComponent().getClassName());
        assertTrue(VirtualCore.get().isAppInstalled("org.example.notes"));
        assertNotNull(UserRepository.getInstance(UserDatabase.getInstance(MagisApplication.getAppContext()))
                .getUserInternalApp("org.example.notes", user.getId()));
        // Both flags are set on the user, so a later launch skips the setup.
        assertTrue(user.isHomePrepeared() && user.getUserAllowedToEnterHomeScreen());
        // A fresh launch through the auth router now opens home directly.
        assertEquals(HomeActivity.class.getName(), AuthRouterActivityTest.launchAndAwaitNextScreen().getComponent().getClassName());
        // Home shows the installed app, the icon drop and the widget of the setup.
        GridView apps = Robolectric.setupActivity(HomeActivity.class).findViewById(R.id.home_apps);
        assertEquals(3, apps.getCount());
    }

    @Test
    public void withNoHomeAppsOnTheServerTheUserGoesStraightHome() {
        serverListsNoHomeApps();
        prepare();

        assertEquals(HomeActivity.class.getName(), awaitNextScreen().getComponent().getClassName());
        // With nothing to install, the user is still marked as home-prepared.
        assertTrue(user.isHomePrepeared());
    }

    @Test
    public void aFailedRequestOffersARetryThatThenGoesOn() {
        serverListsNoHomeApps();
        String token = user.getToken();
        // With a token the backend does not know, the setup request fails.
        user.setToken("unknown token");
        PreparingHomeActivity activity = prepare();
        View retry = activity.findViewById(R.id.preparing_retry_layout);
        // The retry view appears asynchronously, so the test waits for it; the progress view is
        // hidden by then.
        BackendRule.await(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.preparing_progress_layout).getVisibility());

        // Restoring the real token before the retry lets the second request succeed and go on to
        // home.
        user.setToken(token);
        activity.findViewById(R.id.preparing_retry_btn).performClick();

        assertEquals(HomeActivity.class.getName(), awaitNextScreen().getComponent().getClassName());
    }
}
