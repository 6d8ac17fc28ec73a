/*
 * Holds one phone line row: number, country code, prefix, provider id, a number id string, an
 * availability flag and an optional link to a MagisVoipConfiguration. The link is kept twice: as
 * the voipConfigurationId foreign key that the DAO stores, and as a cached object loaded lazily
 * through the DaoSession that MagisPhoneDao attaches. The object setter also rewrites the foreign
 * key, so the two stay in step.
 */
package com.welsafen.magis.data;

import org.greenrobot.greendao.DaoException;

/**
 * The virtual phone line of a user and its SIP configuration.
 */
public class MagisPhone {

    private Long id;
    private String voipPhoneNumber;
    private boolean available;
    private String countryCode;
    private String prefix;
    private int providerId;
    private String phoneNumberId;
    private Long voipConfigurationId;
    private MagisVoipConfiguration magisVoipConfiguration;
    /**
     * Foreign key value the cached configuration was loaded or set for; when it differs from
     * voipConfigurationId, the getter reloads.
     */
    private transient Long magisVoipConfiguration__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public MagisPhone() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getVoipPhoneNumber() {
        return voipPhoneNumber;
    }

    public void setVoipPhoneNumber(String voipPhoneNumber) {
        this.voipPhoneNumber = voipPhoneNumber;
    }

    public boolean getAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public int getProviderId() {
        return providerId;
    }

    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }

    public String getPhoneNumberId() {
        return phoneNumberId;
    }

    public void setPhoneNumberId(String phoneNumberId) {
        this.phoneNumberId = phoneNumberId;
    }

    public Long getVoipConfigurationId() {
        return voipConfigurationId;
    }

    public void setVoipConfigurationId(Long voipConfigurationId) {
        this.voipConfigurationId = voipConfigurationId;
    }

    /** To-one relationship, resolved on first access. */
    public MagisVoipConfiguration getMagisVoipConfiguration() {
        // Example: with voipConfigurationId 5 and a resolved key of 5, the cached object is
        // returned; after setVoipConfigurationId(6) the keys differ and row 6 is loaded. A null
        // foreign key leaves the resolved key null, so each call goes back to the DAO.
        Long __key = this.voipConfigurationId;
        if (magisVoipConfiguration__resolvedKey == null || !magisVoipConfiguration__resolvedKey.equals(__key)) {
            // The session is set only through __setDaoSession, which MagisPhoneDao.attachEntity
            // calls; without it the lookup cannot run.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MagisVoipConfiguration magisVoipConfigurationNew = daoSession.getMagisVoipConfigurationDao().load(__key);
            // The load runs outside the lock; only the assignment of the object and its key is
            // locked, so the two are written as a pair.
            synchronized (this) {
                magisVoipConfiguration = magisVoipConfigurationNew;
                magisVoipConfiguration__resolvedKey = __key;
            }
        }
        return magisVoipConfiguration;
    }

    public void setMagisVoipConfiguration(MagisVoipConfiguration magisVoipConfiguration) {
        synchronized (this) {
            this.magisVoipConfiguration = magisVoipConfiguration;
            // A configuration not yet inserted has a null id, so the foreign key becomes null too.
            voipConfigurationId = magisVoipConfiguration == null ? null : magisVoipConfiguration.getId();
            magisVoipConfiguration__resolvedKey = voipConfigurationId;
        }
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
