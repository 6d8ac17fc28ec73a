package com.welsafen.magis.data;

/**
 * An app waiting in the download queue: what to fetch, its state in the queue and, once
 * downloaded, where the file lies. It lives in memory only.
 */
public class AppDownloadItem {

    private final String name;
    private final String appPkgName;
    private final String iconUrl;
    private final String link;
    private int status;
    private String downloadPath;

    public AppDownloadItem(String name, String appPkgName, String iconUrl, String link, int status) {
        this.name = name;
        this.appPkgName = appPkgName;
        this.iconUrl = iconUrl;
        this.link = link;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public String getAppPkgName() {
        return appPkgName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getLink() {
        return link;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }
}
