package com.welsafen.magis;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import com.welsafen.magis.broadcast.AndroidDownloadManagerReceiver;
import com.welsafen.magis.broadcast.AppDownloadStatusReceiver;
import com.welsafen.magis.broadcast.NetworkConnectionReceiver;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.rest.PlainApiClient;
import com.welsafen.magis.rest.RestClient;
import com.welsafen.magis.utils.AppConstants;
import com.welsafen.magis.utils.DownloadQueueManager;

import jonathanfinerty.once.Once;

/**
 * The application: opens the login session, starts the libraries the app uses, follows whether the
 * app is in the foreground and hands out the application context and the clients of the app's
 * server.
 */
public class MagisApplication extends Application {

    private static MagisApplication mInstance;
    private static RestClient restClient;
    private static PlainApiClient nonObfcRestClient;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        LoginManager.init(this);
        Once.initialise(this);
        registerActivityLifecycleCallbacks(new ApplicationObserver());
        registerDownloadStatusReceiver();
        // A receiver in the manifest no longer gets connectivity changes from API 24 on.
        registerReceiver(new NetworkConnectionReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * The app download queue's receiver of the local download and install broadcasts.
     */
    private void registerDownloadStatusReceiver() {
        IntentFilter downloadStatus = new IntentFilter();
        downloadStatus.addAction(AndroidDownloadManagerReceiver.ACTION_DOWNLOAD_SUCCESSFULLY);
        downloadStatus.addAction(AndroidDownloadManagerReceiver.ACTION_DOWNLOAD_ERROR);
        downloadStatus.addAction(DownloadQueueManager.ACTION_INSTALL_ERROR);
        downloadStatus.addAction("com.welsafen.magis.datingphone.install_canceled");
        downloadStatus.addAction(DownloadQueueManager.ACTION_INSTALL_FINISHED);
        LocalBroadcastManager.getInstance(this).registerReceiver(new AppDownloadStatusReceiver(), downloadStatus);
    }

    public static MagisApplication getApp() {
        return mInstance;
    }

    public static Context getAppContext() {
        return mInstance;
    }

    public static synchronized RestClient getRestClient() {
        if (restClient == null) {
            restClient = new RestClient();
        }
        return restClient;
    }

    public static synchronized PlainApiClient getNonObsRestClient() {
        if (nonObfcRestClient == null) {
            nonObfcRestClient = new PlainApiClient();
        }
        return nonObfcRestClient;
    }

    /** The configuration the app runs in, reported with analytics events: its context name. */
    public static String getUserMode() {
        return AppConstants.CONTEXT_NAME_PRODUCTION;
    }
}
