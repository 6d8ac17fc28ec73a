package com.welsafen.magis.rest.model.entity;

/**
 * The server's answer to asking for the wallpapers of a group.
 */
public class WallpaperResponse {

    private WallpaperResult wallpaperResult;

    public WallpaperResult getWallpaperResult() {
        return wallpaperResult;
    }

    /** The default wallpaper and whether the user may change it. */
    public static class WallpaperResult {

        private String defaultWallpaper;
        private boolean allowedWallpaperChange;

        public String getDefaultWallpaper() {
            return defaultWallpaper;
        }

        public boolean getAllowedWallpaperChange() {
            return allowedWallpaperChange;
        }
    }
}
