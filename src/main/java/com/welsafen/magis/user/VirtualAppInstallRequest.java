package com.welsafen.magis.user;

import java.io.Serializable;

/**
 * A request to install one app into the virtual space, handed between screens as an Intent extra.
 */
public class VirtualAppInstallRequest implements Serializable {

    private final AppPackageInfo appPackageInfo;

    public VirtualAppInstallRequest(AppPackageInfo appPackageInfo) {
        this.appPackageInfo = appPackageInfo;
    }

    public AppPackageInfo getAppPackageInfo() {
        return appPackageInfo;
    }
}
