/*
 * Drives the backup screen through three controls. The switch stores the auto-backup choice and
 * has AutoBackupManager schedule or cancel the alarm. The backup button runs the data step and
 * then the gallery step off the main thread. The restore button downloads the stored backup text
 * and hands it to RestoreService. Both buttons check the network first. The restore bar and the
 * restore button's enabled state go through showRestoreProgress: it is set from
 * RestoreService.isServiceRunning when the screen opens, and cleared by a local broadcast
 * reporting the end or when the download yields nothing.
 */
package com.welsafen.magis.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.manager.AutoBackupManager;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.rest.api.model.BackupFile;
import com.welsafen.magis.rest.api.model.BackupFilesResponse;
import com.welsafen.magis.service.AutoBackupJobService;
import com.welsafen.magis.service.RestoreService;
import com.welsafen.magis.user.DownloadProgress;
import com.welsafen.magis.utils.NetworkUtils;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Response;

/**
 * Backup and restore, opened from the profile by a user with a password: automatic backup on or
 * off (the "key_auto_backup" preference that login and sign-out read), a backup now, and a
 * restore of the backup on the server through RestoreService, shown until it has finished.
 */
public class BackupAndRestoreActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Public so the same key is shared outside this screen; when it was never written, the switch
     * here reads it as false.
     */
    public static final String KEY_AUTO_BACKUP = "key_auto_backup";
    private static final String TAG = "BackupAndRestore";

    private View mBackupButton;
    private View mRestoreButton;
    private View mRestoreProgress;

    /**
     * Receives both actions registered in onCreate; a progress update changes nothing here unless
     * DownloadProgress.finishedIn reports an end.
     */
    private final BroadcastReceiver mProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A restore that queued store apps ends with prepare_finished once they are done.
            if (DownloadProgress.finishedIn(intent) || PreparingHomeActivity.ACTION_PREPARE_FINISHED.equals(intent.getAction())) {
                // Either signal ends the restoring state: the bar hides and the restore button can
                // be tapped again.
                showRestoreProgress(false);
                Toast.makeText(context, R.string.restore_finished, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_and_restore);
        setActionBarTitle(getString(R.string.title_activity_backup));
        mBackupButton = findViewById(R.id.btn_backup);
        mRestoreButton = findViewById(R.id.btn_restore);
        mRestoreProgress = findViewById(R.id.pb_restore);
        mBackupButton.setOnClickListener(this);
        mRestoreButton.setOnClickListener(this);

        SwitchCompat autoBackup = findViewById(R.id.switch_auto_backup);
        // The switch mirrors the stored value before the listener is attached, so restoring its
        // state here does not reschedule or cancel anything.
        autoBackup.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean(KEY_AUTO_BACKUP, false));
        autoBackup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setAutoBackup(isChecked);
            }
        });

        // Reads the service's static flag, so reopening the screen while a restore runs shows the
        // bar and keeps the restore button disabled.
        showRestoreProgress(RestoreService.isServiceRunning);
        IntentFilter filter = new IntentFilter(PreparingHomeActivity.ACTION_PROGRESS_UPDATES);
        filter.addAction(PreparingHomeActivity.ACTION_PREPARE_FINISHED);
        // Registered only after the views are found, because the receiver calls
        // showRestoreProgress on them.
        LocalBroadcastManager.getInstance(this).registerReceiver(mProgressReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the activity goes, so a late broadcast cannot reach views of a
        // destroyed screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mProgressReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Both actions need the network; when offline neither starts and the buttons keep their
        // state.
        if (!NetworkUtils.isOnline(this)) {
            Toast.makeText(this, getText(R.string.offline_msg), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (v.getId()) {
            case R.id.btn_backup:
                backupNow();
                break;
            case R.id.btn_restore:
                restore();
                break;
        }
    }

    private void setAutoBackup(boolean on) {
        // The preference is written before scheduling or cancelling, so code reading the key sees
        // the new choice; apply writes it to disk in the background.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(KEY_AUTO_BACKUP, on).apply();
        AutoBackupManager manager = new AutoBackupManager();
        if (on) {
            manager.scheduleAlarmForAutoBackup(this);
        } else {
            manager.cancelAutoBackup(this);
        }
    }

    private void showRestoreProgress(boolean restoring) {
        mRestoreProgress.setVisibility(restoring ? View.VISIBLE : View.GONE);
        mRestoreButton.setEnabled(!restoring);
    }

    /** Sends the user's data and pictures as the daily backup jobs do. */
    private void backupNow() {
        // Stays disabled until onPostExecute, so a second tap cannot start a second backup while
        // one runs.
        mBackupButton.setEnabled(false);
        final MagisUser user = LoginManager.getmInstance().getMagisUser();
        final Context context = getApplicationContext();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // Data goes first; an IOException from either step skips the rest and reports
                    // failure, so a failed data backup never sends the gallery.
                    AutoBackupJobService.backupData(user);
                    AutoBackupJobService.backupGallery(context, user);
                    return true;
                } catch (IOException e) {
                    Log.d(TAG, "backup failed: " + e.getMessage());
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean sent) {
                mBackupButton.setEnabled(true);
                Toast.makeText(context, sent ? R.string.backup_finished : R.string.backup_failed, Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }

    /** Downloads the user's backup.txt and has RestoreService restore it. */
    private void restore() {
        // The bar shows at once and stays until the service's finished broadcast, or until the
        // download yields no backup.
        showRestoreProgress(true);
        final String token = LoginManager.getmInstance().getMagisUser().getToken();
        new AsyncTask<Void, Void, String>() {
            // Tells a failed download (true) apart from a server that simply holds no backup file
            // (false with a null result); the two pick different toasts.
            private boolean mFailed;

            @Override
            protected String doInBackground(Void... params) {
                try {
                    return downloadBackup(token);
                } catch (IOException e) {
                    Log.d(TAG, "restore failed: " + e.getMessage());
                    mFailed = true;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String backup) {
                if (backup != null) {
                    // On success the bar stays visible: the service's broadcast, not this task,
                    // ends the restoring state.
                    startService(new Intent(BackupAndRestoreActivity.this, RestoreService.class)
                            .putExtra(RestoreService.KEY_BACKUP_JSON_DATA, backup));
                } else {
                    showRestoreProgress(false);
                    Toast.makeText(BackupAndRestoreActivity.this,
                            mFailed ? R.string.restore_failed : R.string.no_backup_found, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /** The user's backup.txt from the server, or null when the server holds none. */
    private static String downloadBackup(String token) throws IOException {
        // Called only from doInBackground, so this blocking call and the download below run off
        // the main thread.
        Response<BackupFilesResponse> files = MagisApplication.getRestClient().getUrlService().restoreFiles(token).execute();
        // A non-successful answer becomes an IOException, which the caller reports as a failed
        // restore rather than as no backup.
        if (!files.isSuccessful()) {
            throw new IOException("backup files: " + files.code());
        }
        // Takes the first file whose original name equals the data file name and passes over the
        // rest; for example, a list of two pictures and the data file downloads only the data
        // file.
        for (BackupFile file : files.body().getBackupFiles()) {
            if (AutoBackupJobService.BACKUP_DATA_FILE_NAME.equals(file.getOriginalFile().getFileName())) {
                // The file is fetched from its endpoint URL with a fresh OkHttpClient, and no
                // token is sent with it.
                okhttp3.Response download = new OkHttpClient().newCall(new Request.Builder()
                        .url(file.getEndpointUrl()).build()).execute();
                if (!download.isSuccessful()) {
                    throw new IOException("backup download: " + download.code());
                }
                return download.body().string();
            }
        }
        // Reached when no file matches, an empty list included; the caller then shows
        // no_backup_found.
        return null;
    }
}
