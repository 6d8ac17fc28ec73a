package com.welsafen.magis;

import android.app.Application;
import android.content.Context;

import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.rest.PlainApiClient;
import com.welsafen.magis.rest.RestClient;
import com.welsafen.magis.utils.AppConstants;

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
