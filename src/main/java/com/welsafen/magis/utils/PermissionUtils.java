package com.welsafen.magis.utils;

import android.os.Build;

/**
 * Runtime permission helpers.
 */
public class PermissionUtils {

    /**
     * Dangerous permissions are asked at run time from Android 6.0 (API 23) on.
     */
    public static boolean shouldAskPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
