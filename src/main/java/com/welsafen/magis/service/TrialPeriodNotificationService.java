/*
 * Posts a reminder that the free trial ends in three days or in one day. The end date is computed
 * from today, and tapping the notification opens the payment screen.
 */
package com.welsafen.magis.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.payment.activity.PaymentActivityWithLine;
import com.welsafen.magis.utils.NotificationHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TrialPeriodNotificationService extends IntentService {

    private final static int NOTIFICATION_ID = 3;

    public TrialPeriodNotificationService() {
        super(TrialPeriodNotificationService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        String notificationTitle;
        String notificationText;
        // Only the value 3 selects the three-day text. Any other value, including the default 0
        // for a missing extra, gets the one-day text.
        int trialDays = intent.getIntExtra("trial", 0);
        // The pattern gives an abbreviated weekday, day of month, abbreviated month and four-digit
        // year, in the device's default locale.
        DateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy");
        Calendar calendar = Calendar.getInstance();
        if (trialDays == 3) {
            notificationTitle = getResources().getString(R.string.trial_title_3);
            calendar.add(Calendar.DAY_OF_MONTH, 3);
            String date = dateFormat.format(calendar.getTime());
            // The message is a string-resource prefix, then the computed end date, then a
            // string-resource suffix.
            notificationText = getResources().getString(R.string.trial_description_3) + date + getResources().getString(R.string.trial_description_3_1);
        } else {
            notificationTitle = getResources().getString(R.string.trial_title_1);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            String date = dateFormat.format(calendar.getTime());
            notificationText = getResources().getString(R.string.trial_description_1) + date + getResources().getString(R.string.trial_description_1_1);
        }
        // Request code 2 with FLAG_UPDATE_CURRENT means a later reminder updates the same pending
        // intent instead of creating a second one.
        PendingIntent pendingIntent = PendingIntent.getActivity(TrialPeriodNotificationService.this, 2,
                new Intent(TrialPeriodNotificationService.this, PaymentActivityWithLine.class), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationHelper.getInstance(this).createTrialPeriodNotification(TrialPeriodNotificationService.this, notificationTitle, notificationText, pendingIntent);
    }
}
