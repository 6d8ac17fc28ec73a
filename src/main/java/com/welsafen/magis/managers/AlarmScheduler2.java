package com.welsafen.magis.managers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.welsafen.magis.data.MagisUser;

/**
 * Schedules the trial notices of the logged-in user's line.
 */
public class AlarmScheduler2 {

    private static final long DAY = AlarmManager.INTERVAL_DAY;
    /** Days left at which a notice is due, the earliest first. */
    private static final int[] NOTICE_DAYS = {7, 3, 1};

    /**
     * Sets the first notice that falls inside the trial that began at startMillis: the trial
     * notification receiver gets the days left (request code 0, which logout cancels).
     */
    public void setAlarmForSubsNotifications(Context context, long startMillis) {
        MagisUser user = LoginManager.getmInstance().getMagisUser();
        if (user == null) {
            return;
        }
        for (int daysLeft : NOTICE_DAYS) {
            if (daysLeft < user.getFreeDays()) {
                Intent intent = new Intent().setClassName(context, "com.welsafen.magis.broadcast.TrialSubsNotificationReceiver")
                        .putExtra("daysLeftForSubscribe", daysLeft)
                        .putExtra("notifiedUserId", user.getId());
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.set(AlarmManager.RTC_WAKEUP, startMillis + (user.getFreeDays() - daysLeft) * DAY, pendingIntent);
                return;
            }
        }
    }
}
