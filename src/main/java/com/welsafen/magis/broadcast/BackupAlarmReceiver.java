package com.welsafen.magis.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welsafen.magis.manager.AutoBackupManager;
import com.welsafen.magis.utils.DeviceUtils;

/**
 * Each time the backup alarm fires, the boot receiver state is toggled. Then both the general and
 * the gallery automatic backup jobs are scheduled again.
 */
public class BackupAlarmReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent arg1) {
        Log.d("zz","backup alarm fired ");

        DeviceUtils.toogleBootRecieverState(context, 2);

        AutoBackupManager autoBackupManager = new AutoBackupManager();
        autoBackupManager.scheduleAutomaticBackupJob(context);
        autoBackupManager.scheduleAutomaticBackupJobForGallery(context);
    }

}
