package com.welsafen.magis.user;

import java.io.Serializable;

/**
 * Progress of preparing the user's apps, sent with the "progress_updates" local broadcast.
 */
public class DownloadProgress implements Serializable {

    private boolean finished;

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
