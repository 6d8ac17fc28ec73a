/*
 * Runs a one-time privacy migration when a logged-in user's stored versionCode preference is below
 * 182 and their security level is "high". The migration restores the normal app icon and recents
 * visibility and opens AppUpdatesActivityDialog. It then records the installed version code and an
 * isUpdated flag, saves the default base privacy settings locally as level "low", and reports
 * "low" to the server. Storing the current version code keeps later broadcasts from repeating the
 * migration, as long as that code is at least 182.
 */
package com.welsafen.magis.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.data.MagisPrivacySettings;
import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.managers.LoginManager;
import com.welsafen.magis.ui.activities.AppUpdatesActivityDialog;
import com.welsafen.magis.utils.AppIconHelper;
import com.welsafen.magis.utils.DeviceUtils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppUpdateReceiver extends BroadcastReceiver {

    /**
     * Threshold for the stored versionCode preference. Any stored value below it makes the
     * migration eligible, including the default 0 for a key that was never stored.
     */
    private final int PRIVACY_SETTINGS_CHANGED_ON_VERSION_CODE = 182;

    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            Log.d("AppUpdateReceiver", "on app updated 0");
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            final MagisUser magisUser = LoginManager.getmInstance().getMagisUser();
            if (magisUser != null) {
                Log.d("AppUpdateReceiver", "on app updated 1");
                // Example: a stored code of 0 with level "high" runs the migration, while a stored
                // 190 or level "low" skips it.
                if (prefs.getInt("versionCode", 0) < PRIVACY_SETTINGS_CHANGED_ON_VERSION_CODE && magisUser.getUserPrivacy().getSecurityLevel().equals("high")) {
                    Log.d("AppUpdateReceiver", "on app updated 2");

                    //refresh app icon
                    AppIconHelper.changeIcon(false);
                    //show the app in recents again
                    DeviceUtils.excludeTasksFromRecent(false);

                    Intent dialogIntent = new Intent(context, AppUpdatesActivityDialog.class);
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                    // receiver context, not from an activity.
                    dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(dialogIntent);

                    try {
                        Log.d("AppUpdateReceiver", "on app updated 3");
                        PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                        int versionCode = pInfo.versionCode;
                        prefs.edit().putInt("versionCode", versionCode).apply();
                        //set indication of update
                        prefs.edit().putBoolean("isUpdated", true).apply();
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.d("AppUpdateReceiver", "on app updated 4");
                        e.printStackTrace();
                        // Storing 0 keeps the stored code below the threshold, so a later
                        // broadcast can attempt the migration again if the level still reads
                        // "high".
                        prefs.edit().putInt("versionCode", 0).apply();
                    }
                    MagisPrivacySettings magisPrivacySettings = MagisPrivacySettings.getDefaultBaseSettings();
                    LoginManager.getmInstance().saveSecurityForUser("low", magisPrivacySettings);
                    Log.d("AppUpdateReceiver", "on app updated 5");

                    //send privacy to server
                    MagisApplication.getRestClient().getUrlService().privacyChanged(magisUser.getToken(), "", "low").enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any exception from the steps above stops the remaining steps and is reported to
            // Crashlytics.
            Log.d("AppUpdateReceiver", "on app updated 6");
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }
}
