/*
 * Robolectric tests that queue app downloads, have BackendRule report the device's DownloadManager
 * completion with a chosen status, and then wait on the current item's status before checking the
 * queue, the install into VirtualCore and how many prepare_finished local broadcasts arrived.
 * Before each test the downloads are reset, the user database is opened, a signed-up user is saved
 * as verified and the counting receiver is registered. After each test the receiver is
 * unregistered, so the count covers a single test. The first item added is the current one, and
 * the completion broadcast applies to it.
 */
package com.welsafen.magis.broadcast;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.lody.virtual.client.core.VirtualCore;
import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.data.AppDownloadItem;
import com.welsafen.magis.data.repository.local.UserDatabase;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.rest.BackendRule;
import com.welsafen.magis.user.UserManager;
import com.welsafen.magis.utils.AppConstants;
import com.welsafen.magis.utils.DownloadQueueManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The download queue as the device drives it: DownloadManager's completion broadcast, then the
 * install into the virtual space and the local broadcasts AppDownloadStatusReceiver acts on.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidDownloadManagerReceiverTest {

    /**
     * Package names serve as queue keys, as parts of the store URL and as the names checked in the
     * virtual space.
     */
    private static final String NOTES = "org.example.notes";
    private static final String CALCULATOR = "org.example.calculator";

    /**
     * The rule provides the fake backend whose signUp result is saved as the logged-in user.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    private final Context context = MagisApplication.getAppContext();
    private final DownloadQueueManager queue = DownloadQueueManager.getInstance();
    /**
     * Stays 0 while another item waits in the queue, and reaches 1 once the only item has failed
     * to install.
     */
    private int prepareFinished;
    private final BroadcastReceiver prepareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            prepareFinished++;
        }
    };

    @Before
    public void logIn() throws IOException {
        // Called before the login and any queueing, so each test's downloads begin from the rule's
        // fresh state.
        BackendRule.freshDownloads();
        UserDatabase.getInstance(context);
        LoginManager.getmInstance().saveUserLoginData(backend.signUp("+491705555555"), UserManager.USER_VERIFIED_STAGE);
        // Registered per test and removed in stopListening, so broadcasts from one test never
        // reach another test's counter.
        LocalBroadcastManager.getInstance(context).registerReceiver(prepareReceiver, new IntentFilter("com.welsafen.magis.datingphone.prepare_finished"));
    }

    @After
    public void stopListening() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(prepareReceiver);
    }

    /**
     * For example, apk(NOTES) is BASE_URL_PRODUCTION followed by
     * "store/apk/org.example.notes.apk", the same string the first test compares with the
     * backend's last request URI.
     */
    private String apk(String pkg) {
        return AppConstants.BASE_URL_PRODUCTION + "store/apk/" + pkg + ".apk";
    }

    @Test
    public void aFinishedDownloadIsInstalledThenTheNextOneStarts() throws IOException {
        queue.addItemToDownloadQ("test", false, "Notes", NOTES, null, apk(NOTES), 5);
        queue.addItemToDownloadQ("test", false, "Calculator", CALCULATOR, null, apk(CALCULATOR), 5);
        // With two items and a total of 2, one successful install is expected to leave the total
        // at 1.
        queue.setTotal(2);
        AppDownloadItem notes = queue.getCurrentItem();

        // The status is what the device reports for the current item: success here and in the
        // second test, failure in the third.
        BackendRule.deviceFinishesDownload(DownloadManager.STATUS_SUCCESSFUL);

        BackendRule.await(() -> notes.getStatus() == DownloadQueueManager.STATUS_INSTALLED);
        assertTrue(new File(notes.getDownloadPath().substring("file://".length())).exists());
        assertTrue(VirtualCore.get().isAppInstalled(NOTES));
        assertEquals(CALCULATOR, queue.getCurrentItem().getAppPkgName());
        assertEquals(DownloadQueueManager.STATUS_DOWNLOADING, queue.getCurrentItem().getStatus());
        // The request for the second APK reaching the backend shows that the next download really
        // started.
        assertEquals(apk(CALCULATOR), BackendRule.lastRequest().getUri().toString());
        assertEquals(1, queue.getTotal());
        // No prepare_finished broadcast is expected while the queue still holds an item.
        assertEquals(0, prepareFinished);
    }

    @Test
    public void aFileThatIsNoApkIsMarkedFailedToInstall() throws IOException {
        // A PNG instead of an APK: the download succeeds, but the install cannot.
        queue.addItemToDownloadQ("test", false, "Picture", "org.example.picture", null, AppConstants.BASE_URL_PRODUCTION + "img/FF0000.png", 5);
        queue.setTotal(1);
        AppDownloadItem item = queue.getCurrentItem();

        BackendRule.deviceFinishesDownload(DownloadManager.STATUS_SUCCESSFUL);

        BackendRule.await(() -> item.getStatus() == DownloadQueueManager.STATUS_INSTALL_FAILED);
        assertFalse(VirtualCore.get().isAppInstalled("org.example.picture"));
        assertFalse(queue.isThereDownloadInProgress());
        // Awaited rather than asserted, since the broadcast arrives asynchronously after the last
        // item fails.
        BackendRule.await(() -> prepareFinished == 1);
    }

    @Test
    public void aFailedDownloadIsMarkedAndTheQueueMovesOn() throws IOException {
        queue.addItemToDownloadQ("test", false, "Notes", NOTES, null, apk(NOTES), 5);
        queue.addItemToDownloadQ("test", false, "Calculator", CALCULATOR, null, apk(CALCULATOR), 5);
        // No setTotal call is made here; the assertions below do not depend on the total.
        AppDownloadItem notes = queue.getCurrentItem();

        BackendRule.deviceFinishesDownload(DownloadManager.STATUS_FAILED);

        BackendRule.await(() -> notes.getStatus() == DownloadQueueManager.STATUS_DOWNLOAD_FAILED);
        assertEquals(CALCULATOR, queue.getCurrentItem().getAppPkgName());
        // The failed item is not removed: both items stay in the queue while the second one
        // becomes current.
        assertEquals(2, queue.getSize());
        assertNull(notes.getDownloadPath());
    }
}
