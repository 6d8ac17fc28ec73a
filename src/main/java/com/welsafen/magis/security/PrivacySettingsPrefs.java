/*
 * Converts between MagisPrivacySettings objects and five boolean preference entries: icon, pin,
 * sound, alerts and caller id. The user's own custom flags are read from keys taken from string
 * resources. A schedule's copy of the flags is written and read under fixed "_temp" keys, so it
 * never overwrites the user's own values. A key that is missing reads as false.
 */
package com.welsafen.magis.security;

import android.content.SharedPreferences;

import com.welsafen.magis.MagisApplication;
import com.welsafen.magis.data.MagisPrivacySettings;
import com.welsafen.magis.datingphone.R;

public class PrivacySettingsPrefs {
    /**
     * These five keys are shared by persistActiveScheduleCustomSettings and
     * getActiveScheduleCustomSettings, so any rename has to be made in both places.
     */
    public static final String PREF_KEY_CUSOMIZE_ICON_TEMP = "pref_key_customize_icon_temp";
    public static final String PREF_KEY_CUSOMIZE_PIN_TEMP = "pref_key_customize_pin_temp";
    public static final String PREF_KEY_CUSOMIZE_SOUNDS_TEMP = "pref_key_customize_sound_temp";
    public static final String PREF_KEY_CUSOMIZE_ALERTS_TEMP = "pref_key_customize_alerts_temp";
    public static final String PREF_KEY_CUSOMIZE_CALLER_ID_TEMP = "pref_key_customize_caller_temp";

    public MagisPrivacySettings getCurrentCustomSettings(SharedPreferences prefs) {

        MagisPrivacySettings magisPrivacySettings = new MagisPrivacySettings();
        // Each key name is resolved from resources through the application object, which therefore
        // has to exist before this method is called.
        magisPrivacySettings.setHiddenIcon(prefs.getBoolean(MagisApplication.getApp().getString(R.string.pref_key_customize_icon), false));
        magisPrivacySettings.setHasPin(prefs.getBoolean(MagisApplication.getApp().getString(R.string.pref_key_customize_pin), false));
        magisPrivacySettings.setHasSound(prefs.getBoolean(MagisApplication.getApp().getString(R.string.pref_key_customize_sounds), false));
        magisPrivacySettings.setHasAlerts(prefs.getBoolean(MagisApplication.getApp().getString(R.string.pref_key_customize_alerts), false));
        magisPrivacySettings.setShowCallerId(prefs.getBoolean(MagisApplication.getApp().getString(R.string.pref_key_customize_caller_id),false));

        return magisPrivacySettings;
    }

    /**
     * Mirror of persistActiveScheduleCustomSettings. If nothing was persisted, all five flags come
     * back false.
     */
    public MagisPrivacySettings getActiveScheduleCustomSettings(SharedPreferences prefs){

        MagisPrivacySettings magisPrivacySettings = new MagisPrivacySettings();
        magisPrivacySettings.setHiddenIcon(prefs.getBoolean(PREF_KEY_CUSOMIZE_ICON_TEMP, false));
        magisPrivacySettings.setHasPin(prefs.getBoolean(PREF_KEY_CUSOMIZE_PIN_TEMP, false));
        magisPrivacySettings.setHasSound(prefs.getBoolean(PREF_KEY_CUSOMIZE_SOUNDS_TEMP, false));
        magisPrivacySettings.setHasAlerts(prefs.getBoolean(PREF_KEY_CUSOMIZE_ALERTS_TEMP, false));
        magisPrivacySettings.setShowCallerId(prefs.getBoolean(PREF_KEY_CUSOMIZE_CALLER_ID_TEMP,false));

        return magisPrivacySettings;
    }

    /**
     * settings must not be null. Each flag is written with its own edit and apply, so the five
     * writes are not grouped into one batch.
     */
    public void persistActiveScheduleCustomSettings(MagisPrivacySettings settings,SharedPreferences prefs){

        prefs.edit().putBoolean(PREF_KEY_CUSOMIZE_ICON_TEMP,settings.getHiddenIcon()).apply();
        prefs.edit().putBoolean(PREF_KEY_CUSOMIZE_PIN_TEMP,settings.getHasPin()).apply();
        prefs.edit().putBoolean(PREF_KEY_CUSOMIZE_SOUNDS_TEMP,settings.getHasSound()).apply();
        prefs.edit().putBoolean(PREF_KEY_CUSOMIZE_ALERTS_TEMP,settings.getHasAlerts()).apply();
        prefs.edit().putBoolean(PREF_KEY_CUSOMIZE_CALLER_ID_TEMP,settings.getShowCallerId()).apply();
    }

}
