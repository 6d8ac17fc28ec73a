/*
 * Drives one setup pass. onCreate registers a local broadcast receiver and sets itself as
 * HomeScreenAppsManager's listener, then calls prepareHome to request apps and wallpaper. The
 * manager's callbacks switch between the progress view and the retry view, and the retry button
 * repeats the request. The receiver sends three kinds of broadcast into openHome: a finished
 * download, any prepare_finished, and an apps-added broadcast while no download is running.
 * openHome saves the ready flags and replaces the task with HomeActivity, and onDestroy removes
 * both registrations.
 */
package com.welsafen.magis.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.data.UserWallpaper;
import com.welsafen.magis.datingphone.R;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.rest.service.HomeScreenAppsManager;
import com.welsafen.magis.user.DownloadProgress;
import com.welsafen.magis.utils.DownloadQueueManager;

/**
 * Shown while the user's home screen is set up: after registration (action "home_setup") or
 * when a launch finds it not ready yet (action "resume_state"). It asks for the user's
 * home-screen apps and wallpaper, waits until the queued apps are installed (or a restore has
 * finished), then lets the user into HomeActivity for good.
 */
public class PreparingHomeActivity extends AppCompatActivity implements HomeScreenAppsManager.HomeScreenAppsListener {

    private static final String TAG = "PreparingHomeActivity";
    public static final String ACTION_PREPARE_FINISHED = "com.welsafen.magis.datingphone.prepare_finished";
    public static final String ACTION_PROGRESS_UPDATES = "com.welsafen.magis.datingphone.progress_updates";
    public static final String ACTION_APPS_ADDED = "com.welsafen.magis.datingphone.virtual external app added";

    private View mProgressLayout;
    private View mRetryLayout;
    /**
     * Guards openHome. Several broadcasts can each meet the open condition, e.g. a final progress
     * update followed by prepare_finished, and only the first of them may save the user and start
     * HomeActivity.
     */
    private boolean mHomeOpened;

    private final BroadcastReceiver mPrepareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only a progress update that DownloadProgress reports as finished gets through;
            // progress updates in between are ignored. A prepare_finished broadcast always falls
            // through to openHome.
            if (ACTION_PROGRESS_UPDATES.equals(action) && !DownloadProgress.finishedIn(intent)) {
                return;
            } else if (ACTION_APPS_ADDED.equals(action) && DownloadQueueManager.getInstance().isThereDownloadInProgress()) {
                // The queued apps are on their way: prepare_finished tells when they are done.
                return;
            }
            openHome();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preparing_home);
        mProgressLayout = findViewById(R.id.preparing_progress_layout);
        mRetryLayout = findViewById(R.id.preparing_retry_layout);
        findViewById(R.id.preparing_retry_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareHome();
            }
        });
        IntentFilter filter = new IntentFilter(ACTION_PREPARE_FINISHED);
        filter.addAction(ACTION_PROGRESS_UPDATES);
        filter.addAction(ACTION_APPS_ADDED);
        // The receiver and the listener are both set before prepareHome, so the request's
        // callbacks and broadcasts can reach this screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(mPrepareReceiver, filter);
        HomeScreenAppsManager.getInstance().setHomeScreenAppsListener(this);
        Log.d(TAG, "prepare home: " + getIntent().getAction());
        prepareHome();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPrepareReceiver);
        // Clears the listener only while it is still this activity, so a newer screen that took
        // the listener over keeps it.
        if (HomeScreenAppsManager.getInstance().getHomeScreenAppsListener() == this) {
            HomeScreenAppsManager.getInstance().setHomeScreenAppsListener(null);
        }
        super.onDestroy();
    }

    /**
     * Asks for the home-screen apps and the wallpaper, as NetworkConnectionReceiver does.
     */
    private void prepareHome() {
        MagisUser user = LoginManager.getmInstance().getMagisUser();
        HomeScreenAppsManager homeScreenAppsManager = HomeScreenAppsManager.getInstance();
        // getMagisUser() must return a user here, or this dereference throws.
        homeScreenAppsManager.getHomeScreenApps(user.getToken());
        UserWallpaper wallpaper = user.getUserWallpaper();
        // The wallpaper update is sent only when a default wallpaper name is set; otherwise only
        // the app list is requested.
        if (wallpaper != null && !TextUtils.isEmpty(wallpaper.getDefaultWallpaper())) {
            homeScreenAppsManager.updateWallpaper(wallpaper.getDefaultWallpaper());
        }
    }

    @Override
    public void onRequestStarted() {
        // Each request hides the retry view, so tapping retry brings the progress view back.
        mRetryLayout.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestAppsFailed() {
        mProgressLayout.setVisibility(View.GONE);
        mRetryLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Stores that the home screen is ready, so later launches go straight home, and opens it.
     */
    private void openHome() {
        if (mHomeOpened) {
            return;
        }
        mHomeOpened = true;
        MagisUser user = LoginManager.getmInstance().getMagisUser();
        // Both flags are saved before HomeActivity starts, so the stored state already says ready
        // when home opens.
        user.setHomePrepeared(true);
        user.setUserAllowedToEnterHomeScreen(true);
        LoginManager.getmInstance().saveMagisUser(user);
        // NEW_TASK with CLEAR_TASK removes this screen and everything under it, so Back from home
        // cannot return to setup; finish() then ends this instance.
        startActivity(new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
