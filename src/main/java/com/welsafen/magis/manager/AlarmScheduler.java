package com.welsafen.magis.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.welsafen.magis.broadcast.AlarmReceiver;
import com.welsafen.magis.broadcast.TrialSubsNotificationReceiver;
import com.welsafen.magis.data.MagisSchedule;
import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.service.PrivacySchedulingService;

/**
 * Sets the alarms of a privacy schedule: START at its beginning and END at its end, both sent to
 * AlarmReceiver with the schedule id. The alarms of a daily or weekly schedule repeat, while
 * PrivacySchedulingService moves the stored times on at each END. Also sets the trial notices of
 * the logged-in user's line.
 */
public class AlarmScheduler {

    private static final long DAY = AlarmManager.INTERVAL_DAY;
    /** Days left at which a trial notice is due, the earliest first. */
    private static final int[] NOTICE_DAYS = {7, 3, 1};

    private Context mContext;
    private MagisSchedule mSchedule;

    public AlarmScheduler() {
    }

    public AlarmScheduler(Context context, MagisSchedule schedule) {
        mContext = context;
        mSchedule = schedule;
    }

    public void setAlarmEvent() {
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        long scheduleId = mSchedule.getId();
        long interval = getRepeatInterval(mSchedule.getRepetitionType());
        setAlarm(alarmManager, mSchedule.getTimeFrom(), interval,
                PendingIntentFactory.getStartPendingIntent(mContext, scheduleId));
        setAlarm(alarmManager, mSchedule.getTimeTo(), interval,
                PendingIntentFactory.getEndPendingIntent(mContext, scheduleId));
    }

    private void setAlarm(AlarmManager alarmManager, long time, long interval, PendingIntent intent) {
        if (interval > 0) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time, interval, intent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, intent);
        }
    }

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
                Intent intent = new Intent(context, TrialSubsNotificationReceiver.class)
                        .putExtra("daysLeftForSubscribe", daysLeft)
                        .putExtra("notifiedUserId", user.getId());
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.set(AlarmManager.RTC_WAKEUP, startMillis + (user.getFreeDays() - daysLeft) * DAY, pendingIntent);
                return;
            }
        }
    }

    /**
     * One day for "every day", a week for "every week", 0 (no repetition) otherwise.
     */
    private static long getRepeatInterval(String repetitionType) {
        if ("every day".equals(repetitionType)) {
            return AlarmManager.INTERVAL_DAY;
        } else if ("every week".equals(repetitionType)) {
            return AlarmManager.INTERVAL_DAY * 7;
        }
        return 0;
    }

    /**
     * The alarm intents of a schedule. The same id always gives an equal PendingIntent, so the one
     * made here cancels the one that was set.
     */
    public static class PendingIntentFactory {

        public static PendingIntent getStartPendingIntent(Context context, long scheduleId) {
            return getPendingIntent(context, scheduleId, PrivacySchedulingService.ACTION_PRIVACY_SCHEDULE_EVENT_START);
        }

        public static PendingIntent getEndPendingIntent(Context context, long scheduleId) {
            return getPendingIntent(context, scheduleId, PrivacySchedulingService.ACTION_PRIVACY_SCHEDULE_EVENT_END);
        }

        private static PendingIntent getPendingIntent(Context context, long scheduleId, String action) {
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.setAction(action);
            intent.putExtra(PrivacySchedulingService.EXTRA_PARAM_SCHEDULE_ID, scheduleId);
            return PendingIntent.getBroadcast(context, (int) scheduleId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }
}
