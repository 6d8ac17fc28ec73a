/*
 * Runs the auto-backup job service against the in-process backend and checks what reaches the
 * server: the user's data file with their contacts and privacy level, and the gallery pictures.
 * The gallery part is then checked end to end by deleting a picture and running the gallery
 * restore job, which must bring back the same bytes.
 */
package com.welsafen.magis.service;

import android.content.Context;

import com.google.gson.Gson;
import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.data.MagisContact;
import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.data.repository.MagisContactRepository;
import com.welsafen.magis.data.repository.local.ContactDatabase;
import com.welsafen.magis.manager.AutoBackupManager;
import com.welsafen.magis.manager.GalleryRestoreScheduler;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.rest.BackendRule;
import com.welsafen.magis.rest.api.model.BackupFile;
import com.welsafen.magis.security.PrivacyTestSupport;
import com.welsafen.magis.utils.CompressionUtils;
import com.welsafen.magis.utils.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AutoBackupJobServiceTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Taken when the test instance is built, from the application current at that time.
     */
    private final Context context = MagisApplication.getAppContext();

    /** The user's backup.txt on the server, read as RestoreService reads it. */
    public static MagisUser serverBackup(String token) throws Exception {
        for (BackupFile file : MagisApplication.getRestClient().getUrlService().restoreFiles(token).execute()
                .body().getBackupFiles()) {
            if (AutoBackupJobService.BACKUP_DATA_FILE_NAME.equals(file.getOriginalFile().getFileName())) {
                String data = new OkHttpClient().newCall(new Request.Builder().url(file.getEndpointUrl()).build())
                        .execute().body().string();
                return new Gson().fromJson(CompressionUtils.uncompressString(data), MagisUser.class);
            }
        }
        return null;
    }

    @Test
    public void sendsTheUsersDataForARestoreAndTheGalleryForItsJob() throws Exception {
        // Resets the singletons bound to earlier applications, then signs up and logs in the user
        // at the "low" level.
        PrivacyTestSupport.signUp(backend, "+491708888888");
        MagisUser user = LoginManager.getmInstance().getMagisUser();
        MagisContact contact = new MagisContact();
        contact.setUserId(user.getId());
        contact.setDisplayName("Anna");
        // A contact saved for the signed-in user, to be found later in the uploaded data.
        MagisContactRepository.getInstance(ContactDatabase.getInstance(context)).saveMagisContact(contact);
        File pictures = FileUtils.getPicturesInternalFolder(context, user.getId());
        // A three-byte picture in the user's internal pictures folder, the folder the gallery
        // backup and restore use.
        Files.write(new File(pictures, "a.jpg").toPath(), new byte[]{1, 2, 3});

        // The same service runs under two job ids: this one uploads the user's data, the next one
        // the gallery.
        RestoreGalleryJobServiceTest.runJob(AutoBackupJobService.class, AutoBackupManager.AUTO_BACKUP_JOB_ID);
        RestoreGalleryJobServiceTest.runJob(AutoBackupJobService.class, AutoBackupManager.AUTO_BACKUP_GALLERY_JOB_ID);

        MagisUser backup = serverBackup(user.getToken());
        assertEquals("Anna", backup.getNonDaoMagisContacts().get(0).getDisplayName());
        // The privacy level stored with the backup is the "low" level the sign-up set.
        assertEquals("low", backup.getNonDaoSessionPrivacy().getSecurityLevel());
        // The gallery comes back through the gallery restore.
        new File(pictures, "a.jpg").delete();
        RestoreGalleryJobServiceTest.runJob(RestoreGalleryJobService.class, GalleryRestoreScheduler.GALLERY_RESTORE_JOB_ID);
        // The restored file holds the same three bytes that were uploaded.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(pictures, "a.jpg").toPath()));
    }
}
