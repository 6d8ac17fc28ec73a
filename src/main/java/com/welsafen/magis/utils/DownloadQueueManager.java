package com.welsafen.magis.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.remote.InstallResult;
import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.data.AppDownloadItem;
import com.welsafen.magis.user.AppPackageInfo;
import com.welsafen.magis.user.VirtualAppInstallRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Queue of the apps to download and install into the virtual space, one at a time. The current
 * item is the head: DownloadManager fetches it, AndroidDownloadManagerReceiver records its file,
 * AppDownloadStatusReceiver has it installed and reports the outcome through
 * handleCurrentItemStatus. A done item leaves the queue; a failed one goes to the tail and waits
 * for handleRetries. Either way the next waiting item starts.
 */
public class DownloadQueueManager {

    private static final String TAG = "DownloadQueueManager";
    public static final int STATUS_WAITING = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_INSTALLING = 3;
    public static final int STATUS_INSTALLED = 4;
    public static final int STATUS_DOWNLOAD_FAILED = 5;
    public static final int STATUS_INSTALL_FAILED = 6;
    public static final String ACTION_INSTALL_FINISHED = "com.welsafen.magis.datingphone.install_finished";
    public static final String ACTION_INSTALL_ERROR = "com.welsafen.magis.datingphone.install_error";
    /**
     * Local broadcast of an item's status, with int extra "status" and String extra "package".
     */
    public static final String ACTION_APP_IN_Q_STATUS = "com.welsafen.magis.datingphone.app_in_q_status";

    private static DownloadQueueManager mInstance;

    private final List<AppDownloadItem> mQueue = new ArrayList<>();
    /**
     * Retries left for each item, as given when it was added.
     */
    private final Map<AppDownloadItem, Integer> mRetries = new HashMap<>();
    private int mTotal;
    private VirtualAppHandler mVirtualAppHandler;

    private DownloadQueueManager() {
    }

    public static synchronized DownloadQueueManager getInstance() {
        if (mInstance == null) {
            mInstance = new DownloadQueueManager();
        }
        return mInstance;
    }

    /**
     * Adds an app at the tail and starts it when nothing else is running. Unless isUpdate, an app
     * already queued or already in the virtual space is skipped. Returns whether it was added.
     */
    public synchronized boolean addItemToDownloadQ(String from, boolean isUpdate, String name, String pkg, String iconUrl, String link, int retries) {
        Log.d(TAG, "add from " + from + ": " + pkg);
        if (!isUpdate && (findItem(pkg) != null || VirtualCore.get().isAppInstalled(pkg))) {
            return false;
        }
        AppDownloadItem item = new AppDownloadItem(name, pkg, iconUrl, link, STATUS_WAITING);
        mQueue.add(item);
        mRetries.put(item, retries);
        downloadNext();
        return true;
    }

    public synchronized AppDownloadItem getCurrentItem() {
        return mQueue.isEmpty() ? null : mQueue.get(0);
    }

    public synchronized int getSize() {
        return mQueue.size();
    }

    public synchronized boolean isThereDownloadInProgress() {
        AppDownloadItem item = getCurrentItem();
        return item != null && (item.getStatus() == STATUS_DOWNLOADING || item.getStatus() == STATUS_INSTALLING);
    }

    /**
     * Has DownloadManager fetch the current item into the app's download folder.
     */
    public synchronized void downloadItem() {
        AppDownloadItem item = getCurrentItem();
        if (item == null) {
            return;
        }
        Context context = MagisApplication.getAppContext();
        item.setStatus(STATUS_DOWNLOADING);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(item.getLink()));
        request.setTitle(item.getName());
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, System.currentTimeMillis() + ".apk");
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    /**
     * Installs the downloaded file of the current item into the virtual space. The outcome comes
     * back as the local broadcast install_finished or install_error.
     */
    public synchronized void installItem() {
        AppDownloadItem item = getCurrentItem();
        if (item == null) {
            return;
        }
        if (item.getDownloadPath() == null) {
            sendLocalBroadcast(new Intent(ACTION_INSTALL_ERROR));
            return;
        }
        item.setStatus(STATUS_INSTALLING);
        AppPackageInfo info = new AppPackageInfo();
        info.setName(item.getName());
        info.setPackageName(item.getAppPkgName());
        info.setPath(Uri.parse(item.getDownloadPath()).getPath());
        getVirtualAppHandler().addVirtualAppAsync(new VirtualAppInstallRequest(info));
    }

    /**
     * Ends the current item: installed, it leaves the queue; otherwise it is marked as failed to
     * download or to install and goes to the tail. The total counts down and the next waiting
     * item starts.
     */
    public synchronized void handleCurrentItemStatus(boolean downloaded, boolean installed) {
        AppDownloadItem item = getCurrentItem();
        if (item == null) {
            return;
        }
        mTotal--;
        mQueue.remove(item);
        if (installed) {
            item.setStatus(STATUS_INSTALLED);
            mRetries.remove(item);
        } else {
            item.setStatus(downloaded ? STATUS_INSTALL_FAILED : STATUS_DOWNLOAD_FAILED);
            mQueue.add(item);
        }
        downloadNext();
    }

    /**
     * Downloads a failed item again while it has retries left; otherwise drops it and starts the
     * next waiting item.
     */
    public synchronized void handleRetries(AppDownloadItem item) {
        mQueue.remove(item);
        Integer retries = mRetries.remove(item);
        if (retries != null && retries > 0) {
            mRetries.put(item, retries - 1);
            mQueue.add(0, item);
            mTotal++;
            downloadItem();
        } else {
            downloadNext();
        }
    }

    public synchronized void resetQueue() {
        mQueue.clear();
        mRetries.clear();
        mTotal = 0;
    }

    /**
     * Items still to be done; preparing the home screen is finished when it reaches 0.
     */
    public synchronized int getTotal() {
        return mTotal;
    }

    public synchronized void setTotal(int total) {
        mTotal = total;
    }

    public static void broadcastAppInQStatus(int status, String pkg, Context context) {
        Intent intent = new Intent(ACTION_APP_IN_Q_STATUS);
        intent.putExtra("status", status);
        intent.putExtra("package", pkg);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Moves the first waiting item to the head and downloads it, unless an item is running.
     */
    private void downloadNext() {
        if (isThereDownloadInProgress()) {
            return;
        }
        for (AppDownloadItem item : mQueue) {
            if (item.getStatus() == STATUS_WAITING) {
                mQueue.remove(item);
                mQueue.add(0, item);
                downloadItem();
                return;
            }
        }
    }

    private AppDownloadItem findItem(String pkg) {
        for (AppDownloadItem item : mQueue) {
            if (item.getAppPkgName().equals(pkg)) {
                return item;
            }
        }
        return null;
    }

    private VirtualAppHandler getVirtualAppHandler() {
        if (mVirtualAppHandler == null) {
            // Replies come back on the main thread as the local install broadcasts.
            mVirtualAppHandler = new VirtualAppHandler("virtual", new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    InstallResult result = (InstallResult) msg.obj;
                    sendLocalBroadcast(new Intent(result.isSuccess ? ACTION_INSTALL_FINISHED : ACTION_INSTALL_ERROR));
                }
            }, MagisApplication.getAppContext());
        }
        return mVirtualAppHandler;
    }

    private static void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(MagisApplication.getAppContext()).sendBroadcast(intent);
    }
}
