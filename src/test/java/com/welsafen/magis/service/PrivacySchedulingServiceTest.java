/*
 * Tests of PrivacySchedulingService, which changes the user's security level on schedules. A
 * signed-up user starts at the low level. Each test stores a high-level schedule one to two hours
 * ahead and lets AlarmScheduler set its alarms, then fires those alarms or sends geofence
 * transitions itself. Every firing leads to a service start intent, which runStartedService runs
 * synchronously through a built IntentService. The checks read the level from AppLockManager,
 * whether the recents task is hidden, the newest notification's title, and the stored schedule
 * re-read from the database.
 */
package com.welsafen.magis.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.maps.model.LatLng;
import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.data.MagisLocation;
import com.welsafen.magis.data.MagisPrivacySettings;
import com.welsafen.magis.data.MagisSchedule;
import com.welsafen.magis.data.db.repository.ScheduleDatabase;
import com.welsafen.magis.data.repository.UserRepository;
import com.welsafen.magis.data.repository.local.UserDatabase;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.manager.AlarmScheduler;
import com.welsafen.magis.managers.DaoManager;
import com.welsafen.magis.rest.BackendRule;
import com.welsafen.magis.security.AppLockManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.welsafen.magis.security.PrivacyTestSupport.assertHidden;
import static com.welsafen.magis.security.PrivacyTestSupport.signUp;
import static com.welsafen.magis.security.PrivacyTestSupport.user;
import static com.welsafen.magis.security.PrivacyTestSupport.watchRecents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivacySchedulingServiceTest {

    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600000L;

    @Rule
    public BackendRule backend = new BackendRule();

    private Context app;
    /**
     * The app's recents task from watchRecents, which assertHidden checks for exclusion.
     */
    private ActivityManager.AppTask task;
    private ShadowAlarmManager alarms;

    /** A user at the low level; the alarms the app sets are fired by the test, as the device would. */
    @Before
    public void setUp() throws Exception {
        signUp(backend, "+491704444444");
        app = MagisApplication.getAppContext();
        task = watchRecents();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** A high-level schedule of the user from now + 1 h to now + 2 h, with its alarms set. */
    private MagisSchedule schedule(String repetition, MagisLocation location) {
        // The default high settings are saved for the user and also attached to the schedule.
        MagisPrivacySettings settings = MagisPrivacySettings.createDefaultHighSettingsObject();
        UserRepository.getInstance(UserDatabase.getInstance(app)).saveMagisPrivacySettings(settings);
        MagisSchedule schedule = new MagisSchedule();
        schedule.setMagisUserId(user().getId());
        schedule.setTitle("Office");
        schedule.setSecurityLevel("high");
        schedule.setRepetitionType(repetition);
        // The alarms are expected at exactly timeFrom and timeTo, since fireAlarmAt finds alarms
        // by equal trigger time.
        schedule.setTimeFrom(System.currentTimeMillis() + HOUR);
        schedule.setTimeTo(System.currentTimeMillis() + 2 * HOUR);
        schedule.setMagisSettings(settings);
        schedule.setMagisLocation(location);
        ScheduleDatabase.getInstance(app).saveSchedule(schedule);
        new AlarmScheduler(app, schedule).setAlarmEvent();
        return schedule;
    }

    /** Fires the alarm set for this time: AlarmReceiver starts the service, which then runs. */
    private void fireAlarmAt(long time) {
        // Finds the alarm by exact trigger time and fires the first match. If none matches, it
        // throws, so a schedule that set no alarm fails here.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.getTriggerAtMs() == time) {
                alarms.fireAlarm(alarm);
                // Lets the receiver reached by the alarm run and request the service start before
                // runStartedService takes that intent.
                ShadowLooper.idleMainLooper();
                runStartedService();
                return;
            }
        }
        throw new AssertionError("no alarm at " + time);
    }

    private void runStartedService() {
        Intent intent = shadowOf(MagisApplication.getApp()).getNextStartedService();
        // create then handleIntent runs onHandleIntent on the test thread, so the effects are
        // visible as soon as this returns.
        Robolectric.buildIntentService(PrivacySchedulingService.class, intent).create().handleIntent();
    }

    private String lastNoticeTitle() {
        List<Notification> notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Takes the last notification in the shadow's list as the newest; with no notification
        // posted, the index is -1 and this throws.
        return notices.get(notices.size() - 1).extras.getString(Notification.EXTRA_TITLE);
    }

    private String level() {
        return AppLockManager.getmInstance(app).getCurrentSecurityLevelForUser();
    }

    private MagisSchedule stored(long id) {
        // Clearing the DAO session drops its cached entities, so the schedule is read from the
        // database as the service left it, and is null once deleted.
        DaoManager.getmInstance().getDaoSession(app).clear();
        return ScheduleDatabase.getInstance(app).getSchedule(id);
    }

    @Test
    public void oneOffScheduleAppliesItsLevelAtStartRestoresAtEndAndIsDeleted() {
        MagisSchedule schedule = schedule("no repetition", null);

        fireAlarmAt(schedule.getTimeFrom());
        assertEquals("high", level());
        assertHidden(true, task);
        assertEquals(app.getString(R.string.start_schedule_title), lastNoticeTitle());
        assertTrue(stored(schedule.getId()).getSchedulePeriodActive());

        fireAlarmAt(schedule.getTimeTo());
        assertEquals("low", level());
        assertHidden(false, task);
        assertEquals(app.getString(R.string.end_schedule_title), lastNoticeTitle());
        // A one-off schedule is deleted once its end has run.
        assertNull(stored(schedule.getId()));
    }

    @Test
    public void dailyScheduleMovesOnADayAtEnd() {
        MagisSchedule schedule = schedule("every day", null);
        long from = schedule.getTimeFrom();
        long to = schedule.getTimeTo();

        fireAlarmAt(from);
        fireAlarmAt(to);

        MagisSchedule next = stored(schedule.getId());
        // INTERVAL_DAY is 86,400,000 ms, so a start of now + 3,600,000 becomes now + 90,000,000,
        // and the end moves the same way.
        assertEquals(from + AlarmManager.INTERVAL_DAY, next.getTimeFrom());
        assertEquals(to + AlarmManager.INTERVAL_DAY, next.getTimeTo());
        // The period flag set at the start is cleared at the end.
        assertFalse(next.getSchedulePeriodActive());
        assertEquals("low", level());
    }

    /** Adds and removes geofences as RestoreService does. */
    public static class GeofenceService extends BaseGeofenceService {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    /** Sends a transition of the geofence as the device does, to the intent it was added with. */
    private void crossGeofence(String requestId, int transition) throws Exception {
        // The extras GeofencingEvent reads: the transition type and a one-element list of request
        // ids.
        Intent event = new Intent()
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                .putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, new ArrayList<>(Collections.singletonList(requestId)));
        // Looks up the pending intent registered for this request id and sends the event through
        // it; the service it starts is then run.
        GeofencingClient.getPendingIntent(requestId).send(app, 0, event);
        runStartedService();
    }

    @Test
    public void locationScheduleAppliesInsideTheGeofenceAndRestoresOutside() throws Exception {
        MagisLocation location = new MagisLocation();
        location.setLatitude(52.52);
        location.setLongitude(13.40);
        location.setRadius(200f);
        location.setGeofenceRequestId("office");
        ScheduleDatabase.getInstance(app).saveMagisLocation(location);
        MagisSchedule schedule = schedule("every day", location);
        GeofenceService geofences = Robolectric.buildService(GeofenceService.class).create().get();
        // The fence uses the same centre, radius and request id as the stored location, and the
        // completion callback is ignored.
        geofences.addGeofence(schedule.getId(), geofences.getGeofenceList(
                geofences.createGeofence(new LatLng(52.52, 13.40), 200f, "office")), task -> { });

        // The time window alone does not apply a location schedule.
        fireAlarmAt(schedule.getTimeFrom());
        assertEquals("low", level());

        crossGeofence("office", Geofence.GEOFENCE_TRANSITION_ENTER);
        assertEquals("high", level());
        assertHidden(true, task);
        // The stored location is marked active while the user is inside.
        assertTrue(stored(schedule.getId()).getMagisLocation().isActive());

        crossGeofence("office", Geofence.GEOFENCE_TRANSITION_EXIT);
        assertEquals("low", level());
        assertHidden(false, task);

        geofences.removeGeofence(new ArrayList<>(Collections.singletonList("office")), task -> { });
        // Once removed, no pending intent is left registered under the request id.
        assertNull(GeofencingClient.getPendingIntent("office"));
    }
}
