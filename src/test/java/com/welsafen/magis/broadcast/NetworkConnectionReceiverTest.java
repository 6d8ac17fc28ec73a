/*
 * Robolectric tests that set the shadow ConnectivityManager's active network and send
 * CONNECTIVITY_ACTION to the receiver the application registers, then wait for the home-screen
 * fetch results. logIn opens the user database, drops the HomeScreenAppsManager singleton, saves a
 * signed-up verified user, empties the download queue and registers the "apps added" receiver;
 * stopListening unregisters it. The events list is shared by that receiver and by a failure
 * listener that one test installs, so each test awaits its own entry. The tests cover a first
 * fetch, a refused fetch, a retry on the home screen and going offline.
 */
package com.welsafen.magis.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.data.DaoSession;
import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.data.repository.AppWidgetRepository;
import com.welsafen.magis.data.repository.IconDropRepository;
import com.welsafen.magis.data.repository.local.AppDatabase;
import com.welsafen.magis.data.repository.local.AppWidgetDatabase;
import com.welsafen.magis.data.repository.local.UserDatabase;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.rest.BackendRule;
import com.welsafen.magis.rest.service.HomeScreenAppsManager;
import com.welsafen.magis.service.WallpaperUpdateService;
import com.welsafen.magis.user.UserManager;
import com.welsafen.magis.utils.AppConstants;
import com.welsafen.magis.utils.DownloadQueueManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Connectivity changes as the device broadcasts them, to the receiver the application registers,
 * and the home-screen apps it fetches.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkConnectionReceiverTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final Context context = MagisApplication.getAppContext();
    private final DownloadQueueManager queue = DownloadQueueManager.getInstance();
    /**
     * Shared log: each "apps added" broadcast appends one entry, and the failure listener appends
     * "failed", so waits are on its size or content.
     */
    private final List<String> events = new ArrayList<>();
    private final BroadcastReceiver appsAdded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            events.add("apps added");
        }
    };
    /**
     * The logged-in user; the tests change its token and home-screen flags directly.
     */
    private MagisUser user;

    @Before
    public void logIn() throws IOException {
        UserDatabase.getInstance(context);
        // The manager is a singleton built on the application of the test that made it.
        ReflectionHelpers.setStaticField(HomeScreenAppsManager.class, "INSTANCE", null);
        LoginManager.getmInstance().saveUserLoginData(backend.signUp("+491706666666"), UserManager.USER_VERIFIED_STAGE);
        user = LoginManager.getmInstance().getMagisUser();
        // The queue is a singleton, so it is emptied to make sizes and totals count only this
        // test's items.
        queue.resetQueue();
        LocalBroadcastManager.getInstance(context).registerReceiver(appsAdded, new IntentFilter("com.welsafen.magis.datingphone.virtual external app added"));
    }

    @After
    public void stopListening() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(appsAdded);
    }

    /**
     * true sets a connected Wi-Fi network as active; false sets no active network at all.
     */
    private void connectivityChanges(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // Sent through the context, so it reaches the receiver the application registered, not one
        // built by the test.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void onlineBeforeTheHomeScreenFetchesItsAppsOnceAndTheWallpaper() {
        connectivityChanges(true);

        // One "apps added" event marks the end of the first fetch.
        BackendRule.await(() -> events.size() == 1);
        // Of the two fetched apps, notes is queued for download with a total of 1, while
        // calculator is stored as an icon drop.
        assertEquals("org.example.notes", queue.getCurrentItem().getAppPkgName());
        assertEquals(DownloadQueueManager.STATUS_DOWNLOADING, queue.getCurrentItem().getStatus());
        assertEquals(1, queue.getTotal());
        assertNotNull(IconDropRepository.getInstance(AppDatabase.getInstance(context)).getIconDropByPkg(user.getId(), "org.example.calculator"));
        assertTrue(AppWidgetRepository.getInstance(AppWidgetDatabase.getInstance(context)).isExist("Weather", "https://example.org/weather"));
        // The wallpaper service is started with the user's default wallpaper link as its extra.
        Intent wallpaper = shadowOf(MagisApplication.getApp()).getNextStartedService();
        assertEquals(WallpaperUpdateService.class.getName(), wallpaper.getComponent().getClassName());
        assertEquals(user.getUserWallpaper().getDefaultWallpaper(), wallpaper.getStringExtra(WallpaperUpdateService.PREF_KEY_WALLPAPER_LINK));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(NetworkConnectionReceiver.WIFI_CONST_KEY, false));

        // The next change fetches again, and nothing is queued or stored twice.
        connectivityChanges(true);
        BackendRule.await(() -> events.size() == 2);
        DaoSession session = AppDatabase.getInstance(context).getDaoSession();
        // After the second fetch, each count is still 1, so repeated fetches add no duplicates.
        assertEquals(1, queue.getSize());
        assertEquals(1, session.getIconDropAppDao().count());
        assertEquals(1, session.getWidgetAppDao().count());
    }

    @Test
    public void aRefusedFetchTellsTheListenerAndClearsHomePrepared() {
        // Set on the instance rebuilt after logIn cleared the singleton, so the failure is
        // recorded in events.
        HomeScreenAppsManager.getInstance().setHomeScreenAppsListener(new HomeScreenAppsManager.HomeScreenAppsListener() {
            @Override
            public void onRequestStarted() {
            }

            @Override
            public void onRequestAppsFailed() {
                events.add("failed");
            }
        });
        // The backend does not know this token and refuses the fetch.
        user.setToken("unknown token");

        connectivityChanges(true);

        BackendRule.await(() -> events.contains("failed"));
        assertFalse(user.isHomePrepeared());
        assertEquals(0, queue.getSize());
    }

    @Test
    public void onlineOnTheHomeScreenRetriesTheFailedDownload() {
        // A user already on the home screen and prepared: going online retries the download
        // instead of fetching the apps.
        user.setUserAllowedToEnterHomeScreen(true);
        user.setHomePrepeared(true);
        // Queued with 1 as the last argument; after one retry the item is dropped, as the end of
        // this test expects.
        queue.addItemToDownloadQ("test", false, "Notes", "org.example.notes", null, AppConstants.BASE_URL_PRODUCTION + "store/apk/org.example.notes.apk", 1);
        queue.handleCurrentItemStatus(false, false);
        assertEquals(DownloadQueueManager.STATUS_DOWNLOAD_FAILED, queue.getCurrentItem().getStatus());

        connectivityChanges(true);

        BackendRule.await(() -> queue.getCurrentItem().getStatus() == DownloadQueueManager.STATUS_DOWNLOADING);
        // No wallpaper service is started on this path.
        assertNull(shadowOf(MagisApplication.getApp()).getNextStartedService());

        // With no retries left the item is dropped.
        queue.handleCurrentItemStatus(false, false);
        connectivityChanges(true);
        BackendRule.await(() -> queue.getSize() == 0);
    }

    @Test
    public void offlineWithoutBatteryFlagLeavesHomeScreenAndQueue() {
        connectivityChanges(false);

        // Nothing is awaited offline; idling the main looper is enough to run the receiver before
        // checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, queue.getSize());
        assertNull(shadowOf(MagisApplication.getApp()).getNextStartedService());
        // Read with a default of true, so false proves that the flag was actually stored as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(NetworkConnectionReceiver.WIFI_CONST_KEY, true));
    }
}
