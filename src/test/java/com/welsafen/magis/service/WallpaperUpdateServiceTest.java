/*
 * Checks that the wallpaper update service downloads an image into the app's files directory,
 * tells the home conversation UI through a local broadcast, and stops itself. The image comes from
 * a link passed in the intent, or from the server's group default when no link is given. A
 * receiver registered before each test and removed after it counts UI broadcasts. The downloaded
 * file is checked by decoding it and reading one pixel. The first test also checks that the
 * service's worker thread ends after the service is destroyed.
 */
package com.welsafen.magis.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;

import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.data.repository.local.UserDatabase;
import com.welsafen.magis.download.WallpaperDownloader;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.rest.BackendRule;
import com.welsafen.magis.user.UserManager;
import com.welsafen.magis.utils.AppConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperUpdateServiceTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final Context context = MagisApplication.getAppContext();
    /**
     * The file the downloader writes, in the app's files directory under the downloader's file
     * name. It is read by wallpaperColor and checked for absence on refusal.
     */
    private final File wallpaper = new File(context.getFilesDir(), WallpaperDownloader.WALLPAPER_FILE_NAME);
    /**
     * The number of UI update broadcasts seen in the current test. JUnit builds a new test
     * instance per test, so it starts at zero each time.
     */
    private int uiUpdates;
    private final BroadcastReceiver uiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            uiUpdates++;
        }
    };

    @Before
    public void listenForTheUi() {
        LocalBroadcastManager.getInstance(context).registerReceiver(uiReceiver, new IntentFilter("SMS_HOME_UPDATE_CONVERSATION_UI"));
    }

    /**
     * Unregistering keeps this instance's receiver from counting broadcasts sent during later
     * tests.
     */
    @After
    public void stopListening() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(uiReceiver);
    }

    private WallpaperUpdateService start(Intent intent) {
        return Robolectric.buildService(WallpaperUpdateService.class, intent).create().startCommand(0, 1).get();
    }

    /**
     * Reads the top-left pixel and masks off the alpha byte. For example, an opaque 0xFFFF4081
     * becomes 0xFF4081, which can be compared with the color named in the link.
     */
    private int wallpaperColor() {
        Bitmap bitmap = BitmapFactory.decodeFile(wallpaper.getPath());
        return bitmap.getPixel(0, 0) & 0xFFFFFF;
    }

    @Test
    public void downloadsTheGivenLinkAndTellsTheUiThenEndsItsThread() {
        // Snapshot of the live threads, so that only threads created by this service are looked
        // for afterwards.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ServiceController<WallpaperUpdateService> controller = Robolectric.buildService(WallpaperUpdateService.class,
                new Intent(context, WallpaperUpdateService.class).putExtra(WallpaperUpdateService.PREF_KEY_WALLPAPER_LINK,
                        AppConstants.BASE_URL_PRODUCTION + "img/FF4081.png?w=4&h=4")).create().startCommand(0, 1);

        // The download runs off the main thread, so this waits for the single UI broadcast before
        // reading the file.
        BackendRule.await(() -> uiUpdates == 1);
        assertEquals(0xFF4081, wallpaperColor());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // the system destroys the stopped service, and its download thread ends
        controller.destroy();
        // After destroy, this waits until no thread named ServiceStartArguments exists other than
        // those present before the test.
        BackendRule.await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> !before.contains(thread) && thread.getName().equals("ServiceStartArguments")));
    }

    @Test
    public void withoutALinkDownloadsTheGroupDefaultFromTheServer() throws Exception {
        UserDatabase.getInstance(context);
        // A signed-up, verified user is stored, so the service has an account to ask the server
        // about its group default.
        LoginManager.getmInstance().saveUserLoginData(backend.signUp("+491704444444"), UserManager.USER_VERIFIED_STAGE);

        WallpaperUpdateService service = start(new Intent(context, WallpaperUpdateService.class));

        BackendRule.await(() -> uiUpdates == 1);
        // The group default the backend serves decodes to this color. The wallpaper_change
        // preference being true shows the service recorded the change.
        assertEquals(0x2E7D32, wallpaperColor());
        assertTrue(context.getSharedPreferences("mySharedPreferences", Context.MODE_PRIVATE).getBoolean("wallpaper_change", false));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aLinkTheServerRefusesStopsWithoutTellingTheUi() {
        // The backend refuses this link, so the service must stop with no broadcast and no
        // wallpaper file written.
        WallpaperUpdateService service = start(new Intent(context, WallpaperUpdateService.class)
                .putExtra(WallpaperUpdateService.PREF_KEY_WALLPAPER_LINK, AppConstants.BASE_URL_PRODUCTION + "img/none.jpg"));

        BackendRule.await(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(0, uiUpdates);
        assertFalse(wallpaper.exists());
    }
}
