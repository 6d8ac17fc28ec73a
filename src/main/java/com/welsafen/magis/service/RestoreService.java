/*
 * Restores a backed-up user profile into the app as a background service, running every step as a
 * message on one HandlerThread. The backup string from the start intent is decompressed when
 * possible and parsed with Gson. Privacy settings, contacts, SMS, schedules with their alarms and
 * geofences, and internal apps are then restored in that order, followed by the gallery restore,
 * and each step posts the message for the next. The schedule, virtual-install and Play Store
 * phases walk their lists one item at a time, sharing the counter and size fields as a cursor, and
 * move on when a callback or reply message arrives. The chain is only started once the Google API
 * user is logged in, and the service stops itself after scheduling the gallery restore or when the
 * backup cannot be parsed.
 */
package com.welsafen.magis.service;

import android.app.AlarmManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.lody.virtual.client.core.VirtualCore;
import com.welsafen.magis.manager.AlarmScheduler;
import com.welsafen.magis.manager.GalleryRestoreScheduler;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.data.repository.local.ContactDatabase;
import com.welsafen.magis.data.db.repository.ScheduleDatabase;
import com.welsafen.magis.data.repository.local.SmsDatabase;
import com.welsafen.magis.data.repository.local.UserDatabase;
import com.welsafen.magis.data.repository.MagisContactRepository;
import com.welsafen.magis.data.repository.UserSchedulesRepository;
import com.welsafen.magis.data.repository.SmsRepository;
import com.welsafen.magis.data.repository.UserRepository;
import com.welsafen.magis.data.MagisContact;
import com.welsafen.magis.data.MagisInternalApp;
import com.welsafen.magis.data.MagisLocation;
import com.welsafen.magis.data.MagisPrivacySettings;
import com.welsafen.magis.data.MagisSchedule;
import com.welsafen.magis.data.SmsMessage;
import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.data.UserPrivacy;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.task.FetchTask;
import com.welsafen.magis.task.LoginResult;
import com.welsafen.magis.googleApi.GoogleApiCallback;
import com.welsafen.magis.googleApi.GoogleApiManager;
import com.welsafen.magis.googleApi.GooglePlayDataThread;
import com.welsafen.magis.rest.model.content.DownloadLinkItem;
import com.welsafen.magis.security.AppLockManager;
import com.welsafen.magis.user.AppPackageInfo;
import com.welsafen.magis.user.DownloadProgress;
import com.welsafen.magis.user.VirtualAppInstallRequest;
import com.welsafen.magis.utils.CompressionUtils;
import com.welsafen.magis.utils.DownloadQueueManager;
import com.welsafen.magis.utils.NetworkUtils;
import com.welsafen.magis.utils.NotificationHelper;
import com.welsafen.magis.utils.VirtualAppHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class RestoreService extends BaseGeofenceService {
    /**
     * Intent extra holding the backup string, which may be compressed for
     * CompressionUtils.uncompressString or be plain JSON; MESSAGE_RESTORE_DATA accepts both.
     */
    public static final String KEY_BACKUP_JSON_DATA = "key_backup_data";
    public static final String KEY_BACKUP_GALLERY_DATA = "key_backup_gallery";
    /**
     * Codes 0 to 10 drive the restore steps. Code 8, VirtualAppHandler's MESSAGE_APP_INSTALLED,
     * continues the virtual installs.
     */
    private static final int MESSAGE_RESTORE_DATA = 0;
    private static final int MESSAGE_RESTORE_DATA_FINISHED = 1;
    private static final int MESSAGE_GET_APP_LINK_FROM_PLAYSTORE = 3;
    private static final int MESSAGE_RESTORE_APPS = 6;
    private static final int MESSAGE_RESTORE_EVENTS = 5;
    private static final int MESSAGE_RESTORE_GALLERY = 7;
    private static final int MESSAGE_RESTORE_CONTACTS = 9;
    private static final int MESSAGE_RESTORE_SMS = 10;

    /**
     * Play Store download links, one added per successful lookup reply;
     * MESSAGE_RESTORE_DATA_FINISHED queues them for download, and only when the list is empty does
     * it mark the home screen ready instead.
     */
    private ArrayList<String> appsFromPlayStoreDownloadLinks = new ArrayList<>();
    /**
     * Backed-up packages that are missing for the user and that the host device cannot supply;
     * built in filterAppsFromPrimaryPhone and walked by getNextAppFromPlayStore.
     */
    private ArrayList<String> appsToDownloadfromGooglePlayStore;
    /**
     * Reply codes for a Play Store lookup; the handler advances counter on both, and only the
     * fetched reply carries a link in msg.obj.
     */
    public static final int MESSAGE_GOOGLE_PLAY_APP_DOWNLOAD_LINK_FETCHED = 21;
    public static final int MESSAGE_GOOGLE_PLAY_APP_DOWNLOAD_LINK_ERROR = 41;

    public static final String GOOGLE_PLAY_LINK = "google play link";

    /**
     * Shared cursor for the schedule delete, schedule add, virtual install and Play Store phases,
     * each of which compares it against size, so a phase must only begin after the previous one
     * has finished.
     */
    private int counter;        //being used as index pointer
    /**
     * Item count of whichever phase is currently using counter.
     */
    private int size;
    private ArrayList<VirtualAppInstallRequest> appsToInstall;
    private RestoreMessageHandler mServiceHandler;
    /**
     * Holds the stored schedules while they are being deleted, then is replaced by the backup's
     * schedules while they are being added.
     */
    private List<MagisSchedule> schedules;
    private String galleryEndointUrl;
    private Looper mServiceLooper;

    private String TAG = getClass().getSimpleName();
    private MagisContactRepository userContactRepo;
    private SmsRepository userSmsRepo;
    private UserRepository userRepo;
    private UserSchedulesRepository userSchedulesRepo;
    private LoginManager loginManager;
    /**
     * Backup parsed by MESSAGE_RESTORE_DATA; every later step reads it, so none of them may run
     * before it is set.
     */
    private MagisUser restoreMagisUser;
    private GooglePlayDataThread mPlayStoreDataManager;

    private AlarmManager alarmMgr;
    /**
     * Kept so the login callback can pass the start intent on to handleRestoreIntent.
     */
    private Intent intent;
    public static final int TASK_NOTIFICATION_ID = 7;
    private VirtualAppHandler mVirtualAppHandler;

    /**
     * True from onCreate until onDestroy.
     */
    public static boolean isServiceRunning;

    /**
     * Replaces the stored contacts of the backup's user id with the backed-up ones, then starts
     * the SMS step even when nothing was restored.
     */
    private void restoreContacts() {
        List<MagisContact> contacts = restoreMagisUser.getNonDaoMagisContacts();
        if (contacts != null) {

            // Existing contacts are wiped only when the backup holds a list: a null list leaves
            // them untouched, while an empty list clears them.
            userContactRepo.deleteAllMagisContacts(restoreMagisUser.getId());
            for (MagisContact magisContact : contacts) {
                // The backup's own key is cleared before each save.
                magisContact.setId(null);
                userContactRepo.saveMagisContact(magisContact);
            }
        }
        //now restore messages

        mServiceHandler.sendEmptyMessage(MESSAGE_RESTORE_SMS);

    }

    /**
     * Same pattern as restoreContacts for SMS: wipe and re-save only when the list is non-null,
     * clearing each stored id, then hand over to the schedule step.
     */
    private void restoreSms() {
        List<SmsMessage> sms = restoreMagisUser.getNonDaoMagisSms();
        if (sms != null) {

            userSmsRepo.deleteAllMagisSms(restoreMagisUser.getId());
            for (SmsMessage magisSms : sms) {
                magisSms.setId(null);
                userSmsRepo.saveMagisSms(magisSms);
            }
        }
        //now schedules
        mServiceHandler.sendEmptyMessage(MESSAGE_RESTORE_EVENTS);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("RestoreService", "onCreate");
        isServiceRunning = true;
        loginManager = LoginManager.getmInstance();
        userRepo = UserRepository.getInstance(UserDatabase.getInstance(this));
        userSchedulesRepo = UserSchedulesRepository.getInstance(ScheduleDatabase.getInstance(this));
        userSmsRepo = SmsRepository.getInstance(SmsDatabase.getInstance(this));
        userContactRepo = MagisContactRepository.getInstance(ContactDatabase.getInstance(this));
        alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);

        HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new RestoreMessageHandler(mServiceLooper);
        mPlayStoreDataManager = new GooglePlayDataThread("search", mServiceHandler, this);
        mVirtualAppHandler = new VirtualAppHandler("virtual", mServiceHandler, this);
    }

    /**
     * Shows the ongoing restore notification and posts the backup string as the first step; from
     * here on, every step runs on the handler thread.
     */
    private void handleRestoreIntent(Intent intent) {
        try {
            this.intent = intent;
            NotificationHelper.getInstance(this).createTaskNotification(this, "Restore", "Restoring Data...", true);
            Message message = mServiceHandler.obtainMessage();
            // A null intent, which START_STICKY restarts can deliver, yields an empty string here
            // rather than a null obj.
            message.obj = (intent != null) ? intent.getStringExtra(KEY_BACKUP_JSON_DATA) : "";
            message.what = MESSAGE_RESTORE_DATA;
            mServiceHandler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("RestoreService", "onStartCommand");

        this.intent = intent;
        // The restore needs a logged-in Google API user; otherwise it waits for the login task,
        // which calls handleRestoreIntent with the saved intent.
        if (GoogleApiManager.getInstance(this).getUser().isLoggedIn()) {
            handleRestoreIntent(intent);
        } else {
            loginToPlayStoreAPI();
        }
        return START_STICKY;
    }

    private void loginToPlayStoreAPI() {
        // Runs the login through FetchTask; onPostExecute starts the restore only when the result
        // has no error, and otherwise passes the error's cause to NetworkUtils.noNetwork without
        // posting any step.
        new FetchTask(new GoogleApiCallback(this)) {
            @Override
            protected void onPostExecute(LoginResult result) {
                super.onPostExecute(result);

                if (result.getError() == null) {
                    handleRestoreIntent(RestoreService.this.intent);
                } else {
                    NetworkUtils.noNetwork(result.getError().getCause());
                }
            }
        }.execute();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        isServiceRunning = false;
        mServiceLooper.quitSafely();
    }

    // Handler that receives messages from the thread
    private final class RestoreMessageHandler extends Handler {
        public RestoreMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            String restoreString;
            switch (msg.what) {
                case MESSAGE_RESTORE_DATA:
                    restoreString = (String) msg.obj;
                    String decompressedData = null;
                    // shouldTryNormal true means parse decompressedData. Decompression success
                    // gives true. An IOException saying "Not in GZIP format", or another exception
                    // saying "bad base-64", gives false and the raw string is parsed as JSON. Any
                    // other failure gives true with decompressedData still null.
                    boolean shouldTryNormal = false;
                    try {
                        decompressedData = CompressionUtils.uncompressString(restoreString);
                        shouldTryNormal = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (e.getMessage() == null || !e.getMessage().equals("Not in GZIP format")) {
                            shouldTryNormal = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (!e.getMessage().equals("bad base-64")) {
                            shouldTryNormal = true;
                        }
                    }

                    // Gson returns null for a null input, so a failed decompression ends up in
                    // stopSelf below.
                    restoreMagisUser = new Gson().fromJson(shouldTryNormal ? decompressedData : restoreString, MagisUser.class);
                    if (restoreMagisUser != null) {
                        restorePrivacy();
                    } else {
                        stopSelf();
                    }
                    break;

                case MESSAGE_RESTORE_DATA_FINISHED:
                    // Runs once the app phases end, or earlier when a geofence cannot be added; it
                    // closes the notification before deciding between queueing downloads and
                    // finishing.
                    Log.d("RestoreService", "MESSAGE_RESTORE_DATA_FINISHED");
                    NotificationHelper.getInstance(getApplicationContext()).cancelNotification("notification restore id", TASK_NOTIFICATION_ID);
                    MagisUser magisUser = LoginManager.getmInstance().getMagisUser();

                    if (!appsFromPlayStoreDownloadLinks.isEmpty()) {
                        // The queue total is set first, so that progress is counted against all
                        // links, for example 3 links give a total of 3.
                        DownloadQueueManager.getInstance().setTotal(appsFromPlayStoreDownloadLinks.size());
                        for (int i = 0; i < appsFromPlayStoreDownloadLinks.size(); i++) {
                            DownloadLinkItem downloadLink = new DownloadLinkItem();
                            downloadLink.setLink(appsFromPlayStoreDownloadLinks.get(i));
                            downloadLink.setTags(GOOGLE_PLAY_LINK);
                            Log.d("RestoreService", "added to Restore: " + appsFromPlayStoreDownloadLinks.get(i));
                            DownloadQueueManager.getInstance().addItemToDownloadQ("restore 221", false, "App", downloadLink.getLink(), downloadLink.getIconUrl(), downloadLink.getLink(), 6);
                        }
                    } else {
                        // With no Play Store downloads pending, the user is marked ready for the
                        // home screen now and listeners get a finished broadcast.
                        magisUser.setHomePrepeared(true);
                        magisUser.setUserAllowedToEnterHomeScreen(true);
                        LoginManager.getmInstance().saveMagisUser(magisUser);
                        sendBroadcast(true);
                    }
                    // The gallery step follows in both branches.
                    mServiceHandler.sendEmptyMessage(MESSAGE_RESTORE_GALLERY);
                    break;

                case MESSAGE_RESTORE_APPS:
                    deleteAppsNotIncludedInBackup();
                    break;
                case MESSAGE_RESTORE_EVENTS:
                    //now restore schedules
                    deleteAllSchedulesBeforeRestore();
                    break;
                case MESSAGE_RESTORE_GALLERY:
                    // Gallery restore is handed to a scheduler, and the service then stops, which
                    // makes this the final step.
                    GalleryRestoreScheduler scheduler = new GalleryRestoreScheduler();
                    scheduler.scheduleGalleryRestore(RestoreService.this);
                    stopSelf();
                    break;
                case VirtualAppHandler.MESSAGE_APP_INSTALLED:
                    // continue with the next app to install
                    counter++;
                    getNextApp();
                    break;

                case MESSAGE_RESTORE_CONTACTS:
                    restoreContacts();
                    break;
                case MESSAGE_RESTORE_SMS:
                    restoreSms();
                    break;
                case MESSAGE_GOOGLE_PLAY_APP_DOWNLOAD_LINK_FETCHED:
                    // Both lookup replies advance the cursor so that a failed package does not
                    // stall the chain; only a fetched link is kept.
                    counter++;
                    restoreString = (String) msg.obj;
                    appsFromPlayStoreDownloadLinks.add(restoreString);
                    getNextAppFromPlayStore();

                    break;
                case MESSAGE_GOOGLE_PLAY_APP_DOWNLOAD_LINK_ERROR:
                    counter++;
                    getNextAppFromPlayStore();

                    break;
                case MESSAGE_GET_APP_LINK_FROM_PLAYSTORE:
                    // The lookup is started from the handler thread, with the package name in
                    // msg.obj.
                    restoreString = (String) msg.obj;
                    mPlayStoreDataManager.getAppDownloadLink(restoreString);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Starts the Play Store phase by resetting the cursor over appsToDownloadfromGooglePlayStore;
     * an empty list goes straight to the finish step.
     */
    private void getAppsFromPlayStore() {
        counter = 0;
        size = appsToDownloadfromGooglePlayStore.size();
        Log.d("RestoreService", "getAppsFromPlayStore 0");
        if (!appsToDownloadfromGooglePlayStore.isEmpty()) {
            Log.d("RestoreService", "getAppsFromPlayStore 1");
            getNextAppFromPlayStore();
        } else {
            Log.d("RestoreService", "getAppsFromPlayStore 2");
            endingRestoreService();
        }
    }

    /**
     * Posts a lookup for the package at counter, or finishes the restore once counter reaches
     * size, e.g. 2 packages finish after the second reply raises counter to 2.
     */
    private void getNextAppFromPlayStore() {
        if (counter < size) {
            String packageName = appsToDownloadfromGooglePlayStore.get(counter);
            mServiceHandler.sendMessage(mServiceHandler.obtainMessage(MESSAGE_GET_APP_LINK_FROM_PLAYSTORE, packageName));
        } else {
            endingRestoreService();
        }
    }

    /**
     * Collects each backed-up app that has no internal-app record for the current user, logs three
     * AppsFlyer events per app with an empty value map, and either finishes or tries to install
     * the collected apps.
     */
    private void restoreApps() {
        List<MagisInternalApp> internalApps = restoreMagisUser.getMagisInternalApps();

        List<String> listToDownloadFromGoogle = new ArrayList<>();

        HashMap<String, Object> eventValue = new HashMap<>();
        for (int i = 0; i < internalApps.size(); i++) {
            MagisInternalApp app = internalApps.get(i);
            if (!isAppInstalled(app.getPackageName())) {
                listToDownloadFromGoogle.add(app.getPackageName());
                AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "App Downloaded: " + app.getPackageName(), eventValue);
                AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "App downloads from Restore", eventValue);
                AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "Total App Downloads", eventValue);
            }
        }

        if (listToDownloadFromGoogle.isEmpty()) {
            endingRestoreService();
        } else {
            filterAppsFromPrimaryPhone(listToDownloadFromGoogle);
        }
    }

    private void deleteAppsNotIncludedInBackup() {
        // Apps named in the preinstalled_apps resource are never removed, even when the backup
        // lacks them.
        List<String> preinstalledApps = Arrays.asList(getResources().getStringArray(R.array.preinstalled_apps));

        boolean isAppNotPresent;
        // Removes from the virtual environment and the repository every installed internal app
        // whose package is absent from the backup, then continues with restoreApps.
        List<MagisInternalApp> restoreInternalApps = restoreMagisUser.getMagisInternalApps();
        List<MagisInternalApp> installedApps = userRepo.getUserInternalApps(LoginManager.getmInstance().getMagisUser().getId());

        for (int i = 0; i < installedApps.size(); i++) {
            MagisInternalApp app = installedApps.get(i);
            isAppNotPresent = true;
            // Linear search by package name; e.g. with installed A, B and backed-up B, only A is
            // marked absent.
            for (int j = 0; j < restoreInternalApps.size(); j++) {
                MagisInternalApp backedUpApp = restoreInternalApps.get(j);
                if (app.getPackageName().equals(backedUpApp.getPackageName())) {
                    isAppNotPresent = false;
                    break;
                }
            }
            if (isAppNotPresent) {
                if (!preinstalledApps.contains(app.getPackageName())) {
                    VirtualCore.get().uninstallPackageAsUser(app.getPackageName(), app.getVirtualAppUserId());
                    userRepo.deleteInternalApp(app);
                }
            }
        }
        restoreApps();
    }

    /**
     * Splits the missing packages. Those installed on the host device become virtual install
     * requests from their APK path, and the rest stay in the Play Store list.
     */
    private void filterAppsFromPrimaryPhone(List<String> listToDownloadFromGoogle) {
        appsToDownloadfromGooglePlayStore = new ArrayList<>();
        appsToDownloadfromGooglePlayStore.addAll(listToDownloadFromGoogle);
        Log.d("RestoreService", "listToDownloadFromGoogle = " + appsToDownloadfromGooglePlayStore.size());

        appsToInstall = new ArrayList<>();
        PackageManager packageManager = getApplicationContext().getPackageManager();
        for (int i = 0; i < listToDownloadFromGoogle.size(); i++) {
            try {
                String sourceDirPath = null;
                // Looks the package up on the host device; a NameNotFoundException leaves it in
                // the Play Store list.
                ApplicationInfo packageInfo = packageManager.getApplicationInfo(listToDownloadFromGoogle.get(i), 0);
                // publicSourceDir is preferred, with sourceDir used only when it is null.
                if (packageInfo.publicSourceDir != null) {
                    sourceDirPath = packageInfo.publicSourceDir;
                } else {
                    sourceDirPath = packageInfo.sourceDir;
                }
                if (sourceDirPath != null) {
                    AppPackageInfo info = new AppPackageInfo();
                    info.setPackageName(listToDownloadFromGoogle.get(i));
                    info.setPath(sourceDirPath);
                    VirtualAppInstallRequest installRequest = new VirtualAppInstallRequest(info);
                    appsToInstall.add(installRequest);
                    // Removing by value keeps the Play Store list to the packages that cannot be
                    // installed locally, e.g. missing [A, B] with A on the device leaves [B].
                    appsToDownloadfromGooglePlayStore.remove(listToDownloadFromGoogle.get(i));
                }


            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        //install app from virtual core
        if (appsToInstall.isEmpty()) {
            getAppsFromPlayStore();
        } else {
            counter = 0;
            size = appsToInstall.size();
            getNextApp();
        }

    }

    /**
     * Installs the request at counter, or moves on to the Play Store phase after the last install,
     * whose own reset reuses counter and size.
     */
    private void getNextApp() {
        if (counter < size) {
            VirtualAppInstallRequest request = appsToInstall.get(counter);
            installApp(request);
        } else {
            getAppsFromPlayStore();
        }
    }

    /**
     * The install is asynchronous; the chain continues only when MESSAGE_APP_INSTALLED comes back.
     */
    private void installApp(VirtualAppInstallRequest request) {
        mVirtualAppHandler.addVirtualAppAsync(request);
    }

    /**
     * An app counts as installed when the repository has an internal-app record for it under the
     * current user.
     */
    private boolean isAppInstalled(String packageName) {
        long magisUserId = LoginManager.getmInstance().getMagisUser().getId();
        MagisInternalApp internalApp = userRepo.getUserInternalApp(packageName, magisUserId);
        return internalApp != null;
    }

    /**
     * True when the repository has an icon-drop entry for this package and icon name under the
     * current user.
     */
    private boolean isIconDropInstalled(String packageName, String iconDropName) {
        long magisUserId = LoginManager.getmInstance().getMagisUser().getId();
        return userRepo.getUserIconDropApp(packageName, iconDropName, magisUserId) != null;
    }

    /**
     * Posted rather than called, so the finish step runs on the handler thread even when reached
     * from a geofence callback.
     */
    private void endingRestoreService() {
        mServiceHandler.sendEmptyMessage(MESSAGE_RESTORE_DATA_FINISHED);

    }

    /**
     * Loads the current user's schedules and deletes them one at a time; counter is not set here
     * and relies on still being 0, since no earlier step moves it.
     */
    private void deleteAllSchedulesBeforeRestore() {
        schedules = userSchedulesRepo.getSchedules(LoginManager.getmInstance().getMagisUser().getId());
        size = schedules.size();
        deleteNextSchedule();

    }

    /**
     * Each deletion calls back into this method through deleteAlarmAndFinish, possibly after an
     * asynchronous geofence removal. When the list is done, the cursor is reset and the backup's
     * schedules are added.
     */
    private void deleteNextSchedule() {
        if (counter < size) {

            final MagisSchedule schedule = schedules.get(counter);
            MagisLocation location = schedule.getMagisLocation();

            // Active schedules are kept: only the cursor advances past them.
            if (isScheduleActive(schedule)) {
                counter++;
                deleteNextSchedule();
                return;
            }
            if (location != null) {
                deleteScheduleLocation(schedule);
            } else {
                deleteAlarmAndFinish(schedule.getId());
            }
        } else {
            //at this point all inactive schedules are stopped and deleted
            //now add new schedules
            counter = 0;
            size = 0;
            registerNewSchedulersFromResponse(restoreMagisUser.getMagisSchedules());

        }
    }

    /**
     * Active means the schedule period is active and either there is no location or the location
     * is active; e.g. an active period with an inactive location counts as inactive and is
     * deleted.
     */
    private boolean isScheduleActive(MagisSchedule schedule) {
        return (schedule.getSchedulePeriodActive() && schedule.getMagisLocation() == null) || (schedule.getSchedulePeriodActive() && schedule.getMagisLocation() != null && schedule.getMagisLocation().isActive());
    }

    /**
     * Removes the schedule's geofence by its request id; the alarm and database row are deleted
     * whether the removal succeeds or fails, so the chain always continues.
     */
    private void deleteScheduleLocation(final MagisSchedule schedule) {

        final ArrayList<String> geofence = new ArrayList<>();
        geofence.add(schedule.getMagisLocation().getGeofenceRequestId());
        removeGeofence(geofence, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.d("zz", "geofence removed status success");
                    //now delete alarm and entry from local db
                    deleteAlarmAndFinish(schedule.getId());


                } else {
                    Log.d("zz", "geofence removed status errpor" + task.getException().getMessage());
                    // the schedule is still deleted, so the restore goes on
                    deleteAlarmAndFinish(schedule.getId());
                }
            }
        });
    }


    /**
     * Cancels both alarms, deletes the row and advances to the next schedule.
     */
    private void deleteAlarmAndFinish(long scheduleId) {
        cancelAlarms(scheduleId);
        userSchedulesRepo.deleteSchedule(scheduleId);
        counter++;
        deleteNextSchedule();
    }

    private void cancelAlarms(long id) {
        // Both the start and end PendingIntents come from the same factory used to set them, so
        // cancel matches the alarms that were registered.
        alarmMgr.cancel(AlarmScheduler.PendingIntentFactory.getStartPendingIntent(this, id));
        alarmMgr.cancel(AlarmScheduler.PendingIntentFactory.getEndPendingIntent(this, id));
    }

    /**
     * Copies the backup's privacy flags, security level and PIN onto the current user's settings,
     * saves them, updates the app lock state to the restored level, then posts the contacts step.
     */
    private void restorePrivacy() {

        MagisPrivacySettings magisPrivacySettings = loginManager.getmMagisPrivacySettings();
        if (restoreMagisUser != null) {
            // The five flags come from the backup's session settings and overwrite the current
            // MagisPrivacySettings field by field.
            boolean hasAlerts = restoreMagisUser.getNonDaoSessionPrivacy().getNonDaoSessionSettings().getHasAlerts();
            boolean showCallerId = restoreMagisUser.getNonDaoSessionPrivacy().getNonDaoSessionSettings().getShowCallerId();
            boolean hasPin = restoreMagisUser.getNonDaoSessionPrivacy().getNonDaoSessionSettings().getHasPin();
            boolean hiddenIcon = restoreMagisUser.getNonDaoSessionPrivacy().getNonDaoSessionSettings().getHiddenIcon();
            boolean hasSound = restoreMagisUser.getNonDaoSessionPrivacy().getNonDaoSessionSettings().getHasSound();

            magisPrivacySettings.setHasAlerts(hasAlerts);
            magisPrivacySettings.setShowCallerId(showCallerId);
            magisPrivacySettings.setHasPin(hasPin);
            magisPrivacySettings.setHiddenIcon(hiddenIcon);
            magisPrivacySettings.setHasSound(hasSound);

            // save magis privacy settings
            userRepo.saveMagisPrivacySettings(magisPrivacySettings);

            // Security level and PIN go onto the currently logged-in user's UserPrivacy, not onto
            // the backup's user.
            UserPrivacy userPrivacy = loginManager.getMagisUser().getUserPrivacy();
            userPrivacy.setSecurityLevel(restoreMagisUser.getNonDaoSessionPrivacy().getSecurityLevel());
            userPrivacy.setPinCode(restoreMagisUser.getNonDaoSessionPrivacy().getPinCode());

            // save userPrivacy
            userRepo.saveUserPrivacy(userPrivacy);

            AppLockManager appLockManager = AppLockManager.getmInstance(this);

            // The app lock state is updated with the restored security level.
            appLockManager.updateAppState(restoreMagisUser.getNonDaoSessionPrivacy().getSecurityLevel());
        }
        mServiceHandler.sendEmptyMessage(MESSAGE_RESTORE_CONTACTS);
    }


    /**
     * Sends a local broadcast, inside this app only, with a DownloadProgress whose finished flag
     * is state.
     */
    private void sendBroadcast(boolean state) {
        DownloadProgress progress = new DownloadProgress();
        progress.setFinished(state);
        Intent intent = new Intent("com.welsafen.magis.datingphone.progress_updates");
        intent.putExtra("download progress", progress);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Switches schedules to the backup's list and walks it from counter, which the caller has
     * reset to 0.
     */
    private void registerNewSchedulersFromResponse(List<MagisSchedule> magisSchedules) {
        this.schedules = magisSchedules;
        size = magisSchedules.size();
        addNextSchedule();
    }

    /**
     * Saves the schedule's settings and the schedule itself, sets its alarm, then advances to the
     * next schedule.
     */
    private void setupAlarm(MagisSchedule schedule) {

        MagisPrivacySettings settings = schedule.getNonDaoSessionSettings();
        // The settings' backup id is cleared before saving.
        settings.setId(null);
        userRepo.saveMagisPrivacySettings(settings);
        schedule.setMagisSettings(settings);
        userSchedulesRepo.saveSchedule(schedule);
        new AlarmScheduler(RestoreService.this, schedule).setAlarmEvent();


        counter++;
        addNextSchedule();
    }


    private void addNextSchedule() {
        if (counter < size) {
            final MagisSchedule magisSchedule = schedules.get(counter);
            // One-off schedules starting before now plus 300000 ms are skipped. E.g. "no
            // repetition" starting in 4 minutes is dropped, one in 6 minutes is restored, and
            // repeating schedules are always kept.
            if (magisSchedule.getTimeFrom() <= System.currentTimeMillis() + (5 * 60 * 1000) && magisSchedule.getRepetitionType().equals("no repetition")) {
                counter++;
                addNextSchedule();
            } else {
                // The backup id is cleared before the schedule is saved.
                magisSchedule.setId(null);
                if (magisSchedule.getNonDaoSessionLocation() != null) {
                    addNewSchedule(magisSchedule);


                } else {
                    setupAlarm(magisSchedule);
                }
            }


        } else {
            // After the last schedule the app phase begins, starting with removal of apps absent
            // from the backup.
            mServiceHandler.sendEmptyMessage(MESSAGE_RESTORE_APPS);
        }
    }

    /**
     * Restores a location schedule: the location starts inactive with a fresh geofence request id,
     * the schedule is saved, and the geofence is registered; the alarm is set only in the success
     * callback.
     */
    private void addNewSchedule(final MagisSchedule magisSchedule) {
        final MagisLocation location = magisSchedule.getNonDaoSessionLocation();
        location.setActive(false);
        location.setGeofenceRequestId(UUID.randomUUID().toString());

        final LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        // Saved before addGeofence, which receives the schedule's id.
        userSchedulesRepo.saveSchedule(magisSchedule);
        Geofence geofenceObj = createGeofence(latLng, location.getRadius(), location.getGeofenceRequestId());
        final List<Geofence> geofences = getGeofenceList(geofenceObj);
        Log.d("zz", "geofenceId r" + location.getGeofenceRequestId());
        addGeofence(magisSchedule.getId(), geofences, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    //need setupAlarm
                    location.setId(null);
                    userSchedulesRepo.saveMagisLocation(location);
                    magisSchedule.setMagisLocation(location);
                    setupAlarm(magisSchedule);

                    Log.d("zz", "geofence added");
                } else {
                    // On failure the chain jumps to the finish step and this schedule is deleted,
                    // so remaining schedules and the app phases are not processed.
                    endingRestoreService();
                    userSchedulesRepo.deleteSchedule(magisSchedule.getId());
                    Log.d("zz", "geofence task error" + task.getException().getMessage());
                }
            }
        });
    }


}
