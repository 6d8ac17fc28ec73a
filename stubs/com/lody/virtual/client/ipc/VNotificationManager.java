package com.lody.virtual.client.ipc;

import com.lody.virtual.client.core.VirtualCore;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for VirtualApp's VNotificationManager (the virtual-app engine is a host program): an
 * app's notifications are on while it is installed in the virtual space for that user, unless they
 * were turned off for it.
 */
public class VNotificationManager {

    private static final VNotificationManager sInstance = new VNotificationManager();

    public static VNotificationManager get() {
        return sInstance;
    }

    /**
     * The stand-in answers itself; there is no separate engine service.
     */
    public VNotificationManager getService() {
        return this;
    }

    private final Set<String> mDisabled = new HashSet<>();

    public synchronized boolean areNotificationsEnabledForPackage(String packageName, int userId) {
        return VirtualCore.get().isAppInstalledAsUser(userId, packageName) && !mDisabled.contains(userId + ":" + packageName);
    }

    public synchronized void setNotificationsEnabledForPackage(String packageName, boolean enable, int userId) {
        if (enable) {
            mDisabled.remove(userId + ":" + packageName);
        } else {
            mDisabled.add(userId + ":" + packageName);
        }
    }
}
