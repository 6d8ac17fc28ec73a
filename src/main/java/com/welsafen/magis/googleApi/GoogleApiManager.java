package com.welsafen.magis.googleApi;

import android.content.Context;

/**
 * Keeps the state of the app's Play Store login.
 */
public class GoogleApiManager {

    private static GoogleApiManager mInstance;
    private final User mUser = new User();

    public static synchronized GoogleApiManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GoogleApiManager();
        }
        return mInstance;
    }

    public User getUser() {
        return mUser;
    }

    /**
     * The Play Store user the app is logged in as.
     */
    public static class User {

        private volatile boolean mLoggedIn;

        public boolean isLoggedIn() {
            return mLoggedIn;
        }

        void setLoggedIn(boolean loggedIn) {
            mLoggedIn = loggedIn;
        }
    }
}
