package com.welsafen.magis.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Device helpers: the device id, enrollment days, keyboard and component states.
 */
public class DeviceUtils {

    private static final String KEY_DEVICE_UUID = "device_uuid";
    public static final String KEY_ENROLLMENT_DAY = "enrollment_day";
    public static final String KEY_RETENTION_DAY = "retention_day";

    /**
     * The Android id; a device without one gets a random id, kept in the default preferences.
     */
    public static String getDeviceId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId == null || deviceId.isEmpty()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            deviceId = prefs.getString(KEY_DEVICE_UUID, null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_DEVICE_UUID, deviceId).apply();
            }
        }
        return deviceId;
    }

    /**
     * Stores when the app was first used (once) and how many whole days have passed since then.
     */
    public static void saveEnrollmentAndRetentionDayInPreferences(Context context, SharedPreferences prefs) {
        long now = System.currentTimeMillis();
        long enrollment = prefs.getLong(KEY_ENROLLMENT_DAY, now);
        prefs.edit().putLong(KEY_ENROLLMENT_DAY, enrollment)
                .putInt(KEY_RETENTION_DAY, (int) TimeUnit.MILLISECONDS.toDays(now - enrollment)).apply();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Sets the enabled state (a PackageManager.COMPONENT_ENABLED_STATE_* value) of the receiver
     * that reschedules the backup alarms after a reboot.
     */
    public static void toogleBootRecieverState(Context context, int state) {
        ComponentName receiver = new ComponentName(context, "com.welsafen.magis.broadcast.BackupAlarmReceiver");
        context.getPackageManager().setComponentEnabledSetting(receiver, state, PackageManager.DONT_KILL_APP);
    }
}
