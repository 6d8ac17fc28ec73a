package com.welsafen.magis.data;

/**
 * Link of the home screen wallpaper the server chose for the user.
 */
public class UserWallpaper {

    private Long id;
    private String defaultWallpaper;

    public UserWallpaper() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDefaultWallpaper() {
        return defaultWallpaper;
    }

    public void setDefaultWallpaper(String defaultWallpaper) {
        this.defaultWallpaper = defaultWallpaper;
    }
}
