/*
 * Checks the trial-period reminders that the notification service posts three days and one day
 * before the trial ends. For each day count, the test runs the intent service once, reads the
 * notification it posted, and compares the title and the end date in the text. It then fires the
 * notification's content intent and opens the payment screen it starts, to check that the screen
 * shows the user's own line. Both rounds read the same notification tag and id, so each round sees
 * the notice it just posted.
 */
package com.welsafen.magis.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.data.repository.local.UserDatabase;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.payment.activity.PaymentActivityWithLine;
import com.welsafen.magis.rest.BackendRule;

import org.junit.Rule;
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

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void theThreeAndOneDayNoticesOpenThePaymentScreenForTheUsersLineWhenTapped() throws Exception {
        Context context = MagisApplication.getAppContext();
        // The user database is opened before the fixture stores the signed-in user with the
        // fixture line.
        UserDatabase.getInstance(context);
        CallFixtures.userWithLine(backend, "+491706666666", CallFixtures.MY_LINE, true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each pair is a day count and the title resource its notice must carry, for example 3
        // with trial_title_3.
        int[][] daysAndTitles = {{3, R.string.trial_title_3}, {1, R.string.trial_title_1}};
        for (int[] dayAndTitle : daysAndTitles) {
            Intent intent = new Intent(context, TrialPeriodNotificationService.class).putExtra("trial", dayAndTitle[0]);
            // handleIntent runs the intent service's work synchronously, so the notification
            // exists once this line returns.
            Robolectric.buildIntentService(TrialPeriodNotificationService.class, intent).create().handleIntent();

            Notification notice = shadowOf(manager).getNotification("notification trial id", 3);
            // The expected end date is today plus the day count. On the first round that is three
            // days from now, which must appear in the notice text in the "EEE, d MMM yyyy" form.
            Calendar end = Calendar.getInstance();
            end.add(Calendar.DATE, dayAndTitle[0]);
            assertEquals(context.getString(dayAndTitle[1]), notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertTrue(notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
                    .contains(new SimpleDateFormat("EEE, d MMM yyyy").format(end.getTime())));

            // Sending the PendingIntent makes Robolectric record the started activity on the
            // application shadow, which is read back on the next line.
            notice.contentIntent.send();
            Intent payment = shadowOf(MagisApplication.getApp()).getNextStartedActivity();
            assertEquals(PaymentActivityWithLine.class.getName(), payment.getComponent().getClassName());
            // The payment screen is built from the exact intent the notice started, so its number
            // field reflects whatever extras the service packed in.
            TextView number = Robolectric.buildActivity(PaymentActivityWithLine.class, payment).setup().get()
                    .findViewById(R.id.payment_number);
            assertEquals(CallFixtures.MY_LINE, number.getText().toString());
        }
    }
}
