package com.welsafen.magis.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.welsafen.magis.broadcast.BackupAlarmReceiver;
import com.welsafen.magis.service.AutoBackupJobService;
import com.welsafen.magis.utils.DeviceUtils;

/**
 * Automatic backup: an alarm a day after it is turned on reaches BackupAlarmReceiver, which
 * schedules the daily backup jobs of the user's data and of the gallery and then turns itself
 * off; the jobs repeat on their own, also after a reboot.
 */
public class AutoBackupManager {

    public static final int AUTO_BACKUP_JOB_ID = 101;
    public static final int AUTO_BACKUP_GALLERY_JOB_ID = 102;

    public void scheduleAlarmForAutoBackup(Context context) {
        DeviceUtils.toogleBootRecieverState(context, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        getAlarmManager(context).set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, getAlarmIntent(context));
    }

    public void scheduleAutomaticBackupJob(Context context) {
        scheduleJob(context, AUTO_BACKUP_JOB_ID, JobInfo.NETWORK_TYPE_ANY);
    }

    /**
     * The gallery is large, so it is sent over unmetered networks only.
     */
    public void scheduleAutomaticBackupJobForGallery(Context context) {
        scheduleJob(context, AUTO_BACKUP_GALLERY_JOB_ID, JobInfo.NETWORK_TYPE_UNMETERED);
    }

    public void cancelAutoBackup(Context context) {
        getAlarmManager(context).cancel(getAlarmIntent(context));
        DeviceUtils.toogleBootRecieverState(context, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        JobScheduler jobScheduler = getJobScheduler(context);
        jobScheduler.cancel(AUTO_BACKUP_JOB_ID);
        jobScheduler.cancel(AUTO_BACKUP_GALLERY_JOB_ID);
    }

    private void scheduleJob(Context context, int jobId, int networkType) {
        getJobScheduler(context).schedule(new JobInfo.Builder(jobId,
                new ComponentName(context, AutoBackupJobService.class))
                .setRequiredNetworkType(networkType)
                .setPeriodic(AlarmManager.INTERVAL_DAY)
                .setPersisted(true)
                .build());
    }

    private PendingIntent getAlarmIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, BackupAlarmReceiver.class), 0);
    }

    private AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private JobScheduler getJobScheduler(Context context) {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }
}
