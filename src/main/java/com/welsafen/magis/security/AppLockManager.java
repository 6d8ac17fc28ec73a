/*
 * Works out the app's lock behaviour from a security level string ("low", "mid" or "high") and
 * applies it to the device. The level comes from a schedule level stored in default shared
 * preferences when one is present, else from the logged-in user's privacy, else "low".
 * updateAppState uses that level to enable or disable the package and to set exclusion from
 * recents, and can also swap the icon. getmInstance must run first, because it sets the shared
 * preferences that most methods read. Schedule events write the level and their custom settings,
 * and the restore methods remove the level again.
 */
package com.welsafen.magis.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.welsafen.magis.ApplicationObserver;
import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.data.MagisPrivacySettings;
import com.welsafen.magis.data.MagisSchedule;
import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.utils.AppIconHelper;
import com.welsafen.magis.utils.DeviceUtils;

public class AppLockManager {

    private static AppLockManager mInstance;

    private com.welsafen.magis.managers.LoginManager loginSessionManager;
    /**
     * Static, but assigned only in the constructor, which getmInstance runs once.
     */
    private static PasswordStorageManager mPasswordManager;
    /**
     * Set only when the singleton is first created, so every preference read depends on
     * getmInstance having been called with a usable context.
     */
    private static SharedPreferences mSharedPreference;
    private PrivacySettingsPrefs prefsSettingsManager;

    public static final String KEY_APP_LOCK_SECURITY_SCHEDULE = "pref_key_app_lock_schedule";

    /**
     * Builds the settings helper and password storage, then initialises the storage with the
     * context, a false flag and the session login manager. The login manager must be fetched
     * before init, because init receives it.
     */
    private  AppLockManager(Context con){

        prefsSettingsManager = new PrivacySettingsPrefs();
        mPasswordManager = new PasswordStorageManager();
        loginSessionManager = com.welsafen.magis.managers.LoginManager.getmInstance();
        mPasswordManager.init(con, false, loginSessionManager);
    }


    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public PasswordStorageManager getPasswordManager() {
        return mPasswordManager;
    }

    /**
     * Lazy singleton: the context matters only on the first call. Later calls return the same
     * instance and ignore their argument.
     */
    public static AppLockManager getmInstance(Context con){

        if(mInstance == null){
            mInstance = new AppLockManager(con);
            mSharedPreference = getPreferences(con);
        }

        return mInstance;
    }

    /**
     * The pin applies only above "low" and only if the settings resolved for the effective level
     * ask for one. For example, "high" uses getDefaultHighSettings().getHasPin(), while "mid" uses
     * the schedule or the user's custom flags.
     */
    public boolean shouldEnterAppWithPinFromUser() {

        String currentUserSecurityLevel = getCurrentSecurityLevelForUser();

        // check if user has active med or high security level and if security level has pin protection is on
        return !currentUserSecurityLevel.equals("low") &&
                getCurrentPrivacySettingsForLevel().getHasPin();
    }

    public boolean shouldDisableApp() {

        // check if current privacy settings has hidden icon
        MagisPrivacySettings privacySettingsForLevel = getCurrentPrivacySettingsForLevel();

        // A null settings object counts as "icon not hidden".
        return privacySettingsForLevel != null && privacySettingsForLevel.getHiddenIcon();
    }

    public boolean hasPinSecurityEnabled() {

        // Reads the user's own custom settings directly and ignores any active schedule, unlike
        // shouldEnterAppWithPinFromUser.
        return loginSessionManager.getmMagisPrivacySettings().getHasPin();
    }

    public void onEventUpdateAppState(MagisSchedule event) {

        // get active schedule security level a store security level and custom settings into preferences
        mSharedPreference.edit().putString(KEY_APP_LOCK_SECURITY_SCHEDULE, event.getSecurityLevel()).apply();
        // The level is written before the custom settings. Both use apply, which updates the
        // in-memory preferences at once, so getCurrentPrivacySettingsForLevel sees them right
        // away.
        prefsSettingsManager.persistActiveScheduleCustomSettings(event.getMagisSettings(),mSharedPreference);

        // Uses the event's level directly, with the icon change included.
        updateAppState(event.getSecurityLevel(),true);
    }

    /**
     *  clear active schedule security level from preferences and apply normal security level for user
     */
    public void restorePrivacySecurity(){

        // The stored level must be removed first, or getCurrentSecurityLevelForUser would still
        // return the schedule level instead of the user's own.
        clearActivePrivacyLevel();
        updateAppState(getCurrentSecurityLevelForUser());
    }

    public void restoreAppDefaultPrivacy() {

        clearActivePrivacyLevel();
        // Forces "low" whatever the user's saved level is.
        updateAppState("low");
    }
    public void updateAppState() {
        String currentSecLevel = getCurrentSecurityLevelForUser();
        // Passes false, so the package state and recents exclusion are refreshed but the icon and
        // name are left alone.
        updateAppState(currentSecLevel,false);
    }

    public void updateAppState(String securityLevel) {
        updateAppState(securityLevel,true);
    }



    /**
     * Method to apply actions for app in the case of any changing in app privacy
     * @param securityLevel - security level ("low", "mid" or "high") for active app privacy schedule or normal app privacy
     * @param changeIcon - whether to also change app icon and name
     */
    public void updateAppState(String securityLevel,boolean changeIcon) {

        // based on security level we enable or disable the app and might exclude it from recent apps list
        setupPackage(securityLevel);

        // Runs after the package toggle and follows the same mapping: only "high" hides tasks from
        // recents.
        setupExcludeFromRecent(securityLevel);

        if (changeIcon) {
            changeAppIconAndName(securityLevel);
        }
    }

    public void clearActivePrivacyLevel() {

        // Uses commit, so the removal is written synchronously before the following updateAppState
        // re-reads the level.
        mSharedPreference.edit().remove(KEY_APP_LOCK_SECURITY_SCHEDULE).commit();
    }



    private void setupPackage( String securityLevel){

        // Reads the current component state so that the toggle is called only when the state
        // actually has to change.
        int appState = DeviceUtils.getAppState(MagisApplication.getAppContext());
        // Any string other than the three known levels matches no case and leaves the package
        // unchanged.
        switch (securityLevel){
            case "low":
            case "mid":
                if(appState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED){

                    //enable application if user changed security from high to low
                    DeviceUtils.toogleAppState(MagisApplication.getAppContext(),PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
                }
                break;
            case "high":
                // DEFAULT counts as enabled, so a package that was never toggled is still disabled
                // on "high".
                if(appState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED || appState== PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {

                    // disable application
                   DeviceUtils.toogleAppState(MagisApplication.getAppContext(),PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
                }
                break;
        }
    }

    private void setupExcludeFromRecent(String securityLevel) {

        switch (securityLevel){
            case "low":
            case "mid":
                DeviceUtils.excludeTasksFromRecent(false);
                break;
            case "high":
               DeviceUtils.excludeTasksFromRecent(true);
                break;
        }
    }

    private void changeAppIconAndName(String securityLevel) {

        // Only "high" selects the alternate icon; "mid" and "low" both pass false.
        AppIconHelper.changeIcon(securityLevel.equals("high"));

    }

    private void setupShortcut(String securityLevel){

        switch (securityLevel){
            case "low":
            case "mid":

                // The choice of shortcut call depends on whether the app is in the foreground: in
                // the foreground, the variant for all versions is used.
                if(ApplicationObserver.appInForeground){

                    AppIconHelper.createShortcutAllVersions(MagisApplication.getApp());
                }else{

                    AppIconHelper.createShortcut(MagisApplication.getApp());
                }
                break;
            case "high":
                AppIconHelper.removeApplicationShortcutIcon(MagisApplication.getApp());
                break;
        }

    }

    /**
     * Maps the effective level to a settings object. "low" and any unknown value give the base
     * defaults, "high" gives the fixed high defaults, and only "mid" uses custom flags.
     */
    public MagisPrivacySettings getCurrentPrivacySettingsForLevel() {

        String currentSecurityLevel = getCurrentSecurityLevelForUser();

        MagisPrivacySettings magisPrivacySettings;

        switch (currentSecurityLevel){

            case "low":
                magisPrivacySettings = MagisPrivacySettings.getDefaultBaseSettings();
                break;
            case "mid":
                // During a schedule, "mid" uses the flags the schedule persisted; otherwise it
                // uses the login manager's settings.
                if(hasActiveSchedulePrivacySettings()){

                    magisPrivacySettings = getActiveScheduleCustomSettings();
                }else {
                    magisPrivacySettings = getCurrentCustomSettings();
                }
                break;
            case "high":

                magisPrivacySettings = MagisPrivacySettings.getDefaultHighSettings();
                break;
            default:
                magisPrivacySettings = MagisPrivacySettings.getDefaultBaseSettings();
                break;
        }

        return magisPrivacySettings;
    }

    private void setupInternalNotification(String securityLevel) {

        // Starts as true, so "low" and unknown levels enable notifications, and only "mid" or
        // "high" turn them off.
        boolean enableNotification = true;
        switch (securityLevel){
            case "low":
                break;
            case "mid":
            case "high":
                enableNotification = false;
                break;
        }
        DeviceUtils.enableNotificationForVApps(enableNotification);
    }

    public String getCurrentSecurityLevelForUser() {

        // A stored schedule level takes precedence over the user's own level.
        if(hasActiveSchedulePrivacySettings()){
            Log.d("zz", "getCurrentSecurityLevelForUser: temp privacy");
            return mSharedPreference.getString(KEY_APP_LOCK_SECURITY_SCHEDULE,"");
        }
        else{
            Log.d("zz", "getCurrentSecurityLevelForUser: standard privacy");
        }

        MagisUser user = loginSessionManager.getMagisUser();
        // With no user or no privacy record, the level falls back to "low".
        if(user!=null && user.getUserPrivacy()!=null)
            return user.getUserPrivacy().getSecurityLevel();

            return "low";
    }

    public boolean hasActiveSchedulePrivacySettings() {

        // A missing key and an empty value both read as no active schedule.
        return (!TextUtils.isEmpty(mSharedPreference.getString(KEY_APP_LOCK_SECURITY_SCHEDULE,"")));
    }

    public String getActiveScheduleSecurityLevelForUser(){

        return mSharedPreference.getString(KEY_APP_LOCK_SECURITY_SCHEDULE,"");
    }

    public MagisPrivacySettings getCurrentCustomSettings() {

        return loginSessionManager.getmMagisPrivacySettings();
    }

    public MagisPrivacySettings getActiveScheduleCustomSettings() {

        // Reads the "_temp" keys that onEventUpdateAppState wrote through
        // persistActiveScheduleCustomSettings.
        return  prefsSettingsManager.getActiveScheduleCustomSettings(mSharedPreference);
    }

}
