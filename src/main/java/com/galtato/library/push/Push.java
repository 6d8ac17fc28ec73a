/*
 * Stores the sender id in the same preferences file as GaltaTo, through one shared instance.
 */
package com.galtato.library.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtato.library.core.GaltaTo;

/**
 * Push messaging of the library: keeps the sender id the app registers with.
 */
public class Push {

    public static final String KEY_SENDER_ID = "push_sender_id";
    private static Push mInstance;
    private SharedPreferences mPreferences;

    private Push(Context context) {
        // The application context is kept, so the static instance holds no activity.
        mPreferences = context.getApplicationContext().getSharedPreferences(GaltaTo.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized Push getInstance(Context context) {
        // The method is synchronized, so concurrent first calls still create one instance; later
        // calls ignore their context.
        if (mInstance == null) {
            mInstance = new Push(context);
        }
        return mInstance;
    }

    public void registerForPushMessaging(String senderId) {
        mPreferences.edit().putString(KEY_SENDER_ID, senderId).apply();
    }
}
