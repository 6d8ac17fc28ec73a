package com.github.lordator.playstoreapi;

/**
 * Stand-in for the Play Store client's delivery data (the purchase reply, named k in the client):
 * where the bought app's APK is downloaded from.
 */
public class k {

    private final String mDownloadUrl;

    k(String downloadUrl) {
        mDownloadUrl = downloadUrl;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }
}
