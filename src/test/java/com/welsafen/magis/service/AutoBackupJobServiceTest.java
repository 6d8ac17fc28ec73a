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
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AutoBackupJobServiceTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final Context context = MagisApplication.getAppContext();

    @Test
    public void sendsTheUsersDataForARestoreAndTheGalleryForItsJob() throws Exception {
        PrivacyTestSupport.signUp(backend, "+491708888888");
        MagisUser user = LoginManager.getmInstance().getMagisUser();
        MagisContact contact = new MagisContact();
        contact.setUserId(user.getId());
        contact.setDisplayName("Anna");
        MagisContactRepository.getInstance(ContactDatabase.getInstance(context)).saveMagisContact(contact);
        File pictures = FileUtils.getPicturesInternalFolder(context, user.getId());
        Files.write(new File(pictures, "a.jpg").toPath(), new byte[]{1, 2, 3});

        RestoreGalleryJobServiceTest.runJob(AutoBackupJobService.class, AutoBackupManager.AUTO_BACKUP_JOB_ID);
        RestoreGalleryJobServiceTest.runJob(AutoBackupJobService.class, AutoBackupManager.AUTO_BACKUP_GALLERY_JOB_ID);

        Map<String, String> files = new HashMap<>();
        for (BackupFile file : MagisApplication.getRestClient().getUrlService().restoreFiles(user.getToken()).execute()
                .body().getBackupFiles()) {
            files.put(file.getOriginalFile().getFileName(), file.getEndpointUrl());
        }
        assertEquals(2, files.size());
        // The data file is the compressed user RestoreService reads.
        String data = new OkHttpClient().newCall(new Request.Builder()
                .url(files.get(AutoBackupJobService.BACKUP_DATA_FILE_NAME)).build()).execute().body().string();
        MagisUser backup = new Gson().fromJson(CompressionUtils.uncompressString(data), MagisUser.class);
        assertEquals("Anna", backup.getNonDaoMagisContacts().get(0).getDisplayName());
        assertEquals("low", backup.getNonDaoSessionPrivacy().getSecurityLevel());
        // The gallery comes back through the gallery restore.
        new File(pictures, "a.jpg").delete();
        RestoreGalleryJobServiceTest.runJob(RestoreGalleryJobService.class, GalleryRestoreScheduler.GALLERY_RESTORE_JOB_ID);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(pictures, "a.jpg").toPath()));
    }
}
