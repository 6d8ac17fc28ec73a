package com.welsafen.magis.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.data.MagisSchedule;
import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.manager.AutoBackupManager;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.utils.CompressionUtils;
import com.welsafen.magis.utils.FileUtils;
import com.welsafen.magis.utils.ZipUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Response;

/**
 * The automatic backup jobs AutoBackupManager schedules. The data job sends the logged-in user
 * with privacy, contacts, SMS, schedules and apps as the compressed JSON RestoreService reads;
 * the gallery job sends the user's pictures as gallery.zip, which RestoreGalleryJobService gets
 * back. "Back up now" on BackupAndRestoreActivity sends the same two files.
 */
public class AutoBackupJobService extends JobService {

    public static final String BACKUP_DATA_FILE_NAME = "backup.txt";
    public static final String BACKUP_GALLERY_FILE_NAME = "gallery.zip";
    private static final String TAG = "AutoBackupJobService";
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    @Override
    public boolean onStartJob(final JobParameters params) {
        final MagisUser user = LoginManager.getmInstance().getMagisUser();
        if (user == null) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (params.getJobId() == AutoBackupManager.AUTO_BACKUP_GALLERY_JOB_ID) {
                        backupGallery(AutoBackupJobService.this, user);
                    } else {
                        backupData(user);
                    }
                } catch (IOException e) {
                    Log.d(TAG, "backup failed: " + e.getMessage());
                }
                jobFinished(params, false);
            }
        }).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    /** Sends the user's data as backup.txt; throws when it can't be sent. */
    public static void backupData(MagisUser user) throws IOException {
        // The user's lists are read afresh, so that the JSON carries them as they are now.
        user.resetMagisContacts();
        user.resetMagisSms();
        user.resetMagisInternalApps();
        user.resetMagisSchedules();
        user.getUserPrivacy().getMagisPrivacySettings();
        user.getMagisContacts();
        user.getMagisSms();
        user.getMagisInternalApps();
        for (MagisSchedule schedule : user.getMagisSchedules()) {
            schedule.getMagisLocation();
            schedule.getMagisSettings();
        }
        String backup = CompressionUtils.compressString(new Gson().toJson(user));
        upload(user, BACKUP_DATA_FILE_NAME, RequestBody.create(OCTET_STREAM, backup));
    }

    /** Sends the user's pictures as gallery.zip, when there are any; throws when it can't. */
    public static void backupGallery(Context context, MagisUser user) throws IOException {
        File pictures = FileUtils.getPicturesInternalFolder(context, user.getId());
        if (pictures.listFiles().length == 0) {
            return;
        }
        File zipFile = FileUtils.getUserTempZipFile(context, BACKUP_GALLERY_FILE_NAME);
        new ZipUtils().zip(pictures, zipFile.getPath());
        try {
            upload(user, BACKUP_GALLERY_FILE_NAME, RequestBody.create(OCTET_STREAM, zipFile));
        } finally {
            zipFile.delete();
        }
    }

    private static void upload(MagisUser user, String fileName, RequestBody file) throws IOException {
        Response<?> response = MagisApplication.getRestClient().getUrlService()
                .backupFile(user.getToken(), fileName, file).execute();
        Log.d(TAG, fileName + " sent: " + response.code());
        if (!response.isSuccessful()) {
            throw new IOException(fileName + " refused: " + response.code());
        }
    }
}
