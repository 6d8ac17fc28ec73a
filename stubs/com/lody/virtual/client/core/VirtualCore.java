package com.lody.virtual.client.core;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lody.virtual.remote.InstallResult;
import com.lody.virtual.remote.InstalledAppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for VirtualApp's VirtualCore (the virtual-app engine, a host program that runs apps in
 * a virtual space). It keeps the set of apps installed into the virtual space, by package name
 * with the APK path each came from, in the app's preferences; the space has the one user 0.
 */
public final class VirtualCore {

    private static final VirtualCore sCore = new VirtualCore();

    public static VirtualCore get() {
        return sCore;
    }

    /**
     * True: the stand-in engine runs in this process.
     */
    public boolean isEngineLaunched() {
        return true;
    }

    public void waitForEngine() {
    }

    public Context getContext() {
        return ActivityThread.currentApplication();
    }

    /**
     * Installs the app of this APK into the virtual space: an APK file, or the APK of an app
     * installed on the device.
     */
    public synchronized InstallResult installPackage(String apkPath, int flags) {
        InstallResult result = new InstallResult();
        PackageManager pm = getContext().getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, 0);
        if (archive != null) {
            result.packageName = archive.packageName;
        } else {
            for (ApplicationInfo info : pm.getInstalledApplications(0)) {
                if (apkPath.equals(info.sourceDir) || apkPath.equals(info.publicSourceDir)) {
                    result.packageName = info.packageName;
                }
            }
        }
        if (result.packageName == null) {
            result.error = "No package found in " + apkPath;
            return result;
        }
        result.isUpdate = installed().contains(result.packageName);
        installed().edit().putString(result.packageName, apkPath).commit();
        result.isSuccess = true;
        return result;
    }

    public synchronized boolean isAppInstalled(String packageName) {
        return installed().contains(packageName);
    }

    public boolean isAppInstalledAsUser(int userId, String packageName) {
        return userId == 0 && isAppInstalled(packageName);
    }

    public synchronized List<InstalledAppInfo> getInstalledApps(int flags) {
        List<InstalledAppInfo> apps = new ArrayList<>();
        for (Map.Entry<String, ?> entry : installed().getAll().entrySet()) {
            apps.add(new InstalledAppInfo(entry.getKey(), (String) entry.getValue()));
        }
        return apps;
    }

    public synchronized boolean uninstallPackage(String packageName) {
        if (!isAppInstalled(packageName)) {
            return false;
        }
        installed().edit().remove(packageName).commit();
        return true;
    }

    public boolean uninstallPackageAsUser(String packageName, int userId) {
        return userId == 0 && uninstallPackage(packageName);
    }

    /**
     * The intent that starts the installed app's launcher activity, or null.
     */
    public Intent getLaunchIntent(String packageName, int userId) {
        if (!isAppInstalledAsUser(userId, packageName)) {
            return null;
        }
        return getContext().getPackageManager().getLaunchIntentForPackage(packageName);
    }

    private SharedPreferences installed() {
        return getContext().getSharedPreferences("virtual_space", Context.MODE_PRIVATE);
    }
}
