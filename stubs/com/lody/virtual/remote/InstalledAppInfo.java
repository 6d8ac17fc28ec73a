package com.lody.virtual.remote;

/**
 * Stand-in for VirtualApp's InstalledAppInfo (the virtual-app engine is a host program): an app
 * installed into the virtual space and the APK it came from.
 */
public class InstalledAppInfo {

    public final String packageName;
    public final String apkPath;

    public InstalledAppInfo(String packageName, String apkPath) {
        this.packageName = packageName;
        this.apkPath = apkPath;
    }
}
