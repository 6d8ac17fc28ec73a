package com.github.lordator.playstoreapi;

/**
 * Stand-in for the Play Store client's DocV2: the store's document of one app.
 */
public class DocV2 {

    private final String mDocid;
    private final String mTitle;
    private final int mVersionCode;

    DocV2(String docid, String title, int versionCode) {
        mDocid = docid;
        mTitle = title;
        mVersionCode = versionCode;
    }

    /**
     * The app's package name.
     */
    public String getDocid() {
        return mDocid;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getVersionCode() {
        return mVersionCode;
    }
}
