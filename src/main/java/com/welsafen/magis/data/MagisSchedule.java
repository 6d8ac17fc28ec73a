/*
 * Holds one schedule row of a user: title, security level and repetition strings, a from/to time
 * pair as longs, an active flag, and optional links to a MagisLocation and a MagisPrivacySettings.
 * Each link exists both as a foreign key (locationId, settingsId) and as a cached object. The
 * getters load the object through the attached DaoSession when the cached key differs from the
 * foreign key, and the setters update both at once. The two getNonDaoSession methods read the
 * cached objects without any lookup.
 */
package com.welsafen.magis.data;

import org.greenrobot.greendao.DaoException;

/**
 * A privacy schedule of a user: a time window ("no repetition", "every day" or "every week"),
 * an optional place, and the level and settings applied while it is active.
 */
public class MagisSchedule {

    private Long id;
    private long magisUserId;
    private String title;
    private String securityLevel;
    private String repetitionType;
    private long timeFrom;
    private long timeTo;
    private boolean schedulePeriodActive;
    private Long locationId;
    private Long settingsId;
    private MagisLocation magisLocation;
    /**
     * Key the cached location was loaded or set for; comparing it with locationId decides whether
     * getMagisLocation must reload.
     */
    private transient Long magisLocation__resolvedKey;
    private MagisPrivacySettings magisSettings;
    private transient Long magisSettings__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public MagisSchedule() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getMagisUserId() {
        return magisUserId;
    }

    public void setMagisUserId(long magisUserId) {
        this.magisUserId = magisUserId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSecurityLevel() {
        return securityLevel;
    }

    public void setSecurityLevel(String securityLevel) {
        this.securityLevel = securityLevel;
    }

    public String getRepetitionType() {
        return repetitionType;
    }

    public void setRepetitionType(String repetitionType) {
        this.repetitionType = repetitionType;
    }

    public long getTimeFrom() {
        return timeFrom;
    }

    public void setTimeFrom(long timeFrom) {
        this.timeFrom = timeFrom;
    }

    public long getTimeTo() {
        return timeTo;
    }

    public void setTimeTo(long timeTo) {
        this.timeTo = timeTo;
    }

    public boolean getSchedulePeriodActive() {
        return schedulePeriodActive;
    }

    public void setSchedulePeriodActive(boolean schedulePeriodActive) {
        this.schedulePeriodActive = schedulePeriodActive;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public Long getSettingsId() {
        return settingsId;
    }

    public void setSettingsId(Long settingsId) {
        this.settingsId = settingsId;
    }

    /** To-one relationship, resolved on first access. */
    public MagisLocation getMagisLocation() {
        // Example: setMagisLocation with a location of id 7 makes both keys 7, so this returns
        // that object without a lookup. A later setLocationId(9) makes the keys differ and row 9
        // is loaded. With a null locationId the resolved key stays null and every call queries
        // again.
        Long __key = this.locationId;
        if (magisLocation__resolvedKey == null || !magisLocation__resolvedKey.equals(__key)) {
            // The session comes only from __setDaoSession; a schedule built with new and never
            // attached fails here instead of returning null.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MagisLocation magisLocationNew = daoSession.getMagisLocationDao().load(__key);
            // The object and its key are assigned together under the lock after the load, which
            // runs unlocked.
            synchronized (this) {
                magisLocation = magisLocationNew;
                magisLocation__resolvedKey = __key;
            }
        }
        return magisLocation;
    }

    public void setMagisLocation(MagisLocation magisLocation) {
        synchronized (this) {
            this.magisLocation = magisLocation;
            // A location not yet inserted has a null id, so locationId becomes null and a later
            // getMagisLocation goes to the DAO instead of returning this object.
            locationId = magisLocation == null ? null : magisLocation.getId();
            magisLocation__resolvedKey = locationId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public MagisPrivacySettings getMagisSettings() {
        Long __key = this.settingsId;
        if (magisSettings__resolvedKey == null || !magisSettings__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MagisPrivacySettings magisSettingsNew = daoSession.getMagisPrivacySettingsDao().load(__key);
            synchronized (this) {
                magisSettings = magisSettingsNew;
                magisSettings__resolvedKey = __key;
            }
        }
        return magisSettings;
    }

    public void setMagisSettings(MagisPrivacySettings magisSettings) {
        synchronized (this) {
            this.magisSettings = magisSettings;
            // As with the location, settings without an id leave settingsId null, so the settings
            // must be inserted first for the link to be stored.
            settingsId = magisSettings == null ? null : magisSettings.getId();
            magisSettings__resolvedKey = settingsId;
        }
    }

    /** Returns the place held in memory without touching the DAO, as a restored backup has it. */
    public MagisLocation getNonDaoSessionLocation() {
        // Within this class, only setMagisLocation and getMagisLocation assign this field, so the
        // result is null until one of them has run; no session is needed.
        return magisLocation;
    }

    /** Returns the settings held in memory without touching the DAO, as a restored backup has them. */
    public MagisPrivacySettings getNonDaoSessionSettings() {
        return magisSettings;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
