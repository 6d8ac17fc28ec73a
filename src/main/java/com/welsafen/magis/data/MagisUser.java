/*
 * Holds one user's account, subscription and device settings as a greenDAO entity, and loads
 * related rows on demand through an attached DaoSession. To-one relations (phone, privacy, payment
 * info, wallpaper) hang off long id fields: each getter reloads when its cached resolved key is
 * null or differs from the current id, and each setter writes the object, the id and the key
 * together. To-many lists are queried by this user's id on first access and cached until a reset
 * method nulls them. __setDaoSession must run before any relation getter or delete, refresh or
 * update, or those throw DaoException; the NonDao getters read the caches without needing a
 * session.
 */
package com.welsafen.magis.data;

import java.util.List;

import org.greenrobot.greendao.DaoException;

public class MagisUser {

    private long id;
    private String token;
    private String userPhoneNumber;
    private boolean suspended;
    private boolean enablePrivacy;
    private double selectedLinePrice;

    public int getLasReceivedSubsNotification() {
        return lasReceivedSubsNotification;
    }

    public void setLasReceivedSubsNotification(int lasReceivedSubsNotification) {
        this.lasReceivedSubsNotification = lasReceivedSubsNotification;
    }

    private int lasReceivedSubsNotification;

    public int getFreeDays() {
        return freeDays;
    }

    public void setFreeDays(int freeDays) {
        this.freeDays = freeDays;
    }

    private int freeDays;

    public String getLastActiveDate() {
        return lastActiveDate;
    }

    public void setLastActiveDate(String lastActiveDate) {
        this.lastActiveDate = lastActiveDate;
    }

    private String lastActiveDate;

    public String getLocalCountryCode() {
        return localCountryCode;
    }

    public void setLocalCountryCode(String localCountryCode) {
        this.localCountryCode = localCountryCode;
    }

    private String localCountryCode;
    private boolean autoTopup;
    private boolean autoSubscription;
    private String typeOfSubscription;
    private double phoneLinePrice;

    public boolean isHomePrepeared() {
        return homePrepeared;
    }

    public double getPhoneLinePrice() {
        return phoneLinePrice;
    }

    public void setPhoneLinePrice(double phoneLinePrice) {
        this.phoneLinePrice = phoneLinePrice;
    }

    public String getTypeOfSubscription() {
        return typeOfSubscription;
    }

    public void setTypeOfSubscription(String typeOfSubscription) {
        this.typeOfSubscription = typeOfSubscription;
    }

    public boolean isAutoTopup() {
        return autoTopup;
    }

    public void setAutoTopup(boolean autoTopup) {
        this.autoTopup = autoTopup;
    }

    public boolean isAutoSubscription() {
        return autoSubscription;
    }

    public void setAutoSubscription(boolean autoSubscription) {
        this.autoSubscription = autoSubscription;
    }

    public double getSelectedLinePrice() {
        return selectedLinePrice;
    }

    public void setSelectedLinePrice(double selectedLinePrice) {
        this.selectedLinePrice = selectedLinePrice;
    }

    public void setHomePrepeared(boolean homePrepeared) {
        this.homePrepeared = homePrepeared;
    }

    private boolean homePrepeared;

    public boolean isAuthenticated() {
        return isAuthenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        isAuthenticated = authenticated;
    }

    private boolean isAuthenticated;



    private transient Long userPrivacy__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MagisUserDao myDao;

    /**
     * No-argument constructor: every id is 0, every flag false, the session null and no relation
     * cached, so relation getters throw until __setDaoSession attaches the entity.
     */
    public MagisUser() {
    }

    public boolean getSuspended() {
        return suspended;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public long getPhoneId() {
        return phoneId;
    }

    public void setPhoneId(long phoneId) {
        this.phoneId = phoneId;
    }

    /**
     * Foreign key behind getMagisPhone; changing it through setPhoneId leaves the old magisPhone
     * cached but makes its resolved key stale, so the next getMagisPhone loads the row for the new
     * id.
     */
    private long phoneId;
    private long paymentId;
    private long wallpaperId;
    private boolean userAllowedToEnterHomeScreen;
    private boolean verified;
    private String subscriptionCancelingDate;

    /**
     * Returns whatever getUserPrivacy or setUserPrivacy last cached, or null if neither has run,
     * with no session check and no comparison against privacyId, so it can lag behind a changed
     * privacyId.
     */
    public UserPrivacy getNonDaoSessionPrivacy() {
        return userPrivacy;
    }

    /**
     * Cached to-one targets, each valid only while its matching __resolvedKey equals the current
     * id field.
     */
    private UserPrivacy userPrivacy;
    private UserPaymentInfo paymentInfo;
    private transient Long paymentInfo__resolvedKey;
    private UserWallpaper userWallpaper;
    /**
     * Foreign key read by getUserPrivacy; set together with userPrivacy by setUserPrivacy.
     */
    private long privacyId;

    /**
     * To-many caches: null means not loaded yet or reset, so the matching getter queries; a
     * non-null list is returned as is, even if empty.
     */
    private List<MagisSchedule> magisSchedules;
    private List<MagisInternalApp> magisInternalApps;
    private List<MagisContact> magisContacts;
    private List<SmsMessage> magisSms;
    private List<IconDropApp> magisIconDropApps;
    private List<AppWidgetApp> magisWidgetApps;

    private MagisPhone magisPhone;
    private transient Long magisPhone__resolvedKey;

    /**
     * Fills scalar columns and foreign keys only; no relation objects or resolved keys are set, so
     * the first call to each relation getter queries the database once a session is attached.
     */
    public MagisUser(long id, String token, String userPhoneNumber, boolean suspended,
                     boolean enablePrivacy, double selectedLinePrice, boolean autoTopup,
                     boolean autoSubscription, String typeOfSubscription, double phoneLinePrice,
                     long paymentId, long wallpaperId, boolean userAllowedToEnterHomeScreen, boolean homePrepeared, boolean verified, long phoneId,
                     String subscriptionCancelingDate, boolean isAuthenticated, String localCountryCode
            , int freeDays, int lasReceivedSubsNotification, String lastActiveDate, long privacyId) {
        this.id = id;
        this.token = token;
        this.userPhoneNumber = userPhoneNumber;
        this.suspended = suspended;
        this.enablePrivacy = enablePrivacy;
        this.selectedLinePrice = selectedLinePrice;
        this.autoTopup = autoTopup;
        this.autoSubscription = autoSubscription;
        this.typeOfSubscription = typeOfSubscription;
        this.phoneLinePrice = phoneLinePrice;
        this.paymentId = paymentId;
        this.wallpaperId = wallpaperId;
        this.userAllowedToEnterHomeScreen = userAllowedToEnterHomeScreen;
        this.homePrepeared = homePrepeared;
        this.verified = verified;
        this.phoneId = phoneId;
        this.subscriptionCancelingDate = subscriptionCancelingDate;
        this.isAuthenticated = isAuthenticated;
        this.localCountryCode = localCountryCode;
        this.freeDays = freeDays;
        this.lasReceivedSubsNotification = lasReceivedSubsNotification;
        this.lastActiveDate = lastActiveDate;
        this.privacyId = privacyId;

    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean getVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUserPhoneNumber() {
        return userPhoneNumber;
    }

    public void setUserPhoneNumber(String userPhoneNumber) {
        this.userPhoneNumber = userPhoneNumber;
    }

    /** To-one relationship, resolved on first access. */
    public MagisPhone getMagisPhone() {
        // The key is copied once so the comparison and the load both use the same value even if
        // phoneId changes partway through. Example: resolved key 5 and phoneId set to 7 gives a
        // mismatch, so the row with id 7 is loaded.
        long __key = this.phoneId;
        if (magisPhone__resolvedKey == null || !magisPhone__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MagisPhoneDao targetDao = daoSession.getMagisPhoneDao();
            // The load runs outside the lock; if no row has this id the result is null, and that
            // null is cached with the key, so later calls return null without querying again until
            // phoneId changes.
            MagisPhone magisPhoneNew = targetDao.load(__key);
            // Object and key are written under one lock so another synchronized reader never sees
            // a new phone paired with the old key.
            synchronized (this) {
                magisPhone = magisPhoneNew;
            	magisPhone__resolvedKey = __key;
            }
        }
        return magisPhone;
    }

    public void setMagisPhone(MagisPhone magisPhone) {
        // The relation is required because phoneId is a primitive long with no empty value to
        // store.
        if (magisPhone == null) {
            throw new DaoException("To-one property 'phoneId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.magisPhone = magisPhone;
            phoneId = magisPhone.getId();
            // Recording the new id as resolved lets the next getMagisPhone return this object
            // without a query.
            magisPhone__resolvedKey = phoneId;
        }
    }
    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<MagisSchedule> getMagisSchedules() {
        if (magisSchedules == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MagisScheduleDao targetDao = daoSession.getMagisScheduleDao();
            // The query runs before taking the lock, so two threads can both query; the inner null
            // check keeps whichever list was stored first and drops the other.
            List<MagisSchedule> magisSchedulesNew = targetDao._queryMagisUser_MagisSchedules(id);
            synchronized (this) {
                if(magisSchedules == null) {
                    magisSchedules = magisSchedulesNew;
                }
            }
        }
        return magisSchedules;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetMagisSchedules() {
        // Nulling the cache makes the next getMagisSchedules requery by id; synchronized so it
        // cannot interleave with a getter's locked store.
        magisSchedules = null;
    }

    public void setMagisSchedules(List<MagisSchedule> magisSchedules) {
        // Replaces the cache directly; a non-null list is then returned by the getter without
        // querying, and null acts like a reset.
        this.magisSchedules = magisSchedules;
    }

    public void setMagisInternalApps(List<MagisInternalApp> magisInternalApps) {
        this.magisInternalApps = magisInternalApps;
    }
    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<MagisInternalApp> getMagisInternalApps() {
        if (magisInternalApps == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MagisInternalAppDao targetDao = daoSession.getMagisInternalAppDao();
            List<MagisInternalApp> magisInternalAppsNew = targetDao._queryMagisUser_MagisInternalApps(id);
            synchronized (this) {
                if(magisInternalApps == null) {
                    magisInternalApps = magisInternalAppsNew;
                }
            }
        }
        return magisInternalApps;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetMagisInternalApps() {
        magisInternalApps = null;
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession, so an entity built by either constructor and never
        // attached fails here.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Reloads this entity's column values from its database row, overwriting unsaved changes
        // in memory.
        myDao.refresh(this);
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Writes the current field values of this entity to its existing row.
        myDao.update(this);
    }

    public long getPrivacyId() {
        return privacyId;
    }

    public void setPrivacyId(long privacyId) {
        this.privacyId = privacyId;
    }

    /** To-one relationship, resolved on first access. */
    public UserPrivacy getUserPrivacy() {
        long __key = this.privacyId;
        // Same staleness rule as getMagisPhone: reload when nothing has been resolved yet or
        // privacyId has changed since the last resolve.
        if (userPrivacy__resolvedKey == null || !userPrivacy__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserPrivacyDao targetDao = daoSession.getUserPrivacyDao();
            UserPrivacy userPrivacyNew = targetDao.load(__key);
            synchronized (this) {
                userPrivacy = userPrivacyNew;
            	userPrivacy__resolvedKey = __key;
            }
        }
        return userPrivacy;
    }

    public void setUserPrivacy(UserPrivacy userPrivacy) {
        if (userPrivacy == null) {
            // privacyId is a primitive long, so a null relation cannot be represented and is
            // rejected before any field changes.
            throw new DaoException("To-one property 'privacyId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.userPrivacy = userPrivacy;
            privacyId = userPrivacy.getId();
            userPrivacy__resolvedKey = privacyId;
        }
    }

    /**
     * Reads the same field as isHomePrepeared; both accessors exist and stay equivalent.
     */
    public boolean getHomePrepeared() {
        return homePrepeared;
    }

    public long getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(long paymentId) {
        this.paymentId = paymentId;
    }

    /** To-one relationship, resolved on first access. */
    public UserPaymentInfo getPaymentInfo() {
        long __key = this.paymentId;
        // Reload happens only on a missing or mismatched key; a key matching paymentId returns the
        // cached paymentInfo, including a cached null.
        if (paymentInfo__resolvedKey == null || !paymentInfo__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserPaymentInfoDao targetDao = daoSession.getUserPaymentInfoDao();
            UserPaymentInfo paymentInfoNew = targetDao.load(__key);
            synchronized (this) {
                paymentInfo = paymentInfoNew;
            	paymentInfo__resolvedKey = __key;
            }
        }
        return paymentInfo;
    }

    public void setPaymentInfo(UserPaymentInfo paymentInfo) {
        if (paymentInfo == null) {
            throw new DaoException("To-one property 'paymentId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.paymentInfo = paymentInfo;
            // paymentId and the resolved key take the target's id, so the next getPaymentInfo
            // returns this object without a query.
            paymentId = paymentInfo.getId();
            paymentInfo__resolvedKey = paymentId;
        }
    }

    public boolean getEnablePrivacy() {
        return enablePrivacy;
    }

    public void setEnablePrivacy(boolean enablePrivacy) {
        this.enablePrivacy = enablePrivacy;
    }

    public boolean getAutoTopup() {
        return autoTopup;
    }

    public boolean getAutoSubscription() {
        return autoSubscription;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<MagisContact> getMagisContacts() {
        if (magisContacts == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MagisContactDao targetDao = daoSession.getMagisContactDao();
            // Contacts are fetched by this user's id; edits to the returned list are not saved,
            // only changes made through the contact entities themselves.
            List<MagisContact> magisContactsNew = targetDao._queryMagisUser_MagisContacts(id);
            synchronized (this) {
                if(magisContacts == null) {
                    magisContacts = magisContactsNew;
                }
            }
        }
        return magisContacts;
    }
    /**
     * Returns the contact cache without querying; null if contacts were never loaded, were reset,
     * or were set to null.
     */
    public List<MagisContact> getNonDaoMagisContacts() {
        return magisContacts;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetMagisContacts() {
        magisContacts = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<SmsMessage> getMagisSms() {
        if (magisSms == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Uses the session's SMS DAO directly; the same query-outside-lock and double-checked
            // store as the other to-many getters applies.
            List<SmsMessage> magisSmsNew = daoSession.getMagisSmsDao()._queryMagisUser_MagisSms(id);
            synchronized (this) {
                if(magisSms == null) {
                    magisSms = magisSmsNew;
                }
            }
        }
        return magisSms;
    }
    /**
     * Like getNonDaoMagisContacts, reads the SMS cache only and never touches the session, so it
     * works on a detached entity.
     */
    public List<SmsMessage> getNonDaoMagisSms() {
        return magisSms;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetMagisSms() {
        magisSms = null;
    }

    public void setMagisContacts(List<MagisContact> magisContacts) {
        this.magisContacts = magisContacts;
    }

    public void setMagisSms(List<SmsMessage> magisSms) {
        this.magisSms = magisSms;
    }

    /**
     * Setting null forces the next getMagisPhone to reload even if phoneId is unchanged; setting
     * it equal to phoneId makes the getter trust whatever magisPhone is cached.
     */
    public void setMagisPhone__resolvedKey(Long magisPhone__resolvedKey) {
        this.magisPhone__resolvedKey = magisPhone__resolvedKey;
    }

    /**
     * Same effect for the privacy relation: null forces a reload, a value equal to privacyId makes
     * getUserPrivacy return the cached userPrivacy as is.
     */
    public void setUserPrivacy__resolvedKey(Long userPrivacy__resolvedKey) {
        this.userPrivacy__resolvedKey = userPrivacy__resolvedKey;
    }

    public String getSubscriptionCancelingDate() {
        return subscriptionCancelingDate;
    }

    public void setSubscriptionCancelingDate(String subscriptionCancelingDate) {
        this.subscriptionCancelingDate = subscriptionCancelingDate;
    }

    /**
     * Same field as isAuthenticated; setIsAuthenticated and setAuthenticated write it identically.
     */
    public boolean getIsAuthenticated() {
        return isAuthenticated;
    }

    public void setIsAuthenticated(boolean authenticated) {
        isAuthenticated = authenticated;
    }

    public long getWallpaperId() {
        return wallpaperId;
    }

    public void setWallpaperId(long wallpaperId) {
        this.wallpaperId = wallpaperId;
    }

    /**
     * Resolved key for userWallpaper, declared here but following the same rule as the other
     * to-one keys: null or unequal to wallpaperId means reload.
     */
    private transient Long userWallpaper__resolvedKey;
    /** To-one relationship, resolved on first access. */
    public UserWallpaper getUserWallpaper() {
        long __key = this.wallpaperId;
        if (userWallpaper__resolvedKey == null
                || !userWallpaper__resolvedKey.equals(__key)) {
            // The session is read into a local once so the null check and the DAO lookup use the
            // same reference even if __setDaoSession runs concurrently.
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserWallpaperDao targetDao = daoSession.getUserWallpaperDao();
            // A missing wallpaper row yields null, cached with the key until wallpaperId changes
            // or the key is reset.
            UserWallpaper userWallpaperNew = targetDao.load(__key);
            synchronized (this) {
                userWallpaper = userWallpaperNew;
                userWallpaper__resolvedKey = __key;
            }
        }
        return userWallpaper;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setUserWallpaper(UserWallpaper userWallpaper) {
        if (userWallpaper == null) {
            throw new DaoException(
                    "To-one property 'wallpaperId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.userWallpaper = userWallpaper;
            // wallpaperId follows the given object's id, so this setter also changes the foreign
            // key that is saved on the next update.
            wallpaperId = userWallpaper.getId();
            userWallpaper__resolvedKey = wallpaperId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<IconDropApp> getMagisIconDropApps() {
        if (magisIconDropApps == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            IconDropAppDao targetDao = daoSession.getIconDropAppDao();
            // Icon-drop entries are queried by this user's id; the result is cached until
            // resetMagisIconDropApps.
            List<IconDropApp> magisIconDropAppsNew = targetDao
                    ._queryMagisUser_MagisIconDropApps(id);
            synchronized (this) {
                if (magisIconDropApps == null) {
                    magisIconDropApps = magisIconDropAppsNew;
                }
            }
        }
        return magisIconDropApps;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetMagisIconDropApps() {
        magisIconDropApps = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<AppWidgetApp> getMagisWidgetApps() {
        if (magisWidgetApps == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Widget entries come from the session's getWidgetAppDao and are cached under the same
            // rules as the other to-many lists.
            List<AppWidgetApp> magisWidgetAppsNew = daoSession.getWidgetAppDao()
                    ._queryMagisUser_MagisWidgetApps(id);
            synchronized (this) {
                if (magisWidgetApps == null) {
                    magisWidgetApps = magisWidgetAppsNew;
                }
            }
        }
        return magisWidgetApps;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetMagisWidgetApps() {
        // Clears the widget cache so the next getMagisWidgetApps queries again.
        magisWidgetApps = null;
    }

    public boolean getUserAllowedToEnterHomeScreen() {
        return userAllowedToEnterHomeScreen;
    }

    public void setUserAllowedToEnterHomeScreen(boolean userAllowedToEnterHomeScreen) {
        this.userAllowedToEnterHomeScreen = userAllowedToEnterHomeScreen;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // myDao is derived from the session, so passing null detaches both and makes delete,
        // refresh, update and every uncached relation getter throw DaoException.
        myDao = daoSession != null ? daoSession.getMagisUserDao() : null;
    }
}
