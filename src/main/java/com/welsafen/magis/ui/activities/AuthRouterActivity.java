/*
 * Routes the app's launch screen to registration, a PIN check, a preparation screen or the home
 * screen once start-up work is done. onCreate sets up preferences, services and an alarm. A
 * background WorkerHandler then opens the database session, waits for VirtualCore and posts
 * MESSAGE_DB_INIT_FINISHED to mainHandler on the main thread. From there each step ends by posting
 * the next message code: context fetch, first-run device info, user sync, subscription check and
 * finally goTowardHomeScreen. Screen changes are delayed so the splash stays up for at least
 * SPLASH_MIN_DURATION milliseconds, and loginManager is first assigned on
 * MESSAGE_DB_INIT_FINISHED, which the later steps rely on.
 */
package com.welsafen.magis.ui.activities;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.lody.virtual.client.core.VirtualCore;
import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.broadcast.ActivityPingReceiver;
import com.welsafen.magis.data.repository.local.SmsDatabase;
import com.welsafen.magis.data.repository.local.UserDatabase;
import com.welsafen.magis.data.repository.SmsRepository;
import com.welsafen.magis.data.repository.UserRepository;
import com.welsafen.magis.data.SmsMessage;
import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.googleApi.GoogleApiCallback;
import com.welsafen.magis.googleApi.GoogleApiManager;
import com.welsafen.magis.managers.DaoManager;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.rest.ApiError;
import com.welsafen.magis.rest.ApiErrorParser;
import com.welsafen.magis.rest.model.response.SmsResponse;
import com.welsafen.magis.rest.model.response.CountryResponse;
import com.welsafen.magis.rest.model.response.UserDetailsResponse;
import com.welsafen.magis.rest.model.response.ContextResponse;
import com.welsafen.magis.rest.model.response.SubscriptionResponse;
import com.welsafen.magis.rest.PlainApiClient;
import com.welsafen.magis.security.AppLockManager;
import com.welsafen.magis.task.FetchTask;
import com.welsafen.magis.ui.new_screens.MainRegistrationActivity;
import com.welsafen.magis.user.UserManager;
import com.welsafen.magis.utils.AppConstants;
import com.welsafen.magis.utils.DeviceUtils;
import com.welsafen.magis.utils.ManufacturerChecker;
import com.welsafen.magis.utils.NetworkUtils;
import com.galtato.library.core.GaltaTo;
import com.galtato.library.push.Push;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener; onCreate registers it only on the retry button and the terms
 * text.
 */
public class AuthRouterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes for mainHandler, each naming the step that just finished; the switch in
     * mainHandler maps each one to the next step.
     */
    private static final int MESSAGE_CONTEXT_ID_FETCHED = 1;
    private static final int MESSAGE_USER_LOGGED_OUT_STATE = 2;
    /**
     * Minimum splash time in milliseconds, counted from onCreateStartTime by getSplashScreenDelay;
     * a route chosen earlier waits out the rest.
     */
    private static final int SPLASH_MIN_DURATION = 1500;
    private static final String TAG = "SplashActivity";
    private static final int MESSAGE_DB_INIT_FINISHED = 0;
    private static final int MESSAGE_SUBSCRIPTION_CHECK_FINISHED = 3;
    /**
     * Both device-info outcomes are handled by one shared case, so a failed upload routes exactly
     * like a successful one.
     */
    public static final int MESSAGE_DEVICE_INFO_SENT = 4;
    public static final int MESSAGE_DEVICE_INFO_NOT_SENT = 5;
    private static final int MESSAGE_SYNC_USER = 7;
    private static final int MESSAGE_USER_SYNCED = 8;
    /**
     * Runs on its own background HandlerThread; onDestroy quits that thread's looper.
     */
    private WorkerHandler workerHandler;
    private LoginManager loginManager;
    private AppLockManager appSecurityManager;
    /**
     * The SIM code is the upper-cased ISO country from TelephonyManager and the IP code comes from
     * the country lookup; each is also saved through loginManager.
     */
    private String countryCodeByIP, countryCodeBySIM;
    private PlainApiClient nonObfcRestClient;
    /**
     * Wall-clock milliseconds taken in onCreate, the base from which getSplashScreenDelay measures
     * elapsed splash time.
     */
    private long onCreateStartTime;
    private SharedPreferences defaultSharedPrefs;
    //in app subs prefs
    private IInAppBillingService mService;
    /**
     * True only between onServiceConnected and onServiceDisconnected; onDestroy unbinds only while
     * it is true, and mService stays null until the connection arrives.
     */
    boolean blnBind = false;
    @BindView(R.id.btn_splash_login)
    Button btnLogin;
    @BindView(R.id.btn_splash_sign_up)
    Button btnSighUp;
    @BindView(R.id.tv_splash_text)
    TextView tvSplashText;
    @BindView(R.id.tv_loading)
    TextView tvLoading;
    @BindView(R.id.retry_layout)
    LinearLayout retryLayout;
    @BindView(R.id.retry_btn)
    Button retryBtn;
    @BindView(R.id.iv_splash_logo)
    ImageView splashLogo;
    @BindView(R.id.tv_terms_and_policies)
    TextView tvTerms;
    private TelephonyManager manager;
    /**
     * Set by generateRandomConvId just before each notification message is saved, to a value from
     * 0 to 9998.
     */
    private int randomConfId;
    private SmsRepository magisSmsRepository;
    /**
     * The "mySharedPreferences" file, kept apart from defaultSharedPrefs; it holds the ringtone
     * defaults, retention data and the subscription status written by checkUserSubscription.
     */
    private SharedPreferences pref;
    /**
     * Billing-service binding callbacks; they keep mService and blnBind in step so the
     * subscription check and onDestroy see the current connection state.
     */
    private ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            blnBind = false;
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            blnBind = true;
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };
    /**
     * Bound to the main looper so messages posted from the worker thread and from network
     * callbacks run on the UI thread, where views are touched and the delayed-routing Handlers
     * pick up the main looper.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_CONTEXT_ID_FETCHED:

                    // The absence of "firstTime" in the default preferences marks the first
                    // successful context fetch on this install.
                    final SharedPreferences defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(AuthRouterActivity.this);
                    if (!defaultSharedPrefs.contains("firstTime")) {
                        //if this method is called for the first time -> add preference firstTime as true
                        final SharedPreferences.Editor editor = defaultSharedPrefs.edit();
                        editor.putBoolean("firstTime", true);
                        // commit writes synchronously, so the flag is on disk before the
                        // device-info call starts and later launches take the else branch.
                        editor.commit();

                        // versionName stays empty when the package lookup fails, and is sent that
                        // way.
                        String versionName = "";
                        PackageManager pm = getApplicationContext().getPackageManager();
                        try {
                            PackageInfo mPackageInfo = pm.getPackageInfo(getPackageName(), 0);
                            versionName = mPackageInfo.versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                        String deviceId = DeviceUtils.getDeviceId(AuthRouterActivity.this);
                        // The reply comes back as MESSAGE_DEVICE_INFO_SENT or
                        // MESSAGE_DEVICE_INFO_NOT_SENT, and both continue with the same check as
                        // the else branch below.
                        sendDeviceInfoFirstRun("ANDROID", "", "", versionName, deviceId, "",
                                "", "", "");

                    } else {
                        if (isUserValid()) {
                            synchronizeUserData();
                        } else {
                            goToRegistrationScreen();
                        }
                    }
                    break;
                case MESSAGE_USER_LOGGED_OUT_STATE:
                    // This case only runs the manufacturer check and starts no routing.
                    checkForManufacturer();
                    break;
                case MESSAGE_SUBSCRIPTION_CHECK_FINISHED:
                    goTowardHomeScreen();
                    break;
                case MESSAGE_DB_INIT_FINISHED:
                    // loginManager is first assigned here, after the worker thread has opened the
                    // database session.
                    loginManager = LoginManager.getmInstance();
                    // The SIM country is read whether or not the device is online.
                    requestCountryPrefixFromSimNetwork();
                    if (NetworkUtils.isOnline(AuthRouterActivity.this)) {
                        // The IP lookup runs alongside getContextID and nothing waits for it; only
                        // the context fetch moves routing on.
                        requestCountryPrefixByIp();
                        getContextID();
                    } else {
                        // Offline, the context fetch, user sync and subscription check are all
                        // skipped and routing uses only the stored login state.
                        if (isUserValid()) {
                            goTowardHomeScreen();
                        } else {
                            goToRegistrationScreen();
                        }
                    }
                    break;
                case MESSAGE_SYNC_USER:
                    // Reached only through synchronizeUserData, which every caller runs after
                    // isUserValid confirmed a non-null user.
                    syncUser(loginManager.getMagisUser());
                    break;
                case MESSAGE_USER_SYNCED:
                    MagisUser mUser = loginManager.getMagisUser();
                    // Only users with a phone number go through the server subscription check; the
                    // rest go straight to goTowardHomeScreen.
                    if (mUser.getMagisPhone() != null) {
                        checkUserSubscription(mUser.getToken());
                    } else {
                        goTowardHomeScreen();
                    }
                    break;
                case MESSAGE_DEVICE_INFO_SENT:
                case MESSAGE_DEVICE_INFO_NOT_SENT:
                    // Device info is sent only on first run, and this check then matches the one
                    // the non-first-run branch makes.
                    if (isUserValid()) {
                        synchronizeUserData();
                    } else {
                        goToRegistrationScreen();
                    }
                    break;
            }
        }


    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        ButterKnife.bind(this);
        // The splash timer starts after the layout is inflated and bound, so layout time is not
        // counted toward the minimum duration.
        onCreateStartTime = System.currentTimeMillis();
        appSecurityManager = AppLockManager.getmInstance(this);
        nonObfcRestClient = MagisApplication.getNonObsRestClient();
        pref = getApplicationContext().getSharedPreferences("mySharedPreferences", MODE_PRIVATE);
        defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // On first launch "firstTime" is still missing, because mainHandler only adds it later, so
        // the ringtone defaults are written once here.
        if (!defaultSharedPrefs.contains("firstTime")) {
            SharedPreferences.Editor editor = pref.edit();
            // The default ringtone is a resource URI built from the package name and a fixed
            // numeric resource id, stored with the display name Default.
            editor.putString("ringtone_set", "android.resource://" + getPackageName() + "/2131623938");
            editor.putString("ringtone_name", "Default");
            editor.apply();
        }
        //START GOOGLE API CLIENT
        if (!GoogleApiManager.getInstance(this).getUser().isLoggedIn()) {
            // The Google API fetch runs in the background only when the stored Google API user is
            // not logged in.
            FetchTask fetchTask = new FetchTask(new GoogleApiCallback(this));
            fetchTask.execute();
        }

        //END START GOOGLE API CLIENT

        setAlarm();
        FirebaseApp.initializeApp(this);

        Application mApp = getApplication();
        // Push registration uses the project number string resource, and the analytics library
        // gets its app key before init is called on the Application.
        Push sshawk = Push.getInstance(this);
        sshawk.registerForPushMessaging(getString(R.string.galtato_google_project_number));
        GaltaTo.INSTANCE.setAppKey("YOUR_GALTATO_APP_KEY");
        GaltaTo.INSTANCE.init(mApp);

        // A background-priority thread dedicated to WorkerHandler, so database setup and the
        // engine wait never block the UI thread.
        HandlerThread backgroundThread = new HandlerThread("background_handler", Process.THREAD_PRIORITY_BACKGROUND);
        backgroundThread.start();

        retryBtn.setOnClickListener(this);
        tvTerms.setOnClickListener(this);


        // The worker gets mainHandler so its finish message lands on the main thread; startDbInit
        // starts the whole routing chain.
        workerHandler = new WorkerHandler(backgroundThread.getLooper(), mainHandler);
        workerHandler.startDbInit();

        //in app subs
        bindService();

        //store the app version code once
        if (!defaultSharedPrefs.contains("versionCode")){
            // The version code is stored only when the key is missing, so it keeps the first value
            // recorded; a failed lookup stores 0.
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(MagisApplication.getAppContext().getPackageName(), PackageManager.GET_ACTIVITIES);
                defaultSharedPrefs.edit().putInt("versionCode", pInfo.versionCode).apply();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                defaultSharedPrefs.edit().putInt("versionCode", 0).apply();
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // System bars are hidden again each time the activity becomes visible.
        hideSystemUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Updates the enrollment and retention data in "mySharedPreferences" on every resume.
        DeviceUtils.saveEnrollmentAndRetentionDayInPreferences(getApplicationContext(), pref);
        Log.d("KKK", "onResume");
    }

    @Override
    protected void onDestroy() {
        // Unbinds only if the connection actually arrived, since blnBind is set in
        // onServiceConnected and not when bindService is called.
        if (mServiceConn != null && blnBind) {
            unbindService(mServiceConn);
        }
        // quitSafely lets messages already due finish and drops later ones, then stops the
        // background thread.
        workerHandler.getLooper().quitSafely();
        super.onDestroy();
    }

    private boolean isUserValid() {
        // A user counts as valid only when not logged out, present and verified; for example a
        // stored but unverified user gives false, which sends them to registration.
        boolean isUserLoggedIn = !loginManager.userIsLoggedOut() && loginManager.getMagisUser() != null;
        if (loginManager.getMagisUser() != null && !loginManager.getMagisUser().getVerified()) {
            isUserLoggedIn = false;
        }
        return isUserLoggedIn;
    }

    private void goToRegistrationScreen() {

        // new Handler() takes the calling thread's looper, which is the main one because every
        // caller runs from mainHandler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startRegistrationActivity();
            }
        }, getSplashScreenDelay());
    }


    private void goTowardHomeScreen() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Not null-checked; every path here starts from an isUserValid check that found a
                // user.
                MagisUser mUser = loginManager.getMagisUser();
                Log.d("AuthRouter", "getTowardHomeScreen 0");
                // Users not yet allowed into the home screen still go there once the "isUpdated"
                // preference exists; otherwise they go to the preparation screen.
                if (mUser.getUserAllowedToEnterHomeScreen() || defaultSharedPrefs.contains("isUpdated")) {
                    Log.d("AuthRouter", "getTowardHomeScreen 3");
                    checkSecurityLevelAndSetupAppBehaviour();
                    // updateAppState runs first so shouldEnterAppWithPinFromUser decides on the
                    // current lock state.
                    if (appSecurityManager.shouldEnterAppWithPinFromUser()) {
                        Log.d("AuthRouter", "getTowardHomeScreen 4");
                        Intent i = new Intent(AuthRouterActivity.this, LockValidatorActivity.class);
                        // Request code 8 is the one onActivityResult checks for the PIN result.
                        startActivityForResult(i, 8);
                        Log.d("AuthRouter", "getTowardHomeScreen 5");

                    } else {
                        Log.d("AuthRouter", "getTowardHomeScreen 6");
                        startHomeActivity();
                        Log.d("AuthRouter", "getTowardHomeScreen 7");
                    }
                } else {
                    Log.d("AuthRouter", "getTowardHomeScreen 1");
                    Intent i = new Intent(AuthRouterActivity.this, PreparingHomeActivity.class);
                    // The "resume_state" action is passed to PreparingHomeActivity, and the flags
                    // clear the task so back doesn't return to the splash.
                    i.setAction("resume_state");
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                    Log.d("AuthRouter", "getTowardHomeScreen 2");
                }
            }

        }, getSplashScreenDelay());
    }


    /**
     * Returns the time still missing from the minimum; for example 400 ms after onCreate it
     * returns 1500 - 400 = 1100, and after 2000 ms it returns 0.
     */
    private long getSplashScreenDelay() {
        long delay = 0;
        long currentTime = System.currentTimeMillis();
        if ((currentTime - onCreateStartTime) < SPLASH_MIN_DURATION) {
            delay = SPLASH_MIN_DURATION - (currentTime - onCreateStartTime);
        }
        Log.d("zz", delay + "extra time ");
        return delay;
    }

    public void synchronizeUserData() {
        // Posts rather than calls syncUser directly, so it works the same from a network callback
        // or from mainHandler itself.
        mainHandler.sendEmptyMessage(MESSAGE_SYNC_USER);
    }

    public void sendDeviceInfoFirstRun(String platfomrType, String brand, String model, String appVersion, String IMEI,
                                       String language, String networkType, String contextID, String playerID) {
        // Only the platform, brand, model, version, device id and the server user id from
        // loginManager go into the request.
        Call<SmsResponse> responseSyncCall = restClient.getUrlService().sendDeviceInfo(platfomrType, brand, model, appVersion, IMEI, loginManager.getServerUserId());
        responseSyncCall.enqueue(new Callback<SmsResponse>() {
            @Override
            public void onResponse(Call<SmsResponse> call, Response<SmsResponse> response) {
                if (response.isSuccessful()) {
                    mainHandler.sendEmptyMessage(MESSAGE_DEVICE_INFO_SENT);
                } else {
                    mainHandler.sendEmptyMessage(MESSAGE_DEVICE_INFO_NOT_SENT);
                    ApiError error = ApiErrorParser.parseError(response);
                    Log.d("INFO_", error.getMessage() + "");
                }
            }

            @Override
            public void onFailure(Call<SmsResponse> call, Throwable t) {
                Log.d("INFO_", "FAILURE: " + t.getMessage());
                mainHandler.sendEmptyMessage(MESSAGE_DEVICE_INFO_NOT_SENT);
            }
        });
    }


    private void bindService() {
        // The Play Store billing bind action with an explicit package, so only that package's
        // service can answer the binding.
        Intent billingServiceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        billingServiceIntent.setPackage("com.android.vending");
        bindService(billingServiceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Handles messages on the background looper passed in by onCreate and reports back through the
     * main-thread handler it was given.
     */
    private class WorkerHandler extends Handler {

        /**
         * Handled only by WorkerHandler, separate from the codes on mainHandler.
         */
        private static final int MESSAGE_INIT_DB = 20;
        private Handler mainHandler;

        public WorkerHandler(Looper looper, Handler splashActivityHandler) {
            super(looper);
            this.mainHandler = splashActivityHandler;
        }

        private void startDbInit() {
            sendEmptyMessage(MESSAGE_INIT_DB);

        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_INIT_DB:
                    // Opening the DAO session here does the database setup on the worker thread.
                    DaoManager.getmInstance().getDaoSession(AuthRouterActivity.this);
                    // waitForEngine blocks this worker thread until the engine is up; a null
                    // VirtualCore or a running engine skips the wait.
                    if (VirtualCore.get() != null && !VirtualCore.get().isEngineLaunched()) {
                        VirtualCore.get().waitForEngine();
                    }
                    // The finish message is posted a further 500 ms later, which also counts
                    // toward the splash minimum.
                    mainHandler.sendEmptyMessageDelayed(MESSAGE_DB_INIT_FINISHED, 500);
                    break;

            }
        }
    }

    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
                        | android.view.View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    private void startRegistrationActivity() {
        // Clears the task and finishes, so the splash can't be reached with back from
        // registration.
        Intent i = new Intent(AuthRouterActivity.this, MainRegistrationActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }


    private void startHomeActivity() {
        Intent i = new Intent(AuthRouterActivity.this, HomeActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Only the PIN screen's result is handled; the splash finishes on any result, and only
        // RESULT_OK opens HomeActivity.
        if (requestCode == 8) {
            if (resultCode == RESULT_OK) {
                Intent i = new Intent(AuthRouterActivity.this, HomeActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
            finish();
        }
    }

    private void checkSecurityLevelAndSetupAppBehaviour() {
        appSecurityManager.updateAppState();
    }

    private void syncUser(MagisUser magisUser) {
        // The request uses the stored token and the user id as a string.
        Call<UserDetailsResponse> responseSyncCall = restClient.getUrlService().getUserDetails(magisUser.getToken(), String.valueOf(magisUser.getId()));
        responseSyncCall.enqueue(new Callback<UserDetailsResponse>() {
            @Override
            public void onResponse(Call<UserDetailsResponse> call, Response<UserDetailsResponse> response) {
                if (response.isSuccessful()) {
                    UserDetailsResponse responseUser = response.body();
                    // On success only the VoIP part of the reply is saved, using the update flag
                    // for VoIP configuration data.
                    loginManager.saveUserLoginData(responseUser.getVoip(), UserManager.USER_UPDATE_VOIP_CONFIGURATION_DATA);
                }
                // Sent on success, error and failure alike, so a failed sync never stops routing.
                mainHandler.sendEmptyMessage(MESSAGE_USER_SYNCED);
            }

            @Override
            public void onFailure(Call<UserDetailsResponse> call, Throwable t) {
                Log.d("zz", t.getMessage() + "msg error get user details");
                mainHandler.sendEmptyMessage(MESSAGE_USER_SYNCED);

            }
        });
    }

    public void getContextID() {
        String contextName = AppConstants.CONTEXT_NAME_PRODUCTION;
        Log.d(TAG, "contextName = " + contextName);
        // The context is always requested by the production context name.
        Call<ContextResponse> responseCall = restClient.getUrlService().getContextIdData(contextName);
        responseCall.enqueue(new Callback<ContextResponse>() {
            @Override
            public void onResponse(Call<ContextResponse> call, Response<ContextResponse> response) {
                if (response.isSuccessful()) {
                    ContextResponse mResponse = response.body();
                    Log.d("CONTEXT_THEME", mResponse.getContextData().getThemeJsonMob());
                    // The domain from the reply becomes the production base URL with a trailing
                    // slash added.
                    AppConstants.BASE_URL_PRODUCTION = mResponse.getContextData().getDomain() + "/";
                    String themeJson = mResponse.getContextData().getThemeJsonMob();
                    try {
                        JSONObject theme = new JSONObject(themeJson);
                        String inviteImage;
                        // Each theme key falls back to its string resource when missing, so a
                        // theme with only one key still sets both templates.
                        if (theme.has("imageEmailTemplate")) {
                            inviteImage = theme.getString("imageEmailTemplate");
                        } else {
                            inviteImage = getResources().getString(R.string.invitation_image);
                        }

                        String inviteLogo;
                        if (theme.has("logoEmailTemplate")) {
                            inviteLogo = theme.getString("logoEmailTemplate");
                        } else {
                            inviteLogo = getResources().getString(R.string.invitation_logo);
                        }
                        AppConstants.INVITE_IMAGE_EMAIL_TEMPLATE = inviteImage;
                        AppConstants.INVITE_LOGO_EMAIL_TEMPLATE = inviteLogo;
                        Log.d("LOGGO", inviteLogo);
                    } catch (JSONException e) {
                        // Malformed theme JSON resets both templates to the resource defaults, and
                        // the fetch still counts as a success.
                        e.printStackTrace();
                        AppConstants.INVITE_IMAGE_EMAIL_TEMPLATE = getResources().getString(R.string.invitation_image);
                        AppConstants.INVITE_LOGO_EMAIL_TEMPLATE = getResources().getString(R.string.invitation_logo);
                    }


                    AppConstants.APP_CONTEXT_ID = mResponse.getContextData().getContextId();
                    Log.d("SplashActivity", "getContextDomain = " + mResponse.getContextData().getDomain());
                    Log.d("SplashActivity", "getAppContextID = " + AppConstants.APP_CONTEXT_ID);
                    // Shows the loading views again and hides the retry row, which matters when
                    // this reply follows a retry.
                    toggleLoadingVisibility(View.VISIBLE);
                    retryLayout.setVisibility(View.GONE);
                    mainHandler.sendEmptyMessage(MESSAGE_CONTEXT_ID_FETCHED);

                } else {
                    // On an error reply no message is posted, so routing stops until the retry
                    // button calls getContextID again.
                    ApiError error = ApiErrorParser.parseError(response);
                    Toast.makeText(getApplicationContext(), "Error response: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                    toggleLoadingVisibility(View.GONE);
                    retryLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<ContextResponse> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "serverFailure: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                toggleLoadingVisibility(View.GONE);
                retryLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; ids without a case do nothing.
        switch (view.getId()) {
            case R.id.retry_btn:
                getContextID();
                break;
            case R.id.tv_terms_and_policies:
                // Opens the terms page in whichever app handles ACTION_VIEW for the link.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/terms-and-policies/"));
                startActivity(i);
                break;
        }
    }


    private void toggleLoadingVisibility(int visibility) {
        // The loading text and the logo are always shown or hidden together.
        tvLoading.setVisibility(visibility);
        splashLogo.setVisibility(visibility);

    }

    private void requestCountryPrefixFromSimNetwork() {

        manager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // An empty or missing SIM country leaves countryCodeBySIM unchanged and saves nothing; a
        // code such as "us" is saved as "US".
        if (manager.getSimCountryIso() != null && !manager.getSimCountryIso().isEmpty()) {
            countryCodeBySIM = manager.getSimCountryIso().toUpperCase();
            loginManager.saveUserSimCountryCode(countryCodeBySIM);
        }
    }

    private void requestCountryPrefixByIp() {
        nonObfcRestClient.getUrlService().reqCountryDetails().enqueue(new Callback<CountryResponse>() {
            @Override
            public void onResponse(Call<CountryResponse> call, Response<CountryResponse> response) {
                // A reply without a body, or a failed call, leaves the IP country unsaved and has
                // no effect on routing.
                if (response.body() != null) {
                    countryCodeByIP = response.body().getCountry();
                    loginManager.saveUserIPCountryCode(countryCodeByIP);
                }
            }

            @Override
            public void onFailure(Call<CountryResponse> call, Throwable t) {

            }
        });
    }

    public void checkForManufacturer(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences("manufacturerPreferences", MODE_PRIVATE);
        // skip if the manufacturer settings were already handled
        final boolean wasAdded = pref.getBoolean("manufacturer_added", false);
        if(wasAdded){
            return;
        }
        ManufacturerChecker manufacturerChecker = new ManufacturerChecker(this);
        //start checking manufacturer
        manufacturerChecker.checkManufacturerSettings();
    }

    public void checkIfIsSubscriptionActive(){
        // Starts with goToHome true, so any path that handles no purchase still ends with
        // MESSAGE_SUBSCRIPTION_CHECK_FINISHED below.
        MagisUser mUser = LoginManager.getmInstance().getMagisUser();
        boolean goToHome = true;

        if (mUser != null && mUser.getSubscriptionCancelingDate() != null) {
            String mCanceling = mUser.getSubscriptionCancelingDate();
            Date today = Calendar.getInstance().getTime();
            // Both dates are compared as day/month/year text, so the match is only on the calendar
            // day, with no time part.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            String simpleTodayDate = simpleDateFormat.format(today);
            // Billing is queried only on the day equal to the stored canceling date; on any other
            // day the check finishes at once.
            if(simpleTodayDate.equals(mCanceling)) {
                try {
                    // Asks the billing service, API version 3, for this package's "subs"
                    // purchases; each entry in the returned list is a JSON string.
                    Bundle mBundle = mService.getPurchases(3, getPackageName(), "subs", null);
                    ArrayList<String> subs = mBundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    Log.i("zz", "SUBS_LIST" + subs.toString());
                    for (String s : subs) {
                        JSONObject subscriptionInfoObj = new JSONObject(s);
                        boolean aubsRenew = subscriptionInfoObj.getBoolean("autoRenewing");
                        // A non-renewing purchase cancels the subscription on the server and
                        // clears the local canceling date.
                        if (!aubsRenew && mUser.getSubscriptionCancelingDate() != null) {
                            cancelSubscription(mUser.getToken());
                            updateSubscription(null);

                        } else if (aubsRenew) {
                            // A renewing purchase moves the canceling date forward from today, one
                            // month for "monthly" and one year for any other type, in the same
                            // day/month/year text.
                            Date aDate = simpleDateFormat.parse(simpleTodayDate);
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(aDate);
                            if (mUser.getTypeOfSubscription().equals("monthly")) {
                                cal.add(Calendar.MONTH, 1);
                            } else {
                                cal.add(Calendar.YEAR, 1);
                            }
                            Date d = cal.getTime();
                            String renewalDate = simpleDateFormat.format(d);
                            updateSubscription(renewalDate);
                        } else {
                            // Reached when an earlier item in this loop already cleared the
                            // canceling date and this one is not renewing.
                            continue;
                        }
                        // Each handled purchase has already posted the finish message through
                        // updateSubscription, so the fallback post below is skipped.
                        goToHome = false;
                    }
                } catch (RemoteException | JSONException | ParseException e) {
                    // A billing, JSON or date parse error ends the check and routing goes on.
                    e.printStackTrace();
                    mainHandler.sendEmptyMessage(MESSAGE_SUBSCRIPTION_CHECK_FINISHED);
                }
            }
        }
        if (goToHome) {
            mainHandler.sendEmptyMessage(MESSAGE_SUBSCRIPTION_CHECK_FINISHED);
        }
    }


    public void cancelSubscription(String authToken) {
        // The server's answer is only logged; routing doesn't wait for it.
        Call<SmsResponse> responseCall = restClient.getUrlService().cancelUserSubscription(authToken);
        responseCall.enqueue(new Callback<SmsResponse>() {
            @Override
            public void onResponse(Call<SmsResponse> call, Response<SmsResponse> response) {
                if (response.isSuccessful()) {
                    Log.d(TAG, "success");
                }
            }

            @Override
            public void onFailure(Call<SmsResponse> call, Throwable t) {
            }
        });
    }


    public void updateSubscription(String canceling) {
        // Saves the new canceling date, null clearing it, to the user repository and posts the
        // finish message on every call.
        MagisUser mUser = LoginManager.getmInstance().getMagisUser();
        UserDatabase database = UserDatabase.getInstance(this);
        UserRepository userRepo = UserRepository.getInstance(database);
        mUser.setSubscriptionCancelingDate(canceling);
        userRepo.saveUser(mUser);
        mainHandler.sendEmptyMessage(MESSAGE_SUBSCRIPTION_CHECK_FINISHED);
    }

    public void checkUserSubscription(String token) {
        Call<SubscriptionResponse> subsCall = restClient.getUrlService().checkSubscription(token);

        subsCall.enqueue(new Callback<SubscriptionResponse>() {
            @Override
            public void onResponse(Call<SubscriptionResponse> call, Response<SubscriptionResponse> response) {

                if (response.isSuccessful()) {
                    SubscriptionResponse subscriptionResponse = response.body();
                    // The status, days left, grace figures and type all come from the body, which
                    // is read without a null check on a successful reply.
                    boolean isUserSubscribed = subscriptionResponse.getSuccess();
                    int daysLeft = subscriptionResponse.getExpirationDaysLeft();
                    int lastDayOfGrace = subscriptionResponse.getGracePeriodDays();
                    int daysLeftWithGrace = subscriptionResponse.getExpirationDaysLeftWithGracePeriod();
                    String typeOfSubscription = subscriptionResponse.getSubscriptionType();

                    // The grace-period day count is kept in a shared constant for later
                    // notification use.
                    AppConstants.SUBS_DELETE_DAY_NOTIFICATION = lastDayOfGrace;
                    SharedPreferences.Editor editor = pref.edit();
                    // Stored in "mySharedPreferences" under userSubscribed, daysLeft,
                    // graceDaysLeft and subscriptionType.
                    editor.putBoolean("userSubscribed", isUserSubscribed ); editor.putInt("daysLeft", daysLeft);
                    editor.putInt("graceDaysLeft", daysLeftWithGrace);
                    editor.putString("subscriptionType", typeOfSubscription);
                    editor.apply();

                    // For trials the analytics tag is set only on days 7, 3, 1 and 0 left; for
                    // example 5 days left sets nothing.
                    if (typeOfSubscription.equalsIgnoreCase("trial") && (daysLeft == 7 || daysLeft == 3 || daysLeft == 1 || daysLeft == 0)) {
                        GaltaTo.INSTANCE.tagString("EndOfFreeTrial", daysLeft + "");
                    }

                    // Paid subscriptions are checked against billing, while other types get the
                    // in-app trial notifications.
                    if(subscriptionResponse.getSubscriptionType().equals("subscription")){
                        try {
                            checkIfIsSubscriptionActive();
                        } catch (Exception e) {
                            Crashlytics.logException(e);

                            e.printStackTrace();
                            // Without the billing service (or its purchase list) the check can't
                            // run; routing goes on as for the other failures.
                            mainHandler.sendEmptyMessage(MESSAGE_SUBSCRIPTION_CHECK_FINISHED);
                        }
                    }else {
                        checkUserLastNotificationForSubs(daysLeft, daysLeftWithGrace);
                    }
                } else {
                    // An error reply still lets routing go on before the error is shown.
                    mainHandler.sendEmptyMessage(MESSAGE_SUBSCRIPTION_CHECK_FINISHED);
                    ApiError apiError = ApiErrorParser.parseError(response);
                    Toast.makeText(getApplicationContext(), "Error response: " + apiError.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<SubscriptionResponse> call, Throwable t) {
                Toast.makeText(AuthRouterActivity.this, "ERROR_FAILURE " + t.getMessage(), Toast.LENGTH_SHORT).show();
                // A network failure also continues routing, after the toast.
                mainHandler.sendEmptyMessage(MESSAGE_SUBSCRIPTION_CHECK_FINISHED);
            }
        });
    }



    public void setAlarm() {
        // The first alarm fires right away, since the start time is the current time.
        Date d = new Date(System.currentTimeMillis());
        try {
            Intent myIntent = new Intent(this, ActivityPingReceiver.class);
            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this receiver with
            // request code 0, so each launch reschedules one alarm instead of adding another.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // Wakes the device and broadcasts to ActivityPingReceiver every two days.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, d.getTime(), AlarmManager.INTERVAL_DAY * 2, pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkUserLastNotificationForSubs(int daysLeft, int daysLeftWithGrace){
        // The last notice stage saved for the user: 0 for none, then 7, 3 or 1.
        int lastNotedTrialDay = LoginManager.getmInstance().getMagisUser().getLasReceivedSubsNotification();
        // While grace days remain, only the stage after the last one noted can be saved; for
        // example with 0 noted and 5 days left, the 7-day notice is saved.
        if(daysLeftWithGrace > 0){
            if(lastNotedTrialDay == 0){
                // The bounds are strict, so exactly 7 or 3 days left save nothing, and 2 days left
                // gives the 3-day notice.
                if(daysLeft < 7 && daysLeft > 3){
                    saveNotificationAsSms(7);
                }else if(daysLeft < 3 && daysLeft > 1){
                    saveNotificationAsSms(3);
                }else if(daysLeft == 1){
                    saveNotificationAsSms(1);
                }
            }else if(lastNotedTrialDay == 7){
                if(daysLeft < 3 && daysLeft > 1){
                    saveNotificationAsSms(3);
                }else if(daysLeft == 1){
                    saveNotificationAsSms(1);
                }
            }else if(lastNotedTrialDay == 3){
                if(daysLeft == 1){
                    saveNotificationAsSms(1);
                }
            }
        }else{
            // With no grace days left, the grace-period notice is saved and the stage is reset to
            // 0 on the stored user.
            saveNotificationAsSms(-1);
            MagisUser mUser = LoginManager.getmInstance().getMagisUser();
            UserDatabase database = UserDatabase.getInstance(this);
            UserRepository userRepo = UserRepository.getInstance(database);
            mUser.setLasReceivedSubsNotification(0);
            userRepo.saveUser(mUser);
        }

        // Always continues routing after the notices, whichever branch ran.
        mainHandler.sendEmptyMessage(MESSAGE_SUBSCRIPTION_CHECK_FINISHED);
    }

    public void saveNotificationAsSms(int trialAs){
        // Builds one notice text for the stage given and stores it as an unread local message,
        // from the subject string, with type "SMS" and no recipient.
        SmsMessage smsMessage = new SmsMessage();
        String maijnText = "";
        DateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy");
        Calendar cal = Calendar.getInstance();
        String footer = getResources().getString(R.string.trial_grace_period_message_2);
        // Stages 7 and 3 put a date that many days from today into the text; for example stage 3
        // prints today plus 3 days in the "EEE, d MMM yyyy" pattern.
        if(trialAs == 7){
            String title = getResources().getString(R.string.trial_title_3);
            cal.add(Calendar.DATE, 7);
            String aftWeek = dateFormat.format(cal.getTime());
            maijnText = title + " "+getResources().getString(R.string.trial_description_7)  + aftWeek + getResources().getString(R.string.trial_description_3_1);
        }else if(trialAs == 3) {
            String title = getResources().getString(R.string.trial_title_3);
            cal.add(Calendar.DATE, 3);
            String aftWeek = dateFormat.format(cal.getTime());
            maijnText = title + " "+getResources().getString(R.string.trial_description_3) + aftWeek + getResources().getString(R.string.trial_description_3_1);
        }else if(trialAs == 1) {
            // Stage 1 uses fixed strings with no date.
            maijnText = getResources().getString(R.string.trial_title_1) + " "+ getResources().getString(R.string.trial_description_1) + " " + getResources().getString(R.string.trial_description_1_1) ;
        }else{
            // Any other value, such as the -1 sent when grace has ended, gives the grace-period
            // text with today's date.
            String title = getResources().getString(R.string.trial_grace_period_title);
            String todayDate = dateFormat.format(cal.getTime());
            maijnText =  title + " " + getResources().getString(R.string.trial_grace_period_message) + todayDate + getResources().getString(R.string.trial_grace_period_message_1);
        }

        // The same footer is appended to every stage's text.
        String fullText = maijnText + footer;

        // A new conversation id is drawn for each notice, so each one is saved under its own
        // random id.
        generateRandomConvId();
        smsMessage.setFromUser(getResources().getString(R.string.trial_grace_period_subject));
        smsMessage.setMessage(fullText);
        smsMessage.setTimeStamp(System.currentTimeMillis());
        smsMessage.setType("SMS");
        smsMessage.setToUser("");
        smsMessage.setToUserName("");
        smsMessage.setConvId(randomConfId);
        smsMessage.setFileUri("");
        smsMessage.setViewed(false);
        smsMessage.setOpened(false);
        // The message belongs to the current user's id from loginManager.
        smsMessage.setUserId(loginManager.getMagisUser().getId());
        SmsDatabase smsDatabase = SmsDatabase.getInstance(this);
        magisSmsRepository = SmsRepository.getInstance(smsDatabase);
        magisSmsRepository.saveMagisSms(smsMessage);
    }

    private void generateRandomConvId() {
        // nextInt(9999) gives 0 to 9998, and draws can repeat across calls.
        Random r = new Random();
        randomConfId = r.nextInt(9999);
    }

}
