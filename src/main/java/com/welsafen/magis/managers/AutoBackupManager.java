package com.welsafen.magis.managers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Schedules the automatic backups: a daily alarm to BackupAlarmReceiver, which schedules the
 * backup jobs.
 */
public class AutoBackupManager {

    private static final String BACKUP_ALARM_RECEIVER = "com.welsafen.magis.broadcast.BackupAlarmReceiver";

    public void scheduleAlarmForAutoBackup(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent().setClassName(context, BACKUP_ALARM_RECEIVER);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
