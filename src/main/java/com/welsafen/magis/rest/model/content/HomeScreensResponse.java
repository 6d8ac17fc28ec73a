package com.welsafen.magis.rest.model.content;

import java.util.List;

/**
 * The apps and links the server puts on the user's home screen.
 */
public class HomeScreensResponse {

    private boolean success;
    private List<DownloadLinkItem> homeScreens;

    public boolean isSuccess() {
        return success;
    }

    public List<DownloadLinkItem> getHomeScreens() {
        return homeScreens;
    }
}
