package com.welsafen.magis.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, per user and package, the link an app was offered from, so that its install can be
 * credited to that link.
 */
public class ReferrerTracker {

    private static final String PREFS_NAME = "referrerPreferences";
    private static ReferrerTracker mInstance;
    private SharedPreferences mPreferences;

    private ReferrerTracker(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized ReferrerTracker getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ReferrerTracker(context);
        }
        return mInstance;
    }

    public void addNewAppReferrer(long userId, String packageName, String link) {
        mPreferences.edit().putString(userId + ":" + packageName, link).apply();
    }
}
