package com.welsafen.magis.broadcast;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The download queue as the device drives it: DownloadManager's completion broadcast, then the
 * install into the virtual space and the local broadcasts AppDownloadStatusReceiver acts on.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidDownloadManagerReceiverTest {

    private static final String NOTES = "org.example.notes";
    private static final String CALCULATOR = "org.example.calculator";

    @Rule
    public BackendRule backend = new BackendRule();

    private final Context context = MagisApplication.getAppContext();
    private final DownloadQueueManager queue = DownloadQueueManager.getInstance();
    private int prepareFinished;
    private final BroadcastReceiver prepareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            prepareFinished++;
        }
    };

    @Before
    public void logIn() throws IOException {
        // LocalBroadcastManager outlives a test's application, with the receivers of every one
        // before: start it anew with this application's.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.callInstanceMethod(MagisApplication.getApp(), "registerDownloadStatusReceiver");
        UserDatabase.getInstance(context);
        LoginManager.getmInstance().saveUserLoginData(backend.signUp("+491705555555"), UserManager.USER_VERIFIED_STAGE);
        queue.resetQueue();
        LocalBroadcastManager.getInstance(context).registerReceiver(prepareReceiver, new IntentFilter("com.welsafen.magis.datingphone.prepare_finished"));
    }

    @After
    public void stopListening() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(prepareReceiver);
    }

    private String apk(String pkg) {
        return AppConstants.BASE_URL_PRODUCTION + "store/apk/" + pkg + ".apk";
    }

    private long lastDownloadId() {
        long id = 0;
        Cursor cursor = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
        while (cursor.moveToNext()) {
            id = Math.max(id, cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
        }
        return id;
    }

    private ShadowDownloadManager.ShadowRequest lastRequest() {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return Shadow.extract(shadowOf(downloadManager).getRequest(lastDownloadId()));
    }

    /**
     * What the device's DownloadManager does with the last download: on success it fetches the
     * link into the destination; then it sends the completion broadcast.
     */
    private void deviceFinishesDownload(int status) throws IOException {
        long id = lastDownloadId();
        ShadowDownloadManager.ShadowRequest request = lastRequest();
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            try (InputStream in = new URL(request.getUri().toString()).openStream();
                 OutputStream out = new FileOutputStream(new File(request.getDestination().getPath()))) {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
        }
        request.setStatus(status);
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setPackage(context.getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    @Test
    public void aFinishedDownloadIsInstalledThenTheNextOneStarts() throws IOException {
        queue.addItemToDownloadQ("test", false, "Notes", NOTES, null, apk(NOTES), 5);
        queue.addItemToDownloadQ("test", false, "Calculator", CALCULATOR, null, apk(CALCULATOR), 5);
        queue.setTotal(2);
        AppDownloadItem notes = queue.getCurrentItem();

        deviceFinishesDownload(DownloadManager.STATUS_SUCCESSFUL);

        BackendRule.await(() -> notes.getStatus() == DownloadQueueManager.STATUS_INSTALLED);
        assertTrue(new File(notes.getDownloadPath().substring("file://".length())).exists());
        assertTrue(VirtualCore.get().isAppInstalled(NOTES));
        assertEquals(CALCULATOR, queue.getCurrentItem().getAppPkgName());
        assertEquals(DownloadQueueManager.STATUS_DOWNLOADING, queue.getCurrentItem().getStatus());
        assertEquals(apk(CALCULATOR), lastRequest().getUri().toString());
        assertEquals(1, queue.getTotal());
        assertEquals(0, prepareFinished);
    }

    @Test
    public void aFileThatIsNoApkIsMarkedFailedToInstall() throws IOException {
        queue.addItemToDownloadQ("test", false, "Picture", "org.example.picture", null, AppConstants.BASE_URL_PRODUCTION + "img/FF0000.png", 5);
        queue.setTotal(1);
        AppDownloadItem item = queue.getCurrentItem();

        deviceFinishesDownload(DownloadManager.STATUS_SUCCESSFUL);

        BackendRule.await(() -> item.getStatus() == DownloadQueueManager.STATUS_INSTALL_FAILED);
        assertFalse(VirtualCore.get().isAppInstalled("org.example.picture"));
        assertFalse(queue.isThereDownloadInProgress());
        BackendRule.await(() -> prepareFinished == 1);
    }

    @Test
    public void aFailedDownloadIsMarkedAndTheQueueMovesOn() throws IOException {
        queue.addItemToDownloadQ("test", false, "Notes", NOTES, null, apk(NOTES), 5);
        queue.addItemToDownloadQ("test", false, "Calculator", CALCULATOR, null, apk(CALCULATOR), 5);
        AppDownloadItem notes = queue.getCurrentItem();

        deviceFinishesDownload(DownloadManager.STATUS_FAILED);

        BackendRule.await(() -> notes.getStatus() == DownloadQueueManager.STATUS_DOWNLOAD_FAILED);
        assertEquals(CALCULATOR, queue.getCurrentItem().getAppPkgName());
        assertEquals(2, queue.getSize());
        assertNull(notes.getDownloadPath());
    }
}
