/*
 * Robolectric tests of the ways a notification opens PaymentActivityWithLine. The first sets up a
 * logged-in user with free days, sends the trial broadcast with 3 days left, fires the first
 * action of the posted notice and expects the payment screen plus a cancelled notice. The second
 * sends NotificationActionsHandlerReceiver's "Subscribe" action with notification id 6 and then
 * two other action and id pairs that must start nothing. send broadcasts and idles the main
 * looper, and assertPaymentScreenFromNotification takes the next started activity and checks its
 * class, extra and flags.
 */
package com.welsafen.magis.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.data.repository.local.UserDatabase;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.payment.activity.PaymentActivityWithLine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationActionsHandlerReceiverTest {

    private Context context;
    private ShadowNotificationManager notifications;
    /**
     * Records started activities in order; each getNextStartedActivity call consumes one, so a
     * later null means nothing new was started.
     */
    private ShadowApplication app;

    @Before
    public void setUp() {
        context = MagisApplication.getAppContext();
        UserDatabase.getInstance(context);
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        app = shadowOf(MagisApplication.getApp());
    }

    private void send(Intent intent) {
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent assertPaymentScreenFromNotification() {
        Intent started = app.getNextStartedActivity();
        assertEquals(PaymentActivityWithLine.class.getName(), started.getComponent().getClassName());
        // The extra is the string "true", not a boolean.
        assertEquals("true", started.getStringExtra("from_notification"));
        // Started from outside an activity, so the intent needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return started;
    }

    @Test
    public void subscribeOnTheTrialNoticeOpensThePaymentScreen() throws Exception {
        MagisUser user = new MagisUser();
        user.setId(5);
        user.setFreeDays(14);
        // The trial notice needs a logged-in user, so the id is persisted and the user saved under
        // it.
        LoginManager.getmInstance().persistLoggedUserId(5);
        LoginManager.getmInstance().saveMagisUser(user);
        send(new Intent(context, TrialSubsNotificationReceiver.class).putExtra("daysLeftForSubscribe", 3));
        // The trial notice is posted under the tag "notification trial id" with id 4.
        Notification notice = notifications.getNotification("notification trial id", 4);

        // The first action's PendingIntent, the subscribe button, is fired and then delivered by
        // idling the looper.
        notice.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = assertPaymentScreenFromNotification();
        assertTrue(Robolectric.buildActivity(PaymentActivityWithLine.class, started).setup().get().findViewById(R.id.payment_number).isShown());
        // Taking the action also removes the notice.
        assertNull(notifications.getNotification("notification trial id", 4));
    }

    @Test
    public void subscribeFromNotification6OpensThePaymentScreenAndOtherActionsOrIdsDoNot() {
        send(new Intent(context, NotificationActionsHandlerReceiver.class).setAction("Subscribe").putExtra("notificationId", 6));
        assertPaymentScreenFromNotification();

        // Each of these changes the action or the id, and neither is expected to start an
        // activity.
        send(new Intent(context, NotificationActionsHandlerReceiver.class).setAction("dismiss").putExtra("notificationId", 4));
        send(new Intent(context, NotificationActionsHandlerReceiver.class).setAction("subscribe").putExtra("notificationId", 5));
        assertNull(app.getNextStartedActivity());
    }
}
