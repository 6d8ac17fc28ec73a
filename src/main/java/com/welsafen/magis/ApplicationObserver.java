package com.welsafen.magis;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the app's activities to tell whether the app is in the foreground: it is while at least
 * one of its activities is started.
 */
public class ApplicationObserver implements Application.ActivityLifecycleCallbacks {

    public static boolean appInForeground;
    private int mStartedActivities;

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedActivities++;
        appInForeground = true;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mStartedActivities--;
        appInForeground = mStartedActivities > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
