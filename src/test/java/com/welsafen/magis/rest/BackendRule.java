package com.welsafen.magis.rest;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.rest.model.response.RegistrationResponse;
import com.welsafen.magis.rest.service.HomeScreenAppsManager;
import com.welsafen.magis.utils.AppConstants;
import com.welsafen.magis.utils.DownloadQueueManager;

import org.junit.rules.ExternalResource;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import backend.Backend;
import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the backend replacement in-process on a free port for one test and points the app at it.
 */
public class BackendRule extends ExternalResource {

    private BackendServer server;

    @Override
    protected void before() throws IOException {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new BackendServer(port, Backend.fromDataFile());
        server.start();
        AppConstants.BASE_URL_PRODUCTION = "http://localhost:" + port + "/";
        // The device trusts the certificate of the backup file downloads, as it trusts the server's.
        System.setProperty("javax.net.ssl.trustStore", BackendServer.KEYSTORE);
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    }

    public Backend getBackend() {
        return server.getBackend();
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
    }

    /** Verifies a number by call and confirms it with the code, as the sign-up screens do. */
    public RegistrationResponse signUp(String phone) throws IOException {
        UrlService api = MagisApplication.getRestClient().getUrlService();
        String code = api.verifyUserByCall("ctx", phone, "device-1", "DE").execute().body().getCode();
        return api.confirmVerification("ctx", phone, "DE", "DE", code, "device-1", "ANDROID", "", "").execute().body();
    }

    /** Runs the main looper until done holds (replies reach their callbacks there). */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no reply from the backend replacement");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Lets the main looper and its clock run in small steps until the supplier gives a value;
     * replies of the backend replacement arrive from network threads meanwhile.
     */
    public static <T> T awaitValue(Supplier<T> value) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            T result = value.get();
            if (result != null) {
                return result;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("the app did not get there");
    }

    /**
     * An empty download queue and home-screen manager, and the download status receiver of this
     * test's application: the singletons outlive a test's application, the local broadcast manager
     * with the receivers of every test before.
     */
    public static void freshDownloads() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.callInstanceMethod(MagisApplication.getApp(), "registerDownloadStatusReceiver");
        ReflectionHelpers.setStaticField(HomeScreenAppsManager.class, "INSTANCE", null);
        DownloadQueueManager.getInstance().resetQueue();
    }

    private static DownloadManager downloadManager() {
        return (DownloadManager) MagisApplication.getAppContext().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private static long lastDownloadId() {
        long id = 0;
        Cursor cursor = downloadManager().query(new DownloadManager.Query());
        while (cursor.moveToNext()) {
            id = Math.max(id, cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
        }
        return id;
    }

    public static ShadowDownloadManager.ShadowRequest lastRequest() {
        return Shadow.extract(shadowOf(downloadManager()).getRequest(lastDownloadId()));
    }

    /**
     * What the device's DownloadManager does with the last download: on success it fetches the
     * link into the destination; then it sends the completion broadcast.
     */
    public static void deviceFinishesDownload(int status) throws IOException {
        Context context = MagisApplication.getAppContext();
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
}
