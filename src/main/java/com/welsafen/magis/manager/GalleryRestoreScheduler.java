/*
 * Queues a one-shot job that runs RestoreGalleryJobService once any network is up; it is neither
 * periodic nor persisted across a reboot.
 */
package com.welsafen.magis.manager;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.welsafen.magis.service.RestoreGalleryJobService;

/**
 * Schedules the download of the gallery backup, which runs once a network is there.
 */
public class GalleryRestoreScheduler {

    /**
     * Kept apart from the backup ids 101 and 102, because scheduling an id already in use replaces
     * that job.
     */
    public static final int GALLERY_RESTORE_JOB_ID = 103;

    public void scheduleGalleryRestore(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(new JobInfo.Builder(GALLERY_RESTORE_JOB_ID,
                new ComponentName(context, RestoreGalleryJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build());
    }
}
