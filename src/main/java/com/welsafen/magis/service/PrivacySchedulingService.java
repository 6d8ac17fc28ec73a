/*
 * Reacts to schedule events delivered as intents on the IntentService worker thread: a time start,
 * a time end, or a geofence transition, each carrying a schedule id. Time starts and geofence
 * entries mark the schedule period or its location active, save it, and apply temporary privacy
 * settings through AppLockManager once canApplyPrivacySettings agrees. Time ends and geofence
 * exits restore the earlier privacy level. A schedule with a location needs both flags set, so the
 * time and geofence events can arrive in either order and the settings apply only after the second
 * one. After a time end, the schedule is deleted or moved forward to its next daily or weekly
 * period.
 */
package com.welsafen.magis.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.data.db.repository.ScheduleDatabase;
import com.welsafen.magis.data.MagisSchedule;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.security.AppLockManager;
import com.welsafen.magis.utils.NotificationHelper;

import java.util.ArrayList;
import java.util.List;

public class PrivacySchedulingService extends IntentService {
    public static final String ACTION_PRIVACY_SCHEDULE_EVENT_START = "com.welsafen.magis.datingphone.service.action.START";
    public static final String ACTION_PRIVACY_SCHEDULE_EVENT_END = "com.welsafen.magis.datingphone.service.action.END";
    /**
     * The geofence action is matched in onHandleIntent like the other two but has no static
     * starter method below.
     */
    public static final String ACTION_PRIVACY_SCHEDULE_GEOFENCE = "com.welsafen.magis.datingphone.service.action.GEOFENCE";

    public static final String EXTRA_PARAM_SCHEDULE_ID = "com.welsafen.magis.datingphone.service.extra.SCHEDULE_ID";
    public static final String TAG = "schedule_service";

    public static final int GEOFENCE_NOTIFICATION_ID = 0;

    public static final String EXTRA_NOTIFICATION_ID = "extra notification id";

    private AppLockManager appLockManager;
    private ScheduleDatabase scheduleRepository;
    private LoginManager loginSessionManager;
    private GeofencingClient geofencingClient;
    private boolean geofenceRemovedSuccesfull;

    public PrivacySchedulingService() {
        super("ApplicationPrivacyService");
    }

    /**
     * The singletons and the geofencing client are fetched once per service instance, before any
     * intent is handled, so every handler below can use them.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        appLockManager = AppLockManager.getmInstance(this);
        scheduleRepository = ScheduleDatabase.getInstance(this);
        loginSessionManager = LoginManager.getmInstance();
        geofencingClient = LocationServices.getGeofencingClient(this);

    }

    /**
     * Queues a START intent for the given schedule; IntentService runs it later on its worker
     * thread, after any intents already queued.
     */
    public static void startActionEventBeginning(Context context, long scheduleId) {
        Intent intent = new Intent(context, PrivacySchedulingService.class);
        intent.setAction(ACTION_PRIVACY_SCHEDULE_EVENT_START);
        intent.putExtra(EXTRA_PARAM_SCHEDULE_ID, scheduleId);
        context.startService(intent);
    }

    public static void startActionEventEnd(Context context, long scheduleId) {
        Intent intent = new Intent(context, PrivacySchedulingService.class);
        intent.setAction(ACTION_PRIVACY_SCHEDULE_EVENT_END);
        intent.putExtra(EXTRA_PARAM_SCHEDULE_ID, scheduleId);
        context.startService(intent);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored.
        if (intent != null) {
            Log.d(TAG, "onHandleIntent:  != null ");
            final String action = intent.getAction();
            if (ACTION_PRIVACY_SCHEDULE_EVENT_START.equals(action)) {
                // Start is handled only with a logged-in user (-1 means none), and only when
                // getScheduleFromUser finds the schedule under that user's id, so a schedule
                // belonging to another account does nothing.
                if (loginSessionManager.getPrefsUserId() != -1) {
                    final long scheduleId = intent.getLongExtra(EXTRA_PARAM_SCHEDULE_ID, -1);
                    final long prefsUserId = loginSessionManager.getMagisUser().getId();

                    final MagisSchedule schedule = scheduleRepository.getScheduleFromUser(scheduleId, prefsUserId);

                    //is the same user logged who has created this schedule
                    if (schedule != null) {
                        handleActionTimeStart(scheduleId);
                    }
                }

            } else if (ACTION_PRIVACY_SCHEDULE_EVENT_END.equals(action)) {
                // No login check happens here; handleActionTimeEnd checks ownership before
                // restoring, but deletes or reschedules the schedule whoever is logged in.
                final long scheduleId = intent.getLongExtra(
                        EXTRA_PARAM_SCHEDULE_ID, -1);
                handleActionTimeEnd(scheduleId);
            } else if (ACTION_PRIVACY_SCHEDULE_GEOFENCE.equals(action)) {
                Log.d("zz","onHandleIntent: action geofence "+ action);
                // Geofence events also need a logged-in user; the schedule id comes from the
                // intent extra, or -1 if it is absent.
                long prefsUserId = loginSessionManager.getPrefsUserId();
                if(prefsUserId != -1){
                    long scheduleId = intent.getLongExtra(EXTRA_PARAM_SCHEDULE_ID, -1);
                    handleGeofenceEvent(scheduleId,intent);
                }

            }

        }


    }

    private void handleGeofenceEvent(long scheduleId, Intent intent) {
        // The GeofencingEvent is parsed from the same intent; on error only a message is logged
        // and no schedule state changes.
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            String errorMessage = getErrorString(geofencingEvent.getErrorCode());
            Log.d(TAG, "onHandleIntent: " + errorMessage);
            return;
        }


        // Only ENTER and EXIT transitions are acted on; any other value, such as a dwell, falls
        // through both checks.
        int geofenceTransition = geofencingEvent.getGeofenceTransition();

        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            final List<Geofence> triggeringGeofences =
                    geofencingEvent.getTriggeringGeofences();

            String geofenceTransitionDetails = getTransitionDetails(
                    geofenceTransition,
                    triggeringGeofences
            );
            handleGeofenceEnter(scheduleId);
        }


        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            final List<Geofence> triggeringGeofences =
                    geofencingEvent.getTriggeringGeofences();

            String geofenceTransitionDetails = getTransitionDetails(
                    geofenceTransition,
                    triggeringGeofences
            );
            handleGeofenceExit(scheduleId);
        }

    }

    private void handleGeofenceEnter(long scheduleId) {
        // The location flag is set and saved before canApplyPrivacySettings runs, because that
        // check reads the flag. If the time period has not begun yet, the check fails and the
        // settings wait for handleActionTimeStart, which then finds the location already active.
        MagisSchedule magisSchedule = getMagisSchedule(scheduleId);
        if (magisSchedule != null) {
            magisSchedule.getMagisLocation().setActive(true);
            scheduleRepository.saveMagisLocation(magisSchedule.getMagisLocation());

            Log.d(TAG, " enter geofence set active");
            if (canApplyPrivacySettings(magisSchedule)) {
                NotificationHelper.getInstance(this).createScheduleActiveNotification(
                        this, getString(R.string.start_schedule_title),
                        getString(R.string.start_schedule_content), magisSchedule
                );
                Log.d(TAG, "can apply privacy settngs enter geofence");
                setTempPrivacySettings(magisSchedule);
            }else {
                Log.d(TAG, "can not change privacy setings ");
            }
        }
    }

    private void handleGeofenceExit(long scheduleId) {
        MagisSchedule magisSchedule = getMagisSchedule(scheduleId);
        if (magisSchedule == null) {
            return;
        }

        // The check runs while the location is still active; clearing the flag first would make it
        // fail for location schedules and the privacy level would never be restored. When the
        // check fails, the flag is left as it was.
        if (canApplyPrivacySettings(magisSchedule)) {
            restorePrivacyLevel();
            magisSchedule.getMagisLocation().setActive(false);
            scheduleRepository.saveMagisLocation(magisSchedule.getMagisLocation());
        }

        Log.d(TAG, "geofence exit" + magisSchedule.getTitle());
    }

    private MagisSchedule getMagisSchedule(long scheduleId) {
        return scheduleRepository.getSchedule(scheduleId);
    }


    /**
     * Handle action in the provided background thread with the provided
     * parameters.
     */
    private void handleActionTimeStart(long scheduleId) {
        // Mirrors handleGeofenceEnter for time: the period flag is saved first so that
        // canApplyPrivacySettings sees it. For a location schedule outside its geofence, the
        // settings wait for a later geofence enter.
        final MagisSchedule schedule = getMagisSchedule(scheduleId);
        final String scheduleTitle = schedule.getTitle();
        schedule.setSchedulePeriodActive(true);
        scheduleRepository.saveSchedule(schedule);

        Log.d(TAG, " enter hours start set active");

        if (canApplyPrivacySettings(schedule)) {
            NotificationHelper.getInstance(this).createScheduleActiveNotification(
                    this, getString(R.string.start_schedule_title),
                    getString(R.string.start_schedule_content),
                    schedule
            );
            Log.d(TAG, "handleActionTimeStart: can apply setting for " + scheduleTitle+" schdeule hours enter");
            setTempPrivacySettings(schedule);
        }


    }

    /**
     * Returns false when the logged-in user does not own the schedule. For the owner: no location
     * gives true at once; with a location, period active and location active gives true, while
     * period active and location inactive gives false.
     */
    private boolean canApplyPrivacySettings(MagisSchedule schedule) {
        final long userIdForSchedule = schedule.getMagisUserId();
        final long prefsUserId = loginSessionManager.getMagisUser().getId();

        if (userIdForSchedule != prefsUserId) {
            return false;
        }
        // time based
        if (schedule.getMagisLocation() == null) {
            return true;
        }

        return schedule.getSchedulePeriodActive() && schedule.getMagisLocation().isActive();
    }

    private void handleActionTimeEnd(long scheduleId) {
        // The notification and restore run only when a user is logged in (id not -1) and owns the
        // schedule; the repetition step below runs regardless.
        MagisSchedule schedule = getMagisSchedule(scheduleId);
        //ensure that the same user created this schedule
        if (loginSessionManager.getPrefsUserId() != -1 && loginSessionManager.getPrefsUserId() ==
                schedule.getMagisUserId()) {
            NotificationHelper.getInstance(this).createScheduleActiveNotification(
                    this, getString(R.string.end_schedule_title),
                    getString(R.string.end_schedule_content), schedule
            );

            restorePrivacyLevel();
        }



        // Repetition types are matched by their exact stored strings; a value matching none of the
        // three cases leaves the schedule unchanged.
        switch (schedule.getRepetitionType()) {
            //===================================NO REPETITION ===================
            case "no repetition":
                // A one-off schedule is deleted, and its geofence, if it has a location, is
                // unregistered so that no later transitions arrive for it.
                scheduleRepository.deleteSchedule(schedule.getId());
                removeGeofence(schedule);
                break;

            //===============================WEEKLY REPETITION=====================
            case "every week":

                //set next week
                long newStartTime = schedule.getTimeFrom()+604800000L;
                // 604800000 ms is 7 × 24 × 60 × 60 × 1000, one week, so a period from Monday 09:00
                // to 10:00 becomes next Monday 09:00 to 10:00.
                long newEndTime = schedule.getTimeTo()+604800000L;
                schedule.setTimeFrom(newStartTime);
                schedule.setTimeTo(newEndTime);
                // Both flags are cleared so the next period must again see a time start, plus a
                // geofence enter for location schedules, before the settings apply.
                schedule.setSchedulePeriodActive(false);
                //set false for location active
                if(schedule.getMagisLocation()!= null){
                    schedule.getMagisLocation().setActive(false);
                }
                scheduleRepository.saveSchedule(schedule);
                break;

            //===================================DAYLY REPETITION =======================
            case "every day":
                // 86400000 ms is 24 × 60 × 60 × 1000, one day, so each bound moves forward by
                // exactly one day.
                newStartTime = schedule.getTimeFrom()+86400000L;
                newEndTime = schedule.getTimeTo()+86400000L;
                schedule.setTimeFrom(newStartTime);
                schedule.setTimeTo(newEndTime);
                schedule.setSchedulePeriodActive(false);
                //set false for location active
                if(schedule.getMagisLocation()!= null){
                    schedule.getMagisLocation().setActive(false);
                }
                scheduleRepository.saveSchedule(schedule);
                break;
        }
    }

    /**
     * Temporary settings are applied and restored only through AppLockManager; this service keeps
     * no record of the earlier level itself.
     */
    private void setTempPrivacySettings(MagisSchedule schedule) {
        appLockManager.onEventUpdateAppState(schedule);
    }

    private void restorePrivacyLevel() {
        appLockManager.restorePrivacySecurity();
    }

    /**
     * Schedules without a location have no geofence to remove. The request id stored on the
     * location names the geofence, and the completion listener takes no action on the outcome.
     */
    private void removeGeofence(MagisSchedule schedule) {
        if (schedule.getMagisLocation() == null) {
            return;
        }
        final ArrayList<String> geofencesToDelete = new ArrayList<>();
        geofencesToDelete.add(schedule.getMagisLocation().getGeofenceRequestId());
        geofencingClient.removeGeofences(geofencesToDelete)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });
    }


    /**
     * Collects the request ids of the triggering geofences and joins them after a direction word;
     * for example, ENTER with ids a and b gives "Entering a, b".
     */
    private String getTransitionDetails(int geofenceTransition, List<Geofence> triggeringGeofences) {
        ArrayList<String> triggeringGeofencesList = new ArrayList<>();
        for (Geofence geofence : triggeringGeofences) {
            triggeringGeofencesList.add(geofence.getRequestId());
        }

        String status = null;
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            status = "Entering ";
        } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            status = "Exiting ";
        }
        return status + TextUtils.join(", ", triggeringGeofencesList);
    }

    /**
     * Maps the geofencing error codes 1000 to 1002 to short log messages; any other code reads as
     * unknown.
     */
    private static String getErrorString(int errorCode) {
        switch (errorCode) {
            case 1000:
                return "GeoFence not available";
            case 1001:
                return "Too many GeoFences";
            case 1002:
                return "Too many pending intents";
            default:
                return "Unknown error.";
        }
    }

}
