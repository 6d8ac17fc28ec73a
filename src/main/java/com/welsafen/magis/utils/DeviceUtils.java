package com.welsafen.magis.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * Facts about the device.
 */
public class DeviceUtils {

    /** The id the server knows this device by: its Android id. */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
