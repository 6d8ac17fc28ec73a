/*
 * Reacts to download and install outcomes for the app queue kept by DownloadQueueManager. A
 * download success starts installation of the current item. Download errors and install errors or
 * cancels mark the current item through handleCurrentItemStatus, and an install-finished result is
 * judged by the key_apk extra. After a failure or a finished install, an empty queue triggers a
 * local prepare_finished broadcast. Every non-null action, known or not, ends by cancelling one
 * "notification prep app id" notification. Any exception is logged and reported to Crashlytics
 * instead of escaping.
 */
package com.welsafen.magis.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.welsafen.magis.data.AppDownloadItem;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.utils.DownloadQueueManager;
import com.welsafen.magis.utils.NotificationHelper;

public class AppDownloadStatusReceiver extends BroadcastReceiver {

    /**
     * This flag is static, so one setShowToast call silences or re-enables the toasts for every
     * instance of this receiver.
     */
    static boolean showToast = true;


    public static void setShowToast(boolean showToast) {
        AppDownloadStatusReceiver.showToast = showToast;
    }

    public AppDownloadStatusReceiver() {
        Log.d("QQQ", "AppDownloadStatusReceiver");

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("QQQ", "onReceive ");
        try {
            DownloadQueueManager appDownloadQManager = DownloadQueueManager.getInstance();
            String action = intent.getAction();

            // A null action skips all handling, including the notification cancel.
            if (action != null) {
                // install results cancel notification 9, everything else notification 10
                int cancelID = 9;
                if (action.equalsIgnoreCase(AndroidDownloadManagerReceiver.ACTION_DOWNLOAD_SUCCESSFULLY)) {
                    Log.d("QQQ", "ACTION_DOWNLOAD_SUCCESSFULLY");
                    appDownloadQManager.installItem();
                    cancelID = 10;
                } else if (action.equalsIgnoreCase(AndroidDownloadManagerReceiver.ACTION_DOWNLOAD_ERROR)) {
                    Log.d("QQQ", "ACTION_DOWNLOAD_ERROR");
                    if (showToast) {
                        Toast.makeText(context, "App download error", Toast.LENGTH_LONG).show();
                    }
                    // The two flags passed to handleCurrentItemStatus differ per outcome: (false,
                    // false) for a download error, (true, false) for install errors, cancels and
                    // named-APK failures, and (true, true) only for a successful install.
                    appDownloadQManager.handleCurrentItemStatus(false, false);
                    notifyPreparingDownloadFinishedToInstallGMS(context, appDownloadQManager);
                    cancelID = 10;
                } else if (action.equalsIgnoreCase("com.welsafen.magis.datingphone.install_error") || action.equalsIgnoreCase("com.welsafen.magis.datingphone.install_canceled")) {
                    Log.d("QQQ", "ACTION_APP_INSTALL_ERROR");
                    appDownloadQManager.handleCurrentItemStatus(true, false);
                    notifyPreparingDownloadFinishedToInstallGMS(context, appDownloadQManager);
                } else if (action.equalsIgnoreCase("com.welsafen.magis.datingphone.install_finished")) {
                    Log.d("QQQ", "ACTION_APP_INSTALL_FINISHED");

                    // An empty or absent key_apk extra means the install succeeded. A non-empty
                    // value is treated as a failure and shown with the APK name in the error
                    // toast.
                    String apkName = intent.getStringExtra("key_apk");
                    if (TextUtils.isEmpty(apkName)) {
                        if (showToast) {
                            Toast.makeText(context, "App Installed", Toast.LENGTH_LONG).show();
                        }
                        //broadcast that the app is installed
                        AppDownloadItem downloadItem = appDownloadQManager.getCurrentItem();
                        if (downloadItem != null) {

                            // The installed status is sent for the package of the item that is
                            // current at this point.
                            DownloadQueueManager.broadcastAppInQStatus(DownloadQueueManager.STATUS_INSTALLED, downloadItem.getAppPkgName(), context);
                        }
                        appDownloadQManager.handleCurrentItemStatus(true, true);

                    } else {
                        if (showToast) {
                            Toast.makeText(context, context.getResources().getString(R.string.error_downloading) + ": " + apkName, Toast.LENGTH_SHORT).show();
                        }
                        appDownloadQManager.handleCurrentItemStatus(true, false);
                    }

                    notifyPreparingDownloadFinishedToInstallGMS(context, appDownloadQManager);
                } else {
                    cancelID = 10;
                }
                NotificationHelper.getInstance(context).cancelNotification("notification prep app id", cancelID);
            }
        } catch (Exception e) {
            Log.d("QQQ", "catch exception: " + e.getMessage());
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Sends prepare_finished only once getTotal() reports zero or fewer remaining items. For
     * example, a total of 2 sends nothing, while 0 sends the broadcast. A download success never
     * reaches this method.
     */
    private void notifyPreparingDownloadFinishedToInstallGMS(Context context, DownloadQueueManager appDownloadQManager) {

        if (appDownloadQManager.getTotal() <= 0) {
            Intent intent = new Intent("com.welsafen.magis.datingphone.prepare_finished");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        }
    }
}
