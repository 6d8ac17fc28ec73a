package com.github.lordator.playstoreapi;

/**
 * Stand-in for the Play Store client's AndroidAppDeliveryData (the purchase reply): where the
 * bought app's APK is downloaded from.
 */
public class AndroidAppDeliveryData {

    private final String mDownloadUrl;

    AndroidAppDeliveryData(String downloadUrl) {
        mDownloadUrl = downloadUrl;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }
}
