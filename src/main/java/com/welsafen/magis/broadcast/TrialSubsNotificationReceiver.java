/*
 * Shows trial subscription reminders and tracks the last one sent on the stored user. A normal
 * broadcast shows a notification for the given days left and saves that number on the user through
 * UserRepository. If that number exceeds the user's free days, it also arms an exact alarm that
 * re-sends this receiver with deleteUser set. That follow-up broadcast resets the saved value to
 * -1. Nothing runs while getPrefsUserId returns -1.
 */
package com.welsafen.magis.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.data.repository.UserRepository;
import com.welsafen.magis.data.repository.local.UserDatabase;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.utils.NotificationHelper;

import java.util.Calendar;
import java.util.Date;

public class TrialSubsNotificationReceiver extends BroadcastReceiver {

    private static final int NOTIFICATION_ID = 3;
    private Context mContext;
    private int daysLeftforSubscribe;
    private long userId;
    private boolean deleteUser;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        // Missing extras default to 0 days, user id 0 and deleteUser false, so an intent without
        // extras is handled as a reminder for 0 days.
        daysLeftforSubscribe = intent.getIntExtra("daysLeftForSubscribe", 0);
        userId = intent.getLongExtra("notifiedUserId", 0);
        deleteUser = intent.getBooleanExtra("deleteUser", false);


        if (LoginManager.getmInstance().getPrefsUserId() != -1) {
            if (!deleteUser) {

                NotificationHelper.getInstance(context).createTrialSubsNotification(context, daysLeftforSubscribe);
                //Save last notification
                MagisUser magisUser = LoginManager.getmInstance().getMagisUser();
                UserRepository magisUserRepository = UserRepository.getInstance(UserDatabase.getInstance(mContext));
                magisUser.setLasReceivedSubsNotification(daysLeftforSubscribe);
                magisUserRepository.saveUser(magisUser);

                // Example: 5 days left with 3 free days arms the alarm, while 3 with 3 does not.
                if (daysLeftforSubscribe > LoginManager.getmInstance().getMagisUser().getFreeDays()) {
                    Date date = new Date(System.currentTimeMillis());
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    // Clears the time of day, so the alarm targets midnight at the start of the
                    // current day.
                    cal.set((Calendar.HOUR_OF_DAY), 0);
                    cal.set((Calendar.MINUTE), 0);
                    cal.set((Calendar.SECOND), 0);
                    cal.set((Calendar.MILLISECOND), 0);

                    try {
                        Intent myIntent = new Intent(mContext, TrialSubsNotificationReceiver.class);
                        myIntent.putExtra("deleteUser", true);
                        myIntent.putExtra("notifiedUserId", LoginManager.getmInstance().getMagisUser().getId());
                        // Request code 0 with FLAG_CANCEL_CURRENT cancels an earlier matching
                        // pending broadcast created here before the new one is made, so the new
                        // alarm replaces the old one.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,
                                0, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                //Save last notification
                MagisUser magisUser = LoginManager.getmInstance().getMagisUser();
                UserRepository magisUserRepository = UserRepository.getInstance(UserDatabase.getInstance(mContext));
                magisUser.setLasReceivedSubsNotification(-1);
                magisUserRepository.saveUser(magisUser);
            }
        }
    }
}
