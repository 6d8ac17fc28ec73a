package com.welsafen.magis.data.repository;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.welsafen.magis.user.AppPackageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps installed on the device that the user may copy into the virtual space.
 */
public class PhoneAppsRepository {

    private static PhoneAppsRepository mInstance;

    private PhoneAppsRepository() {
    }

    public static synchronized PhoneAppsRepository getInstance() {
        if (mInstance == null) {
            mInstance = new PhoneAppsRepository();
        }
        return mInstance;
    }

    /**
     * The user's own apps plus the system apps named in systemApps, without this app. Each comes
     * with its label and the path of its APK.
     */
    public List<AppPackageInfo> getInstalledApps(Context context, List<String> systemApps) {
        PackageManager packageManager = context.getPackageManager();
        List<AppPackageInfo> apps = new ArrayList<>();
        for (ApplicationInfo info : packageManager.getInstalledApplications(0)) {
            boolean isSystemApp = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if (info.packageName.equals(context.getPackageName())
                    || (isSystemApp && !systemApps.contains(info.packageName))) {
                continue;
            }
            AppPackageInfo app = new AppPackageInfo();
            app.setName(info.loadLabel(packageManager));
            app.setPackageName(info.packageName);
            app.setPath(info.publicSourceDir != null ? info.publicSourceDir : info.sourceDir);
            apps.add(app);
        }
        return apps;
    }
}
