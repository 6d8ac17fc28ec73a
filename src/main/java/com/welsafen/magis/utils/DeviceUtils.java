package com.welsafen.magis.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.appsflyer.AppsFlyerLib;
import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.client.ipc.VNotificationManager;
import com.lody.virtual.remote.InstalledAppInfo;
import com.welsafen.magis.MagisApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Device helpers: the device id, enrollment days, keyboard, component states, recent tasks and
 * the virtual apps' notifications.
 */
public class DeviceUtils {

    /** The launcher activity, whose enabled state shows or hides the app's icon. */
    public static final String LAUNCHER_ACTIVITY = "com.welsafen.magis.ui.activities.AuthRouterActivity";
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

    /**
     * Hides the app's tasks from the recent apps list, or shows them again.
     */
    public static void excludeTasksFromRecent(boolean exclude) {
        ActivityManager am = (ActivityManager) MagisApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            task.setExcludeFromRecents(exclude);
        }
    }

    /**
     * The enabled state of the launcher activity (a PackageManager.COMPONENT_ENABLED_STATE_* value).
     */
    public static int getAppState(Context context) {
        return context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, LAUNCHER_ACTIVITY));
    }

    /**
     * Enables or disables the launcher activity, which shows or hides the app's icon.
     */
    public static void toogleAppState(Context context, int state) {
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, LAUNCHER_ACTIVITY),
                state, PackageManager.DONT_KILL_APP);
    }

    /**
     * Turns the notifications of the apps in the virtual space on or off.
     */
    public static void enableNotificationForVApps(boolean enable) {
        for (InstalledAppInfo app : VirtualCore.get().getInstalledApps(0)) {
            VNotificationManager.get().setNotificationsEnabledForPackage(app.packageName, enable, 0);
        }
    }

    /**
     * Removes the app's other tasks (the virtual apps' screens) from the recent apps list, keeping
     * the caller's own task.
     */
    public static void removeAllVappTasks(Context context) {
        int ownTaskId = ((Activity) context).getTaskId();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            if (task.getTaskInfo().id != ownTaskId) {
                task.finishAndRemoveTask();
            }
        }
    }

    public static void sendAppsFlyerDownloadRequestEvent(String eventName, String packageName, Context context) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("package_name", packageName);
        AppsFlyerLib.getInstance().trackEvent(context, eventName, eventValues);
    }
}
