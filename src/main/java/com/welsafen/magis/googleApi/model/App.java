package com.welsafen.magis.googleApi.model;

/**
 * An app as the Play Store lists it.
 */
public class App {

    private String packageName;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
