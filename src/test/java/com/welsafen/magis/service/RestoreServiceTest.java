/*
 * Tests RestoreService, which receives a JSON backup in its start intent and replaces the
 * signed-up user's local data with it. logIn signs up a user, empties the download queue, and
 * registers a local receiver that sets finished on the progress-updates broadcast. The
 * magis.backend.url property, cleared after each test, points the app store lookup at the backend.
 * backup and schedule build the JSON by hand, and restore starts the service and waits until it
 * stops itself. The tests check privacy, contacts, SMS, schedules with their alarms and geofences,
 * and apps, and that a geofence the device cannot remove does not block the finish broadcast.
 */
package com.welsafen.magis.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.lody.virtual.client.core.VirtualCore;
import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.data.MagisContact;
import com.welsafen.magis.data.MagisInternalApp;
import com.welsafen.magis.data.MagisLocation;
import com.welsafen.magis.data.MagisSchedule;
import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.data.SmsMessage;
import com.welsafen.magis.data.db.repository.ScheduleDatabase;
import com.welsafen.magis.data.repository.MagisContactRepository;
import com.welsafen.magis.data.repository.SmsRepository;
import com.welsafen.magis.data.repository.UserRepository;
import com.welsafen.magis.data.repository.UserSchedulesRepository;
import com.welsafen.magis.data.repository.local.ContactDatabase;
import com.welsafen.magis.data.repository.local.SmsDatabase;
import com.welsafen.magis.data.repository.local.UserDatabase;
import com.welsafen.magis.manager.AlarmScheduler;
import com.welsafen.magis.manager.GalleryRestoreScheduler;
import com.welsafen.magis.managers.DaoManager;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.rest.BackendRule;
import com.welsafen.magis.security.PrivacyTestSupport;
import com.welsafen.magis.utils.AppConstants;
import com.welsafen.magis.utils.CompressionUtils;
import com.welsafen.magis.utils.DownloadQueueManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RestoreServiceTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final Context context = MagisApplication.getAppContext();
    private long userId;
    /**
     * Set by the progress-updates receiver; the first test expects it still false, and the second
     * waits for it to become true.
     */
    private boolean finished;

    @Before
    public void logIn() throws Exception {
        // The Play Store stand-in asks the backend replacement for the apps it lists.
        System.setProperty("magis.backend.url", AppConstants.BASE_URL_PRODUCTION);
        PrivacyTestSupport.signUp(backend, "+491706666666");
        userId = LoginManager.getmInstance().getMagisUser().getId();
        // Reset so the later size check counts only the downloads this restore queues.
        DownloadQueueManager.getInstance().resetQueue();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finished = true;
            }
        }, new IntentFilter("com.welsafen.magis.datingphone.progress_updates"));
    }

    @After
    public void forgetTheStore() {
        System.clearProperty("magis.backend.url");
    }

    private void restore(String backup) {
        // The backup string travels in the KEY_BACKUP_JSON_DATA extra.
        Intent intent = new Intent(context, RestoreService.class).putExtra(RestoreService.KEY_BACKUP_JSON_DATA, backup);
        RestoreService service = Robolectric.buildService(RestoreService.class, intent).create().startCommand(0, 1).get();
        // Stopping itself is the service's signal that the restore is done, so the assertions run
        // after it.
        BackendRule.await(() -> shadowOf(service).isStoppedBySelf());
    }

    private String backup(String apps, String schedules) {
        // The JSON holds the user id, privacy with level mid and a pin, one contact and one SMS
        // for the user. The schedule and app strings are spliced in as array bodies, so empty
        // strings give empty arrays.
        return "{\"id\":" + userId + ",\"userPrivacy\":{\"securityLevel\":\"mid\",\"pinCode\":\"1234\","
                + "\"magisPrivacySettings\":{\"hasPin\":true,\"hasAlerts\":true,\"showCallerId\":true}},"
                + "\"magisContacts\":[{\"id\":5,\"userId\":" + userId + ",\"displayName\":\"Anna\",\"phoneNumber\":\"+4917011111\"}],"
                + "\"magisSms\":[{\"id\":9,\"userId\":" + userId + ",\"convId\":3,\"fromUser\":\"+4917011111\",\"message\":\"hello\"}],"
                + "\"magisSchedules\":[" + schedules + "],\"magisInternalApps\":[" + apps + "]}";
    }

    private String schedule(String repetition, long timeFrom, String location) {
        // Every schedule gets id 3 and settings id 4, and ends one hour after it starts (timeFrom
        // + 3,600,000). The location object is appended only when one is given.
        return "{\"id\":3,\"magisUserId\":" + userId + ",\"title\":\"Office\",\"securityLevel\":\"high\",\"repetitionType\":\"" + repetition + "\","
                + "\"timeFrom\":" + timeFrom + ",\"timeTo\":" + (timeFrom + 3600000) + ",\"magisSettings\":{\"id\":4,\"hasPin\":true}"
                + (location == null ? "" : ",\"magisLocation\":" + location) + "}";
    }

    /** An app on the device: the restore copies its APK into the virtual space. */
    public static String installOnDevice(String packageName) {
        Context context = MagisApplication.getAppContext();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The package is registered with the shadow package manager, and its sourceDir is returned
        // so a caller can install that APK into VirtualCore.
        info.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        shadowOf(context.getPackageManager()).installPackage(info);
        return info.applicationInfo.sourceDir;
    }

    private void recordApp(String packageName) {
        MagisInternalApp app = new MagisInternalApp();
        app.setUserId(userId);
        app.setPackageName(packageName);
        // Written straight through the DAO as the user's virtual-app record, without installing
        // anything.
        DaoManager.getmInstance().getDaoSession(context).getMagisInternalAppDao().insert(app);
    }

    private boolean isSet(PendingIntent operation) {
        // Matches by equality of the operation PendingIntent, so the intents from
        // AlarmScheduler.PendingIntentFactory can be checked.
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
                .anyMatch(alarm -> operation.equals(alarm.operation));
    }

    @Test
    public void restoresPrivacyContactsSmsSchedulesAndApps() throws Exception {
        UserSchedulesRepository schedules = UserSchedulesRepository.getInstance(ScheduleDatabase.getInstance(context));
        MagisContactRepository contacts = MagisContactRepository.getInstance(ContactDatabase.getInstance(context));
        MagisContact old = new MagisContact();
        old.setUserId(userId);
        old.setPhoneNumber("+4917099999");
        // A contact missing from the backup, expected to be gone afterwards.
        contacts.saveMagisContact(old);
        // An inactive schedule with its geofence and alarms, which the backup replaces.
        MagisLocation oldPlace = new MagisLocation();
        oldPlace.setGeofenceRequestId("old-fence");
        schedules.saveMagisLocation(oldPlace);
        MagisSchedule oldSchedule = new MagisSchedule();
        oldSchedule.setMagisUserId(userId);
        oldSchedule.setRepetitionType("every day");
        oldSchedule.setTimeFrom(System.currentTimeMillis() + 7200000);
        oldSchedule.setMagisLocation(oldPlace);
        schedules.saveSchedule(oldSchedule);
        new AlarmScheduler(context, oldSchedule).setAlarmEvent();
        Geofence fence = new Geofence.Builder().setRequestId("old-fence").setCircularRegion(1, 1, 50)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build();
        // Registers a real geofence under "old-fence", so the restore has a fence to remove.
        LocationServices.getGeofencingClient(context).addGeofences(new GeofencingRequest.Builder().addGeofences(Collections.singletonList(fence)).build(),
                PendingIntent.getService(context, 0, new Intent(), 0));
        // A virtual app missing from the backup, and a preinstalled one.
        VirtualCore.get().installPackage(installOnDevice("org.old.app"), 0);
        recordApp("org.old.app");
        // Recorded only, with no install, and expected to remain.
        recordApp("com.google.android.gms");
        installOnDevice("com.example.maps");
        // The backup lists three apps: maps is on the device, notes is expected from the store,
        // and unknown from neither. It has a daily schedule starting in an hour whose location
        // says active, and a one-off starting in 60,000 ms.
        long inAnHour = System.currentTimeMillis() + 3600000;
        String backup = backup("{\"packageName\":\"com.example.maps\"},{\"packageName\":\"org.example.notes\"},"
                        + "{\"packageName\":\"org.unknown.app\"}",
                schedule("every day", inAnHour, "{\"id\":8,\"latitude\":52.5,\"longitude\":13.4,\"radius\":100,\"active\":true}")
                        + "," + schedule("no repetition", System.currentTimeMillis() + 60000, null));

        // The backup is compressed with CompressionUtils before it is handed over.
        restore(CompressionUtils.compressString(backup));

        MagisUser user = LoginManager.getmInstance().getMagisUser();
        assertEquals("mid", user.getUserPrivacy().getSecurityLevel());
        assertEquals("1234", user.getUserPrivacy().getPinCode());
        assertTrue(LoginManager.getmInstance().getmMagisPrivacySettings().getHasPin());
        // The old contact is gone and only the backup's contact remains.
        assertNull(contacts.getMagisContact("+4917099999"));
        assertEquals("Anna", contacts.getMagisContact("+4917011111").getDisplayName());
        List<SmsMessage> sms = SmsRepository.getInstance(SmsDatabase.getInstance(context)).getUserSmsListGroupedByConv(userId);
        assertEquals("hello", sms.get(0).getMessage());
        // The one-off schedule starting within five minutes is dropped.
        List<MagisSchedule> restored = schedules.getSchedules(userId);
        assertEquals(1, restored.size());
        MagisSchedule office = restored.get(0);
        assertEquals(inAnHour, office.getTimeFrom());
        // The location comes back inactive although the backup says active, and it gets its
        // geofence and its start alarm.
        assertFalse(office.getMagisLocation().isActive());
        assertNotNull(GeofencingClient.getPendingIntent(office.getMagisLocation().getGeofenceRequestId()));
        assertTrue(isSet(AlarmScheduler.PendingIntentFactory.getStartPendingIntent(context, office.getId())));
        assertNull(GeofencingClient.getPendingIntent("old-fence"));
        // The replaced schedule's geofence and start alarm are both removed.
        assertFalse(isSet(AlarmScheduler.PendingIntentFactory.getStartPendingIntent(context, oldSchedule.getId())));
        // Apps: the old one leaves, the preinstalled one stays, the device's one is copied and the
        // store's one is queued for download; the store doesn't list the last one.
        assertFalse(VirtualCore.get().isAppInstalled("org.old.app"));
        List<MagisInternalApp> apps = UserRepository.getInstance(UserDatabase.getInstance(context)).getUserInternalApps(userId);
        assertEquals("com.google.android.gms", apps.get(0).getPackageName());
        // The copied app is recorded for the user as it is installed.
        assertEquals("com.example.maps", apps.get(1).getPackageName());
        // Exactly two records: org.old.app was removed, notes is only queued, and the unknown app
        // is skipped.
        assertEquals(2, apps.size());
        assertTrue(VirtualCore.get().isAppInstalled("com.example.maps"));
        assertEquals(1, DownloadQueueManager.getInstance().getSize());
        // The single queued download is the notes APK from the store path.
        assertTrue(DownloadQueueManager.getInstance().getCurrentItem().getLink().endsWith("/store/apk/org.example.notes.apk"));
        // The receiver has not seen the finished broadcast at this point.
        assertFalse(finished);
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The restore also schedules the gallery restore job.
        assertNotNull(jobs.getPendingJob(GalleryRestoreScheduler.GALLERY_RESTORE_JOB_ID));
    }

    @Test
    public void aGeofenceTheDeviceCannotRemoveStillLetsTheRestoreFinish() {
        UserSchedulesRepository schedules = UserSchedulesRepository.getInstance(ScheduleDatabase.getInstance(context));
        MagisLocation place = new MagisLocation();
        place.setGeofenceRequestId("old-fence");
        schedules.saveMagisLocation(place);
        MagisSchedule oldSchedule = new MagisSchedule();
        oldSchedule.setMagisUserId(userId);
        oldSchedule.setMagisLocation(place);
        schedules.saveSchedule(oldSchedule);
        // with the location off, the geofence service refuses
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);

        // Empty app and schedule arrays, passed without compression.
        restore(backup("", ""));

        // The old schedule is deleted even though its geofence could not be removed.
        assertTrue(schedules.getSchedules(userId).isEmpty());
        // the finished broadcast reaches the main thread after the service stopped
        BackendRule.await(() -> finished);
    }
}
