package com.welsafen.magis.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.welsafen.magis.MagisApplication;

/**
 * What the app keeps about the user's calls in its preferences.
 */
public class CallPreferences {

    private static final String PREFS_NAME = "callPreferences";
    private static final String KEY_FIRST_CALL = "first_call";

    private static CallPreferences mInstance;

    public static synchronized CallPreferences getmInstance() {
        if (mInstance == null) {
            mInstance = new CallPreferences();
        }
        return mInstance;
    }

    /** True for the first call the user gets on this install; false from then on. */
    public synchronized boolean isFirstCall() {
        SharedPreferences prefs = MagisApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean firstCall = prefs.getBoolean(KEY_FIRST_CALL, true);
        if (firstCall) {
            prefs.edit().putBoolean(KEY_FIRST_CALL, false).apply();
        }
        return firstCall;
    }
}
