/*
 * Robolectric tests of TrialSubsNotificationReceiver driven by alarms. userWithFreeDays saves a
 * signed-up verified user with the given free days; fireNextAlarm takes the next scheduled alarm
 * from the shadow alarm manager, sends it, idles the main looper and returns the intent it
 * carried. storedNotice reads the user's stored last notice from the repository, and trialNotice
 * looks up the posted notice by tag and id. The tests cover a scheduled notice, the reset alarm
 * set when more days are left than free days, and the case with nobody logged in.
 */
package com.welsafen.magis.broadcast;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.data.repository.UserRepository;
import com.welsafen.magis.data.repository.local.UserDatabase;
import com.welsafen.magis.manager.AlarmScheduler;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.rest.BackendRule;
import com.welsafen.magis.user.UserManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrialSubsNotificationReceiverTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private Context context;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    /** A logged-in user with a line whose trial has the given free days. */
    private MagisUser userWithFreeDays(int freeDays) throws Exception {
        LoginManager.getmInstance().saveUserLoginData(backend.signUp("+491706666666"), UserManager.USER_VERIFIED_STAGE);
        MagisUser user = LoginManager.getmInstance().getMagisUser();
        user.setFreeDays(freeDays);
        // Saved back so the receiver reads the changed free days from storage.
        LoginManager.getmInstance().saveMagisUser(user);
        return user;
    }

    @Before
    public void setUp() {
        context = MagisApplication.getAppContext();
        UserDatabase.getInstance(context);
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The alarm manager delivers the next alarm. */
    private Intent fireNextAlarm() throws Exception {
        // getNextScheduledAlarm removes the alarm it returns, so a later call sees only alarms
        // scheduled afterwards.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The saved intent holds the extras the alarm carried, such as the days left.
        return shadowOf(alarm.operation).getSavedIntent();
    }

    private int storedNotice(MagisUser user) {
        return UserRepository.getInstance(UserDatabase.getInstance(context)).getUser(user.getId()).getLasReceivedSubsNotification();
    }

    private Notification trialNotice() {
        return shadowOf(notifications).getNotification("notification trial id", 4);
    }

    @Test
    public void theScheduledNoticeShowsAndStoresTheDaysLeft() throws Exception {
        MagisUser user = userWithFreeDays(14);
        new AlarmScheduler().setAlarmForSubsNotifications(context, System.currentTimeMillis());

        // With 14 free days the scheduled alarm carries 7 days left.
        assertEquals(7, fireNextAlarm().getIntExtra("daysLeftForSubscribe", 0));

        // The notice text is expected to contain the date 7 days from now, formatted as "EEE, d
        // MMM yyyy".
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DATE, 7);
        String text = trialNotice().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(text, text.contains(new SimpleDateFormat("EEE, d MMM yyyy").format(end.getTime())));
        assertEquals(7, storedNotice(user));
        // No more days left than free days: no reset follows.
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void moreDaysLeftThanFreeDaysSetsTheResetThatClearsTheStoredNotice() throws Exception {
        // 1 free day against 3 days left is the case that schedules the reset alarm.
        MagisUser user = userWithFreeDays(1);
        context.sendBroadcast(new Intent(context, TrialSubsNotificationReceiver.class).putExtra("daysLeftForSubscribe", 3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, storedNotice(user));

        // The reset is the only alarm scheduled after the notice.
        Intent reset = fireNextAlarm();

        assertTrue(reset.getBooleanExtra("deleteUser", false));
        assertEquals(user.getId(), reset.getLongExtra("notifiedUserId", 0));
        // After the reset, the stored notice falls from 3 to -1.
        assertEquals(-1, storedNotice(user));
    }

    @Test
    public void nothingShowsWithNobodyLoggedIn() {
        context.sendBroadcast(new Intent(context, TrialSubsNotificationReceiver.class).putExtra("daysLeftForSubscribe", 3));
        shadowOf(Looper.getMainLooper()).idle();

        // Without a logged-in user, the broadcast posts no notice.
        assertNull(trialNotice());
    }
}
