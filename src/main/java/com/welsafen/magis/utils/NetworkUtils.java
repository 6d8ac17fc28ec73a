/*
 * Reads the active network from ConnectivityManager to tell whether the device is online and
 * whether it is on Wi-Fi. It also walks exception chains for errors raised by an absent or broken
 * connection. The status method checks for a connection first, so the Wi-Fi test only runs on a
 * connected network.
 */
package com.welsafen.magis.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Connectivity checks on the active network.
 */
public class NetworkUtils {

    /**
     * These are the codes that getConnectivityStatusString returns.
     */
    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager yields null, which both checks read as not connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isOnline(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWiFiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * TYPE_NOT_CONNECTED (0) when offline, else TYPE_WIFI or TYPE_MOBILE.
     */
    public static int getConnectivityStatusString(Context context) {
        if (!isOnline(context)) {
            return TYPE_NOT_CONNECTED;
        }
        // Any connected type other than Wi-Fi, such as Ethernet, is reported as TYPE_MOBILE.
        return isWiFiConnected(context) ? TYPE_WIFI : TYPE_MOBILE;
    }

    /**
     * True when the error, or one of its causes, is one a missing or broken connection throws.
     */
    public static boolean noNetwork(Throwable error) {
        if (error == null) {
            return false;
        }
        if (error instanceof UnknownHostException || error instanceof ConnectException
                || error instanceof SocketTimeoutException) {
            return true;
        }
        // Recurses down the cause chain. For example, a ConnectException wrapped in an IOException
        // returns true at the second step, and a null cause at the end returns false.
        return noNetwork(error.getCause());
    }
}
