/*
 * Checks the backup and restore screen against the test backend: switching automatic backup on and
 * off, a repeat backup carrying current data, and a full restore onto a wiped second device. It
 * also covers a restore that must fetch a store app first, and a restore with nothing on the
 * server. Backups are started by tapping the screen's buttons and are judged finished by their
 * toast. A restore starts RestoreService, which runStartedRestore then executes like the device
 * would. Results are checked through the repositories, the virtual app runtime and the progress
 * bar's visibility.
 */
package com.welsafen.magis.ui.activities;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Checkable;

import com.lody.virtual.client.core.VirtualCore;
import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.broadcast.BackupAlarmReceiver;
import com.welsafen.magis.data.MagisContact;
import com.welsafen.magis.data.MagisInternalApp;
import com.welsafen.magis.data.MagisPrivacySettings;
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
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.managers.DaoManager;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.rest.BackendRule;
import com.welsafen.magis.security.PrivacyTestSupport;
import com.welsafen.magis.service.AutoBackupJobServiceTest;
import com.welsafen.magis.service.RestoreService;
import com.welsafen.magis.service.RestoreServiceTest;
import com.welsafen.magis.utils.AppConstants;

import org.greenrobot.greendao.AbstractDao;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackupAndRestoreActivityTest {

    private static final String PHONE = "+491705554433";

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds and sets up a new activity on each call, so every caller sees the screen as freshly
     * opened from stored state.
     */
    private BackupAndRestoreActivity open() {
        return Robolectric.buildActivity(BackupAndRestoreActivity.class).setup().get();
    }

    /**
     * Resetting the toasts first keeps an earlier toast with the same text from ending the wait
     * before this tap's work has finished.
     */
    private void tapAndAwaitToast(BackupAndRestoreActivity activity, int button, int toast) {
        ShadowToast.reset();
        activity.findViewById(button).performClick();
        BackendRule.await(() -> app.getString(toast).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Every contact gets the same phone number, which the restore test later uses to look the
     * contact up.
     */
    private static MagisContact contact(long id, long userId, String name) {
        MagisContact contact = new MagisContact();
        contact.setId(id);
        contact.setUserId(userId);
        contact.setDisplayName(name);
        contact.setPhoneNumber("+4917011111");
        return contact;
    }

    /**
     * Inserts the app record straight into its DAO, skipping any install step. The record is
     * returned so a test can delete it again.
     */
    private MagisInternalApp recordApp(long userId, String packageName) {
        MagisInternalApp record = new MagisInternalApp();
        record.setUserId(userId);
        record.setPackageName(packageName);
        DaoManager.getmInstance().getDaoSession(app).getMagisInternalAppDao().insert(record);
        return record;
    }

    /** Runs the RestoreService that the screen started, as the device would, until it stops. */
    private void runStartedRestore() {
        // Waits for the screen to start a service and checks that it is RestoreService before
        // running it.
        Intent restore = BackendRule.awaitValue(() -> shadowOf(app).getNextStartedService());
        assertEquals(RestoreService.class.getName(), restore.getComponent().getClassName());
        ServiceController<RestoreService> service = Robolectric.buildService(RestoreService.class, restore).create().startCommand(0, 1);
        // The restore works in the background, so this waits until the service stops itself, then
        // destroys it as the system would.
        BackendRule.await(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void automaticBackupIsSwitchedOnAndOffFromTheScreen() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

        // Tapping the switch turns automatic backup on. This must set the preference and schedule
        // an alarm.
        open().findViewById(R.id.switch_auto_backup).performClick();

        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("key_auto_backup", false));
        // The scheduled alarm's PendingIntent must target BackupAlarmReceiver.
        Intent alarm = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(BackupAlarmReceiver.class.getName(), alarm.getComponent().getClassName());
        // A freshly opened screen shows the switch checked from the stored preference. Tapping it
        // again turns backup off and cancels the alarm.
        View autoBackup = open().findViewById(R.id.switch_auto_backup);
        assertTrue(((Checkable) autoBackup).isChecked());
        autoBackup.performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("key_auto_backup", true));
        // The alarm is gone after switching off, not merely left in place.
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void aSecondBackupHasTheContactsAsTheyAreNow() throws Exception {
        MagisUser user = SignedInUser.logIn(backend, PHONE, false);
        MagisContactRepository contacts = MagisContactRepository.getInstance(ContactDatabase.getInstance(app));
        // Contact id 1 is saved and backed up. The same id is saved again below with a new name.
        contacts.saveMagisContact(contact(1, user.getId(), "Anna"));
        BackupAndRestoreActivity activity = open();
        tapAndAwaitToast(activity, R.id.btn_backup, R.string.backup_finished);
        // serverBackup reads the stored backup back from the server with the user's token, so this
        // checks server data, not local data.
        assertEquals("Anna", AutoBackupJobServiceTest.serverBackup(user.getToken()).getNonDaoMagisContacts().get(0).getDisplayName());

        // The contact is edited, and saved anew under its id.
        contacts.saveMagisContact(contact(1, user.getId(), "Anne"));
        tapAndAwaitToast(activity, R.id.btn_backup, R.string.backup_finished);

        // The second backup replaced the server's copy, so the first contact now has the edited
        // name.
        assertEquals("Anne", AutoBackupJobServiceTest.serverBackup(user.getToken()).getNonDaoMagisContacts().get(0).getDisplayName());
    }

    @Test
    public void aSecondDeviceGetsTheBackupBackAfterLogin() throws Exception {
        // The first device: a password, then privacy, a contact, an SMS, a schedule and an app, backed up.
        PrivacyTestSupport.signUp(backend, PHONE);
        MagisUser user = LoginManager.getmInstance().getMagisUser();
        // Registering with the password "secret1" lets the second device log in below with that
        // password and a different device id.
        MagisApplication.getRestClient().getUrlService()
                .registerAfterConfirm(user.getToken(), "ANDROID", "device-1", "", "secret1", "push", "").execute();
        // Privacy is set to "mid" with a PIN, and must come back the same after the restore.
        MagisPrivacySettings pin = MagisPrivacySettings.getDefaultBaseSettings();
        pin.setHasPin(true);
        LoginManager.getmInstance().saveSecurityForUser("mid", pin);
        MagisContactRepository.getInstance(ContactDatabase.getInstance(app)).saveMagisContact(contact(1, user.getId(), "Anna"));
        SmsMessage sms = new SmsMessage();
        sms.setUserId(user.getId());
        sms.setMessage("hello");
        SmsRepository.getInstance(SmsDatabase.getInstance(app)).saveMagisSms(sms);
        MagisSchedule schedule = new MagisSchedule();
        schedule.setMagisUserId(user.getId());
        schedule.setRepetitionType("every day");
        // The schedule starts one hour from now (3600000 ms) and lasts one hour. Its privacy
        // settings are saved before being attached to it.
        schedule.setTimeFrom(System.currentTimeMillis() + 3600000);
        schedule.setTimeTo(schedule.getTimeFrom() + 3600000);
        MagisPrivacySettings settings = MagisPrivacySettings.getDefaultBaseSettings();
        UserRepository.getInstance(UserDatabase.getInstance(app)).saveMagisPrivacySettings(settings);
        schedule.setMagisSettings(settings);
        UserSchedulesRepository.getInstance(ScheduleDatabase.getInstance(app)).saveSchedule(schedule);
        // The app is recorded only in the database. The second device gets it installed on the
        // phone before the restore.
        recordApp(user.getId(), "com.example.maps");
        tapAndAwaitToast(open(), R.id.btn_backup, R.string.backup_finished);

        // The second device: an empty database and the app on the phone, then the login.
        for (AbstractDao<?, ?> dao : DaoManager.getmInstance().getDaoSession(app).getAllDaos()) {
            dao.deleteAll();
        }
        LoginManager.getmInstance().logOutUser();
        // The recorded app is put on this phone before login, so the restore can add it to the
        // virtual runtime from the device.
        RestoreServiceTest.installOnDevice("com.example.maps");
        user = SignedInUser.logIn(PHONE, "secret1", "device-2");
        BackupAndRestoreActivity activity = open();
        activity.findViewById(R.id.btn_restore).performClick();
        // The progress bar shows as soon as the restore is tapped, and hides again once the
        // finished toast appears.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pb_restore).getVisibility());
        runStartedRestore();
        BackendRule.await(() -> app.getString(R.string.restore_finished).equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(View.GONE, activity.findViewById(R.id.pb_restore).getVisibility());
        // Each backed-up kind of data is checked after the restore: privacy and PIN, the contact
        // by its number, the SMS, the one schedule, the app and the home flags.
        assertEquals("mid", user.getUserPrivacy().getSecurityLevel());
        assertTrue(LoginManager.getmInstance().getmMagisPrivacySettings().getHasPin());
        assertEquals("Anna", MagisContactRepository.getInstance(ContactDatabase.getInstance(app))
                .getMagisContact("+4917011111").getDisplayName());
        List<SmsMessage> messages = SmsRepository.getInstance(SmsDatabase.getInstance(app)).getUserSmsListGroupedByConv(user.getId());
        assertEquals("hello", messages.get(0).getMessage());
        assertEquals(1, UserSchedulesRepository.getInstance(ScheduleDatabase.getInstance(app)).getSchedules(user.getId()).size());
        assertTrue(VirtualCore.get().isAppInstalled("com.example.maps"));
        assertTrue(user.isHomePrepeared() && user.getUserAllowedToEnterHomeScreen());
    }

    @Test
    public void aRestoreThatBringsBackAStoreAppEndsOnceItIsInstalled() throws Exception {
        // Download state left by earlier tests is cleared first, so the download finished below
        // belongs to this restore.
        BackendRule.freshDownloads();
        // The Play Store stand-in asks the backend replacement for the apps it lists.
        System.setProperty("magis.backend.url", AppConstants.BASE_URL_PRODUCTION);
        MagisUser user = SignedInUser.logIn(backend, PHONE, false);
        MagisInternalApp notes = recordApp(user.getId(), "org.example.notes");
        BackupAndRestoreActivity activity = open();
        tapAndAwaitToast(activity, R.id.btn_backup, R.string.backup_finished);
        // The app is gone from this phone since; the restore gets it from the store.
        DaoManager.getmInstance().getDaoSession(app).getMagisInternalAppDao().delete(notes);

        activity.findViewById(R.id.btn_restore).performClick();
        runStartedRestore();
        // The property is cleared once the restore service has finished, so it does not carry over
        // into other tests.
        System.clearProperty("magis.backend.url");
        // The progress bar is still shown after the service stops, because the store app's
        // download has not yet completed.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pb_restore).getVisibility());

        // Marking the download successful lets the restore install the app and report that it has
        // finished.
        BackendRule.deviceFinishesDownload(DownloadManager.STATUS_SUCCESSFUL);
        BackendRule.await(() -> app.getString(R.string.restore_finished).equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(VirtualCore.get().isAppInstalled("org.example.notes"));
        assertEquals(View.GONE, activity.findViewById(R.id.pb_restore).getVisibility());
        // Once the restore is done, the progress bar hides and the restore button is enabled
        // again.
        assertTrue(activity.findViewById(R.id.btn_restore).isEnabled());
    }

    @Test
    public void withNoBackupOnTheServerTheUserIsTold() throws Exception {
        SignedInUser.logIn(backend, PHONE, false);
        BackupAndRestoreActivity activity = open();

        // With no backup on the server, the restore tap must end in the "no backup" toast.
        tapAndAwaitToast(activity, R.id.btn_restore, R.string.no_backup_found);

        assertEquals(View.GONE, activity.findViewById(R.id.pb_restore).getVisibility());
        // No RestoreService is started, and the progress bar stays hidden.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
