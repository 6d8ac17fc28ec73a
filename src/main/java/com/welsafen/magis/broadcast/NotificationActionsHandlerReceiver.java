/*
 * Handles taps on notification actions for notification ids 4 or 6. A "subscribe" action opens
 * PaymentActivityWithLine marked as coming from a notification. In either case, the "notification
 * trial id" notification with id 4 is cancelled.
 */
package com.welsafen.magis.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welsafen.magis.payment.activity.PaymentActivityWithLine;
import com.welsafen.magis.utils.NotificationHelper;

public class NotificationActionsHandlerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Without the extra the id is 0, which matches neither id, so nothing happens.
        int notifId = intent.getIntExtra("notificationId", 0);


        if (notifId == 4 || notifId == 6) {
            if (intent.getAction().equalsIgnoreCase("subscribe")) {
                Intent paymentIntent = new Intent(context, PaymentActivityWithLine.class);
                paymentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                paymentIntent.putExtra("from_notification", "true");
                context.startActivity(paymentIntent);
            }
            NotificationHelper.getInstance(context).cancelNotification("notification trial id", 4);
        }
    }

}
