package com.welsafen.magis.user;

import java.io.Serializable;

/**
 * An app on the device that can be installed into the virtual space: its label, package and the
 * path of its APK.
 */
public class AppPackageInfo implements Serializable {

    private String name;
    private String packageName;
    private String path;

    public CharSequence getName() {
        return name;
    }

    public void setName(CharSequence name) {
        this.name = name == null ? null : name.toString();
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
