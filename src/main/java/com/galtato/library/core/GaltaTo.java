package com.galtato.library.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * The library's entry point: holds the app key and the tags the app sets on its user, kept in
 * the library's own preferences.
 */
public class GaltaTo {

    public static final GaltaTo INSTANCE = new GaltaTo();
    public static final String PREFS_NAME = "galtato";
    public static final String KEY_APP_KEY = "app_key";
    public static final String KEY_TAG_PREFIX = "tag_";
    private static final String TAG = "GaltaTo";

    private String mAppKey;
    private SharedPreferences mPreferences;

    private GaltaTo() {
    }

    public void setAppKey(String appKey) {
        mAppKey = appKey;
    }

    /**
     * Opens the library's preferences and stores the app key set before.
     */
    public void init(Application application) {
        mPreferences = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mPreferences.edit().putString(KEY_APP_KEY, mAppKey).apply();
    }

    /**
     * Tags the user with the app's own id for them.
     */
    public void tagCuid(String cuid) {
        tagString("cuid", cuid);
    }

    public void tagString(String key, String value) {
        if (mPreferences == null) {
            Log.w(TAG, "tag " + key + " set before init, dropped");
            return;
        }
        mPreferences.edit().putString(KEY_TAG_PREFIX + key, value).apply();
    }
}
