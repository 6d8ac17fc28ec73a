/*
 * Routes alarm broadcasts to PrivacySchedulingService, passing on the schedule id carried in the
 * intent. The START action triggers the event-beginning handling and the END action triggers the
 * event-end handling. Any other action, or a null intent, is ignored.
 */
package com.welsafen.magis.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welsafen.magis.service.PrivacySchedulingService;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("zz", " onRecieve alarm");
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.welsafen.magis.datingphone.service.action.START".equals(action)) {
                // If the schedule id extra is missing, the service receives -1.
                long id = intent.getLongExtra("com.welsafen.magis.datingphone.service.extra.SCHEDULE_ID", -1);
                Log.d("zz", " onRecieve alarm start");
                PrivacySchedulingService.startActionEventBeginning(context, id);
            } else if ("com.welsafen.magis.datingphone.service.action.END".equals(action)) {
                long id = intent.getLongExtra("com.welsafen.magis.datingphone.service.extra.SCHEDULE_ID", -1);
                Log.d("zz", " onRecieve alarm end");
                PrivacySchedulingService.startActionEventEnd(context, id);
            }
        }
    }

}
