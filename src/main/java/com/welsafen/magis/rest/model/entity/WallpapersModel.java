package com.welsafen.magis.rest.model.entity;

/**
 * The wallpapers of the user's group: the default one and whether the user may change it.
 */
public class WallpapersModel {

    private String defaultWallpaper;
    private boolean allowedWallpaperChange;

    public String getDefaultWallpaper() {
        return defaultWallpaper;
    }

    public void setDefaultWallpaper(String defaultWallpaper) {
        this.defaultWallpaper = defaultWallpaper;
    }

    public boolean getAllowedWallpaperChange() {
        return allowedWallpaperChange;
    }
}
