package com.welsafen.magis.data;

import org.greenrobot.greendao.DaoException;

/**
 * The privacy level of a user ("low", "mid" or "high"), its PIN and its settings.
 */
public class UserPrivacy {

    private Long id;
    private String securityLevel;
    private String pinCode;
    private Long settingsId;
    private MagisPrivacySettings magisPrivacySettings;
    private transient Long magisPrivacySettings__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public UserPrivacy() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSecurityLevel() {
        return securityLevel;
    }

    public void setSecurityLevel(String securityLevel) {
        this.securityLevel = securityLevel;
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public Long getSettingsId() {
        return settingsId;
    }

    public void setSettingsId(Long settingsId) {
        this.settingsId = settingsId;
    }

    /** To-one relationship, resolved on first access. */
    public MagisPrivacySettings getMagisPrivacySettings() {
        Long __key = this.settingsId;
        if (magisPrivacySettings__resolvedKey == null || !magisPrivacySettings__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MagisPrivacySettings magisPrivacySettingsNew = daoSession.getMagisPrivacySettingsDao().load(__key);
            synchronized (this) {
                magisPrivacySettings = magisPrivacySettingsNew;
                magisPrivacySettings__resolvedKey = __key;
            }
        }
        return magisPrivacySettings;
    }

    public void setMagisPrivacySettings(MagisPrivacySettings magisPrivacySettings) {
        synchronized (this) {
            this.magisPrivacySettings = magisPrivacySettings;
            settingsId = magisPrivacySettings == null ? null : magisPrivacySettings.getId();
            magisPrivacySettings__resolvedKey = settingsId;
        }
    }

    /** Returns the settings held in memory without touching the DAO, as a restored backup has them. */
    public MagisPrivacySettings getNonDaoSessionSettings() {
        return magisPrivacySettings;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
