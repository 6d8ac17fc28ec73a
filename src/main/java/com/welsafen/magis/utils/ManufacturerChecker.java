/*
 * Matches Build.MANUFACTURER against a fixed table of manufacturers. When that manufacturer's
 * auto-start screen resolves on the device, it shows a dialog whose OK button stores a flag and
 * opens that screen. Cancel dismisses the dialog and stores nothing.
 */
package com.welsafen.magis.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import com.welsafen.magis.datingphone.R;

/**
 * Some manufacturers stop apps in the background unless the user allows them to auto-start.
 * On such a device the user is asked once to allow it in the manufacturer's settings screen.
 */
public class ManufacturerChecker {

    /**
     * The preference file and key into which the OK button writes true. The flag records that the
     * user agreed, not that auto-start was actually turned on.
     */
    public static final String PREFS_NAME = "manufacturerPreferences";
    public static final String KEY_MANUFACTURER_ADDED = "manufacturer_added";

    /**
     * Each row holds a manufacturer name, then the package and activity class of its auto-start
     * screen, read as indexes 0, 1 and 2.
     */
    private static final String[][] AUTOSTART_SETTINGS = {
            {"xiaomi", "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"huawei", "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
            {"oppo", "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"vivo", "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
    };

    private Activity mActivity;

    public ManufacturerChecker(Activity activity) {
        mActivity = activity;
    }

    public void checkManufacturerSettings() {
        // The name comparison ignores case, so a Build.MANUFACTURER of "HUAWEI" matches the row
        // "huawei".
        for (String[] settings : AUTOSTART_SETTINGS) {
            if (settings[0].equalsIgnoreCase(Build.MANUFACTURER)) {
                final Intent intent = new Intent().setComponent(new ComponentName(settings[1], settings[2]));
                // When no installed activity matches the component, resolveActivity returns null
                // and no dialog appears. This means startActivity is never given a component that
                // cannot be found.
                if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
                    showAutoStartDialog(intent);
                }
                // Returns after the first matching row, whether or not its screen exists, so later
                // rows are not tried.
                return;
            }
        }
    }

    private void showAutoStartDialog(final Intent intent) {
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.manufacturer_title)
                .setMessage(R.string.manufacturer_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // apply writes the flag asynchronously, and the write is started before
                        // the settings screen opens.
                        mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                                .putBoolean(KEY_MANUFACTURER_ADDED, true).apply();
                        mActivity.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
