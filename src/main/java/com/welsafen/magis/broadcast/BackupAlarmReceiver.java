/*
 * When the backup alarm fires, passes the disabled component state to
 * DeviceUtils.toogleBootRecieverState. It then has a new AutoBackupManager schedule both the
 * automatic backup job and the gallery backup job.
 */
package com.welsafen.magis.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.welsafen.magis.manager.AutoBackupManager;
import com.welsafen.magis.utils.DeviceUtils;

public class BackupAlarmReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("zz","backup alarm fired ");

        DeviceUtils.toogleBootRecieverState(context, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);

        AutoBackupManager autoBackupManager = new AutoBackupManager();
        autoBackupManager.scheduleAutomaticBackupJob(context);
        autoBackupManager.scheduleAutomaticBackupJobForGallery(context);
    }

}
