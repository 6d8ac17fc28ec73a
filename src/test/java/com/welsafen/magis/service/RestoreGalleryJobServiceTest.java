/*
 * Tests RestoreGalleryJobService by signing up a user and uploading a file through the backup REST
 * call. The test then runs the job the way the job scheduler would and waits until it reports
 * finished. A backup named gallery.zip must have every entry extracted into the user's internal
 * pictures folder with its content intact, the temporary zip removed and a finishing toast shown.
 * A backup under another name must restore nothing. runJob is package-visible and static so that
 * other job tests can reuse it.
 */
package com.welsafen.magis.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ClipData;
import android.content.Context;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;

import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.manager.GalleryRestoreScheduler;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.rest.BackendRule;
import com.welsafen.magis.security.PrivacyTestSupport;
import com.welsafen.magis.utils.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.RequestBody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

@RunWith(RobolectricTestRunner.class)
public class RestoreGalleryJobServiceTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final Context context = MagisApplication.getAppContext();

    /** Runs a job of this service as the job scheduler would, until it finishes. */
    static <T extends JobService> T runJob(Class<T> serviceClass, int jobId) {
        // JobParameters has no public constructor, so it is built reflectively: only the job id
        // and empty extras bundles are given, and the rest are null, 0 or false. The argument list
        // must match the constructor of the Android level Robolectric runs, or callConstructor
        // fails.
        JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class, from(IBinder.class, null),
                from(String.class, null), from(int.class, jobId), from(PersistableBundle.class, new PersistableBundle()),
                from(Bundle.class, new Bundle()), from(ClipData.class, null), from(int.class, 0), from(boolean.class, false),
                from(boolean.class, false), from(boolean.class, false), from(Uri[].class, null), from(String[].class, null),
                from(Network.class, null));
        T service = Robolectric.buildService(serviceClass).create().get();
        // onStartJob can hand work to another thread, so the helper polls until the service calls
        // jobFinished.
        service.onStartJob(params);
        BackendRule.await(() -> shadowOf(service).getIsJobFinished());
        return service;
    }

    /**
     * Each entry's content is "picture " plus its name, so an extracted file can be checked
     * against its source, as is done for b.jpg.
     */
    private static byte[] zip(String... names) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // try-with-resources closes the stream, which writes the zip's central directory before
        // the bytes are taken.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(("picture " + name).getBytes(StandardCharsets.UTF_8));
            }
        }
        return out.toByteArray();
    }

    private String[] restoredPictures() {
        String[] names = FileUtils.getPicturesInternalFolder(context, LoginManager.getmInstance().getMagisUser().getId()).list();
        // File.list returns names in no fixed order, so they are sorted before comparing to an
        // ordered array.
        Arrays.sort(names);
        return names;
    }

    @Test
    public void movesEveryPictureOfTheGalleryBackupIntoThePicturesFolder() throws Exception {
        PrivacyTestSupport.signUp(backend, "+491707777777");
        String token = LoginManager.getmInstance().getMagisUser().getToken();
        MagisApplication.getRestClient().getUrlService()
                .backupFile(token, "gallery.zip", RequestBody.create(null, zip("a.jpg", "b.jpg", "c.jpg"))).execute();

        runJob(RestoreGalleryJobService.class, GalleryRestoreScheduler.GALLERY_RESTORE_JOB_ID);

        assertArrayEquals(new String[]{"a.jpg", "b.jpg", "c.jpg"}, restoredPictures());
        File b = new File(FileUtils.getPicturesInternalFolder(context, LoginManager.getmInstance().getMagisUser().getId()), "b.jpg");
        assertEquals("picture b.jpg", new String(Files.readAllBytes(b.toPath()), StandardCharsets.UTF_8));
        assertFalse(FileUtils.getUserTempZipFile(context, "gallery.zip").exists());
        BackendRule.await(() -> "Gallery restore finished".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withoutAGalleryBackupNothingIsRestored() throws Exception {
        PrivacyTestSupport.signUp(backend, "+491707777778");
        String token = LoginManager.getmInstance().getMagisUser().getToken();
        MagisApplication.getRestClient().getUrlService()
                .backupFile(token, "backup.txt", RequestBody.create(null, "data")).execute();

        runJob(RestoreGalleryJobService.class, GalleryRestoreScheduler.GALLERY_RESTORE_JOB_ID);

        // The pictures folder must exist and be empty, since restoredPictures sorts the array that
        // list() returns.
        assertEquals(0, restoredPictures().length);
    }
}
