/*
 * Writes one error log line for a failed Play Store call, choosing the wording by exception type.
 */
package com.welsafen.magis.googleApi;

import android.util.Log;

import com.github.lordator.playstoreapi.AuthException;
import com.github.lordator.playstoreapi.GooglePlayException;

import java.io.IOException;

/**
 * Logs why a Play Store call failed.
 */
public class GooglePlayErrors {

    private static final String TAG = "GooglePlayErrors";

    public static void printGooglePlayLoginException(IOException e) {
        // The checks run in order, so an exception matching more than one type gets the first
        // message. Any other IOException is logged as the store being unreachable.
        if (e instanceof AuthException) {
            Log.e(TAG, "Play Store login refused: " + e.getMessage());
        } else if (e instanceof GooglePlayException) {
            Log.e(TAG, "Play Store error " + ((GooglePlayException) e).getCode() + ": " + e.getMessage());
        } else {
            Log.e(TAG, "Play Store not reachable: " + e.getMessage());
        }
    }
}
