package com.welsafen.magis.user;

import android.content.Intent;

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

    /**
     * Whether a "progress_updates" broadcast says that the preparing has finished.
     */
    public static boolean finishedIn(Intent intent) {
        DownloadProgress progress = (DownloadProgress) intent.getSerializableExtra("download progress");
        return progress != null && progress.isFinished();
    }
}
