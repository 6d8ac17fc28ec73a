package com.lody.virtual.client.ipc;

import com.lody.virtual.client.core.VirtualCore;

/**
 * Stand-in for VirtualApp's VNotificationManager (the virtual-app engine is a host program): an
 * app's notifications are on while it is installed in the virtual space for that user.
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

    public boolean areNotificationsEnabledForPackage(String packageName, int userId) {
        return VirtualCore.get().isAppInstalledAsUser(userId, packageName);
    }
}
