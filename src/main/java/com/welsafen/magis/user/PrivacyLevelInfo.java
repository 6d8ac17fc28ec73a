package com.welsafen.magis.user;

/**
 * One row of the privacy level list: the level's name, what it does to the icon, the PIN and
 * the notifications, its image and whether it is the active level.
 */
public class PrivacyLevelInfo {

    private String mName;
    private String mDisableInfo;
    private String mPinInfo;
    private String mNotifiationInfo;
    private int mImage;
    private boolean mActive;

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmDisableInfo() {
        return mDisableInfo;
    }

    public void setmDisableInfo(String mDisableInfo) {
        this.mDisableInfo = mDisableInfo;
    }

    public String getmPinInfo() {
        return mPinInfo;
    }

    public void setmPinInfo(String mPinInfo) {
        this.mPinInfo = mPinInfo;
    }

    public String getmNotifiationInfo() {
        return mNotifiationInfo;
    }

    public void setmNotifiationInfo(String mNotifiationInfo) {
        this.mNotifiationInfo = mNotifiationInfo;
    }

    public int getmImage() {
        return mImage;
    }

    public void setmImage(int mImage) {
        this.mImage = mImage;
    }

    public boolean ismActive() {
        return mActive;
    }

    public void setmActive(boolean mActive) {
        this.mActive = mActive;
    }
}
