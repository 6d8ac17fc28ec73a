package com.welsafen.magis.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.welsafen.magis.broadcast.AlarmReceiver;
import com.welsafen.magis.data.MagisSchedule;
import com.welsafen.magis.service.PrivacySchedulingService;

/**
 * Sets the alarms of a privacy schedule: START at its beginning and END at its end, both sent to
 * AlarmReceiver with the schedule id. The alarms of a daily or weekly schedule repeat, while
 * PrivacySchedulingService moves the stored times on at each END.
 */
public class AlarmScheduler {

    private Context mContext;
    private MagisSchedule mSchedule;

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
