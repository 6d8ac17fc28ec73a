/*
 * Handles the system download-complete broadcast by looking up the finished download's row in
 * DownloadManager and turning its status into app-local broadcasts. A successful download sends
 * ACTION_DOWNLOAD_SUCCESSFULLY and stores the file's local URI on DownloadQueueManager's current
 * item. A failed one sends ACTION_DOWNLOAD_ERROR; these are the actions AppDownloadStatusReceiver
 * matches on. Paused and pending states are only logged.
 */
package com.welsafen.magis.broadcast;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.welsafen.magis.data.AppDownloadItem;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.utils.DownloadQueueManager;

public class AndroidDownloadManagerReceiver extends BroadcastReceiver {

    public static final String ACTION_DOWNLOAD_ERROR = "com.welsafen.magis.datingphone.download_erro";
    public static final String ACTION_DOWNLOAD_SUCCESSFULLY = "com.welsafen.magis.datingphone.download_successfull";


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            // The id defaults to 0 when the extra is absent. If the query finds no row,
            // moveToFirst fails and only the cursor is closed.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor cursor = downloadManager.query(query);
            if (cursor.moveToFirst()) {
                int statusColumn = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                String title = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE));
                Log.d("ADMR", "title = " + title);
                if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(statusColumn)) {
                    // The success broadcast is sent before the path is recorded.
                    // LocalBroadcastManager.sendBroadcast delivers asynchronously on the main
                    // looper, so listeners run after this method has set the download path.
                    Intent sucess_intent = new Intent(ACTION_DOWNLOAD_SUCCESSFULLY);
                    sendDownloadStatusBroadcast(sucess_intent);
                    String uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                    // The path is stored only while a user is logged in and a current queue item
                    // exists; otherwise it is just logged.
                    if (LoginManager.getmInstance().getMagisUser() != null) {
                        AppDownloadItem currentItem = DownloadQueueManager.getInstance().getCurrentItem();
                        if (currentItem != null) {
                            currentItem.setDownloadPath(uriString);
                        }
                    }
                    Log.d("ADMR", "File Location: " + uriString);
                } else if (DownloadManager.STATUS_FAILED == cursor.getInt(statusColumn)) {
                    Log.d("ADMR", "Reason: " + cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON)));
                    Intent error_intent = new Intent(ACTION_DOWNLOAD_ERROR);
                    sendDownloadStatusBroadcast(error_intent);
                    Log.d("ADMR", "File failed ");
                } else if (DownloadManager.STATUS_PAUSED == cursor.getInt(statusColumn)) {
                    Log.d("ADMR", "File paused ");
                } else if (DownloadManager.STATUS_PENDING == cursor.getInt(statusColumn)) {
                    Log.d("ADMR", "File pending ");
                }
            }
            // The cursor is closed on every path inside the action check, including when no row
            // matched.
            cursor.close();
        }
    }

    /**
     * Sends on the application-wide LocalBroadcastManager, reached through the context held by
     * FacebookSdk rather than the receiver's own context, so only in-process receivers see these
     * actions.
     */
    private void sendDownloadStatusBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(FacebookSdk.getApplicationContext()).sendBroadcast(intent);
    }
}
