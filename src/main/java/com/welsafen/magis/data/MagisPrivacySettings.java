package com.welsafen.magis.data;

import java.io.Serializable;

/**
 * The five flags of a privacy level: hidden icon, PIN, sounds, alerts and caller id.
 */
public class MagisPrivacySettings implements Serializable {

    private Long id;
    private boolean hiddenIcon;
    private boolean hasPin;
    private boolean hasSound;
    private boolean hasAlerts;
    private boolean showCallerId;

    public MagisPrivacySettings() {
    }

    private MagisPrivacySettings(boolean hiddenIcon, boolean hasPin, boolean alerts) {
        this.hiddenIcon = hiddenIcon;
        this.hasPin = hasPin;
        this.hasSound = alerts;
        this.hasAlerts = alerts;
        this.showCallerId = alerts;
    }

    /** Settings of level "low": nothing hidden, no PIN, sounds, alerts and caller id on. */
    public static MagisPrivacySettings createDefaultBaseSettingsObject() {
        return new MagisPrivacySettings(false, false, true);
    }

    /** Settings of level "mid": the icon stays, a PIN is asked, notifications stay on. */
    public static MagisPrivacySettings createDefaultMidSettingsObject() {
        return new MagisPrivacySettings(false, true, true);
    }

    /** Settings of level "high": hidden icon, a PIN, no sounds, alerts or caller id. */
    public static MagisPrivacySettings createDefaultHighSettingsObject() {
        return new MagisPrivacySettings(true, true, false);
    }

    /** A new, unsaved copy of the "low" settings. */
    public static MagisPrivacySettings getDefaultBaseSettings() {
        return createDefaultBaseSettingsObject();
    }

    /** A new, unsaved copy of the "high" settings. */
    public static MagisPrivacySettings getDefaultHighSettings() {
        return createDefaultHighSettingsObject();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean getHiddenIcon() {
        return hiddenIcon;
    }

    public void setHiddenIcon(boolean hiddenIcon) {
        this.hiddenIcon = hiddenIcon;
    }

    public boolean getHasPin() {
        return hasPin;
    }

    public void setHasPin(boolean hasPin) {
        this.hasPin = hasPin;
    }

    public boolean getHasSound() {
        return hasSound;
    }

    public void setHasSound(boolean hasSound) {
        this.hasSound = hasSound;
    }

    public boolean getHasAlerts() {
        return hasAlerts;
    }

    public void setHasAlerts(boolean hasAlerts) {
        this.hasAlerts = hasAlerts;
    }

    public boolean getShowCallerId() {
        return showCallerId;
    }

    public void setShowCallerId(boolean showCallerId) {
        this.showCallerId = showCallerId;
    }
}
