package com.welsafen.magis.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.payment.activity.PaymentActivityWithLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrialPeriodNotificationServiceTest {

    @Test
    public void theThreeAndOneDayNoticesOpenThePaymentScreenWhenTapped() throws Exception {
        Context context = MagisApplication.getAppContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int[][] daysAndTitles = {{3, R.string.trial_title_3}, {1, R.string.trial_title_1}};
        for (int[] dayAndTitle : daysAndTitles) {
            Intent intent = new Intent(context, TrialPeriodNotificationService.class).putExtra("trial", dayAndTitle[0]);
            Robolectric.buildIntentService(TrialPeriodNotificationService.class, intent).create().handleIntent();

            Notification notice = shadowOf(manager).getNotification("notification trial id", 3);
            Calendar end = Calendar.getInstance();
            end.add(Calendar.DATE, dayAndTitle[0]);
            assertEquals(context.getString(dayAndTitle[1]), notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertTrue(notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
                    .contains(new SimpleDateFormat("EEE, d MMM yyyy").format(end.getTime())));

            notice.contentIntent.send();
            assertEquals(PaymentActivityWithLine.class.getName(),
                    shadowOf(MagisApplication.getApp()).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
