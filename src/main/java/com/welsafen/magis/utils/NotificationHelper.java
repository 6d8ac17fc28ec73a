/*
 * Keeps one process-wide wrapper around NotificationManager, which on Android 8.0 and later first
 * registers the single channel that every notification uses. Each create method builds its
 * notification through the shared builder helper and posts it under a fixed tag and id, so posting
 * the same kind again replaces the one shown. Schedule notices are the exception: they take their
 * id from the schedule. The two call notifications share notifyCall, which wraps the screen's
 * intent in a PendingIntent and marks the notification ongoing.
 */
package com.welsafen.magis.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.welsafen.magis.broadcast.NotificationActionsHandlerReceiver;
import com.welsafen.magis.data.MagisSchedule;
import com.welsafen.magis.datingphone.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Posts and cancels the app's notifications. Each kind has its own tag and id, which callers
 * pass to cancelNotification.
 */
public class NotificationHelper {

    /**
     * Tags keep id spaces apart. The same id under two tags gives two notifications, and a cancel
     * must match both tag and id.
     */
    public static final String CHANNEL_ID = "magis_channel";
    public static final String TAG_CALLS = "notification calls id";
    /**
     * These ids also serve as PendingIntent request codes, which keeps the two call screens'
     * pending intents distinct.
     */
    public static final int ID_OUTGOING_CALL = 0;
    public static final int ID_INCOMING_CALL = 1;
    public static final String TAG_TRIAL = "notification trial id";
    public static final int ID_TRIAL_PERIOD = 3;
    public static final int ID_TRIAL_SUBS = 4;
    public static final String TAG_TASK = "notification restore id";
    public static final int ID_TASK = 7;
    public static final String TAG_SCHEDULE = "notification schedule id";

    private static NotificationHelper mInstance;
    private NotificationManager mNotificationManager;

    private NotificationHelper(Context context) {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists leaves that channel's importance
            // unchanged.
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public static synchronized NotificationHelper getInstance(Context context) {
        if (mInstance == null) {
            // The application context is passed so that the singleton holds no activity.
            mInstance = new NotificationHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    public void cancelNotification(String tag, int id) {
        mNotificationManager.cancel(tag, id);
    }

    /**
     * An ongoing notification of a ringing call; a tap brings the incoming call screen back.
     */
    public void createIncomingCallNotification(Context context, String name, String number, String accountId, int callId) {
        // The screen is named by a class string, so renaming that activity is not caught at
        // compile time.
        Intent intent = new Intent().setClassName(context, "com.welsafen.magis.voice.IncomingCallActivity")
                .setAction("incoming_call_in_progress")
                .putExtra("display_name", name)
                .putExtra("display_number", number)
                .putExtra("display_mAccountID", accountId)
                .putExtra("display_mCallID", callId);
        notifyCall(context, ID_INCOMING_CALL, android.R.drawable.sym_call_incoming, name, number, intent);
    }

    /**
     * An ongoing notification of a call being dialed; a tap brings the outgoing call screen back.
     */
    public void createDialingNotification(Context context, String name, String number, int callId) {
        Intent intent = new Intent().setClassName(context, "com.welsafen.magis.voice.OutgoingCallActivity")
                .setAction("outgoing_call_in_progress")
                .putExtra("name", name)
                .putExtra("phone", number)
                .putExtra("callId", callId);
        notifyCall(context, ID_OUTGOING_CALL, android.R.drawable.sym_call_outgoing, name, number, intent);
    }

    private void notifyCall(Context context, int id, int icon, String name, String number, Intent intent) {
        // NEW_TASK allows the start from a non-activity context. SINGLE_TOP delivers the intent to
        // a call screen already on top instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the same
        // request code, so the latest call's data is delivered.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The title falls back to the number when the name is null or empty. For example, name ""
        // and number "555" shows "555" on both lines.
        NotificationCompat.Builder builder = builder(context, icon, name != null && !name.isEmpty() ? name : number, number)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setOngoing(true)
                .setContentIntent(pendingIntent);
        mNotificationManager.notify(TAG_CALLS, id, builder.build());
    }

    /**
     * A notification of a long task, with an endless progress bar and not dismissable while
     * showProgress is true.
     */
    public void createTaskNotification(Context context, String title, String text, boolean showProgress) {
        NotificationCompat.Builder builder = builder(context, android.R.drawable.stat_notify_sync, title, text)
                .setOngoing(showProgress)
                .setProgress(0, 0, showProgress);
        mNotificationManager.notify(TAG_TASK, ID_TASK, builder.build());
    }

    public void createTrialPeriodNotification(Context context, String title, String text, PendingIntent pendingIntent) {
        NotificationCompat.Builder builder = builder(context, android.R.drawable.ic_dialog_info, title, text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // Shares TAG_TRIAL with the subscription notice but uses its own id, so both can show at
        // once.
        mNotificationManager.notify(TAG_TRIAL, ID_TRIAL_PERIOD, builder.build());
    }

    /**
     * Tells how many days of the trial are left, with a Subscribe action that opens the payment
     * screen through NotificationActionsHandlerReceiver.
     */
    public void createTrialSubsNotification(Context context, int daysLeft) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, daysLeft);
        // The trial end is today plus daysLeft, in the default locale and time zone. For example,
        // daysLeft 3 on a Monday yields Thursday's date.
        String date = new SimpleDateFormat("EEE, d MMM yyyy").format(calendar.getTime());
        // A value of one day or less, including zero or a negative value, picks the one-day title.
        String title = context.getString(daysLeft <= 1 ? R.string.trial_title_1 : R.string.trial_title_3);
        String text = context.getString(R.string.trial_description_3) + date + context.getString(R.string.trial_description_3_1);
        Intent subscribe = new Intent(context, NotificationActionsHandlerReceiver.class).setAction("subscribe")
                .putExtra("notificationId", ID_TRIAL_SUBS);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ID_TRIAL_SUBS, subscribe, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = builder(context, android.R.drawable.ic_dialog_info, title, text)
                .addAction(0, context.getString(R.string.notification_subscribe), pendingIntent);
        mNotificationManager.notify(TAG_TRIAL, ID_TRIAL_SUBS, builder.build());
    }

    /**
     * Tells that a privacy schedule started or ended; one notification per schedule, a tap opens
     * the app.
     */
    public void createScheduleActiveNotification(Context context, String title, String content, MagisSchedule schedule) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // A schedule without an id uses 0. The id serves as both the notification id and the
        // request code, so each schedule replaces only its own notice, and intValue keeps only the
        // low 32 bits of a larger id.
        int id = schedule.getId() == null ? 0 : schedule.getId().intValue();
        NotificationCompat.Builder builder = builder(context, android.R.drawable.ic_lock_lock, title, content)
                .setAutoCancel(true);
        // Without a launch intent, the notice is posted with no tap action.
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, id, launch, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        mNotificationManager.notify(TAG_SCHEDULE, id, builder.build());
    }

    private NotificationCompat.Builder builder(Context context, int icon, String title, String text) {
        // Below Android 8.0 the channel id is ignored, because no channel exists there.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text);
    }
}
