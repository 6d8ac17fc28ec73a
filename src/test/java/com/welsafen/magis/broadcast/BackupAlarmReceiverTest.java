/*
 * Robolectric test that schedules the automatic-backup alarm through AutoBackupManager, fires the
 * alarm's PendingIntent itself and expects BackupAlarmReceiver to schedule both backup jobs on
 * AutoBackupJobService. The receiver component is checked before and after: scheduling enables it,
 * and handling the alarm is expected to disable it again. Idling the main looper after sending the
 * alarm lets the broadcast run before the job scheduler is inspected.
 */
package com.welsafen.magis.broadcast;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.manager.AutoBackupManager;
import com.welsafen.magis.service.AutoBackupJobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackupAlarmReceiverTest {

    private final Context context = MagisApplication.getAppContext();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    private final JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    /**
     * The component whose enabled state is compared before and after the alarm.
     */
    private final ComponentName receiver = new ComponentName(context, BackupAlarmReceiver.class);

    @Test
    public void theBackupAlarmSchedulesBothBackupJobs() throws Exception {
        // Scheduling both enables the receiver and records an alarm in the shadow alarm manager.
        new AutoBackupManager().scheduleAlarmForAutoBackup(context);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                context.getPackageManager().getComponentEnabledSetting(receiver));

        // The test fires the alarm's operation directly instead of waiting for the alarm time to
        // pass.
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly two pending jobs: the regular backup and the gallery backup, and nothing else.
        assertEquals(2, jobs.getAllPendingJobs().size());
        for (int id : new int[]{AutoBackupManager.AUTO_BACKUP_JOB_ID, AutoBackupManager.AUTO_BACKUP_GALLERY_JOB_ID}) {
            JobInfo job = jobs.getPendingJob(id);
            assertEquals(AutoBackupJobService.class.getName(), job.getService().getClassName());
            assertTrue(job.isPeriodic());
        }
        // The jobs repeat on their own; the receiver is off until automatic backup is turned on again.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                context.getPackageManager().getComponentEnabledSetting(receiver));
    }
}
