package com.welsafen.magis.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.datingphone.R;

/**
 * The app's icon on the launcher: the disguised icon and name of the hidden mode, and the home
 * screen shortcut.
 */
public class AppIconHelper {

    /** The activity-alias that shows the app under a neutral icon and name. */
    public static final String HIDDEN_ICON_ALIAS = "com.welsafen.magis.ui.activities.HiddenIconLauncher";
    private static final String SHORTCUT_ID = "magis_shortcut";
    private static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";

    /**
     * Shows the app under the neutral icon and name when hidden is true, under its own otherwise:
     * one of the two launcher entries (the alias and the launcher activity) is on, the other off.
     */
    public static void changeIcon(boolean hidden) {
        Context context = MagisApplication.getAppContext();
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, HIDDEN_ICON_ALIAS),
                hidden ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
        DeviceUtils.toogleAppState(context,
                hidden ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED : PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    /**
     * Asks the launcher to pin the shortcut; from Android 8 the launcher asks the user, which
     * needs the app in the foreground.
     */
    public static void createShortcutAllVersions(Context context) {
        ShortcutManagerCompat.requestPinShortcut(context, shortcut(context), null);
    }

    /**
     * Adds the shortcut where no confirmation is needed (before Android 8).
     */
    public static void createShortcut(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            ShortcutManagerCompat.requestPinShortcut(context, shortcut(context), null);
        }
    }

    public static void removeApplicationShortcutIcon(Context context) {
        Intent remove = new Intent(ACTION_UNINSTALL_SHORTCUT)
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent(context))
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
        context.sendBroadcast(remove);
    }

    private static ShortcutInfoCompat shortcut(Context context) {
        return new ShortcutInfoCompat.Builder(context, SHORTCUT_ID)
                .setIntent(launchIntent(context))
                .setShortLabel(context.getString(R.string.app_name))
                .setIcon(IconCompat.createWithResource(context, R.drawable.splash_logo))
                .build();
    }

    private static Intent launchIntent(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }
}
