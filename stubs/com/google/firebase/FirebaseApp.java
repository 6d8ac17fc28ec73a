package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's FirebaseApp (Firebase needs the Google Play services app). The stand-ins
 * need no set-up: they read the process's application when they are used.
 */
public class FirebaseApp {

    private static final FirebaseApp sInstance = new FirebaseApp();

    public static FirebaseApp initializeApp(Context context) {
        return sInstance;
    }
}
