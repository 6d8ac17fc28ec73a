/*
 * Gives one database connection a DAO for each of sixteen entity types. Every DAO is built from
 * its own copy of the master's config, set to the requested identity scope. The constructor also
 * registers every DAO under its entity class, so the session's generic insert, load and delete
 * calls find the right DAO. All DAOs share the session's database. Entities loaded through one
 * session are cached until clear or a DAO's detach calls drop them.
 */
package com.welsafen.magis.data;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO per entity, sharing one identity scope; its DAO getters are the names the code calls
 * (getMagisSmsDao for SmsMessage, getWidgetAppDao for AppWidgetApp, getLogCallDao for CallLog).
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * All sixteen DAOs are final and are created once in the constructor. The getters therefore
     * never return null.
     */
    private final MagisUserDao magisUserDao;
    private final MagisPhoneDao magisPhoneDao;
    private final MagisVoipConfigurationDao magisVoipConfigurationDao;
    private final MagisPrivacySettingsDao magisPrivacySettingsDao;
    private final UserPrivacyDao userPrivacyDao;
    private final UserWallpaperDao userWallpaperDao;
    private final UserPaymentInfoDao userPaymentInfoDao;
    private final MagisScheduleDao magisScheduleDao;
    private final MagisLocationDao magisLocationDao;
    private final MagisContactDao magisContactDao;
    private final SmsMessageDao smsMessageDao;
    private final NewsMessageDao newsMessageDao;
    private final LogCallDao logCallDao;
    private final MagisInternalAppDao magisInternalAppDao;
    private final IconDropAppDao iconDropAppDao;
    private final AppWidgetAppDao appWidgetAppDao;

    /**
     * The daoConfigMap is expected to come from DaoMaster and to hold a config for each of the
     * sixteen DAO classes. A missing entry throws a NullPointerException at the clone.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope created below local to this session, so two sessions
        // never share cached entities through the master's config.
        DaoConfig magisUserDaoConfig = daoConfigMap.get(MagisUserDao.class).clone();
        // A Session type gives this DAO its own key-to-entity cache, while None leaves it without
        // one.
        magisUserDaoConfig.initIdentityScope(type);
        magisUserDao = new MagisUserDao(magisUserDaoConfig, this);
        // Maps the entity class to its DAO, so session-level calls such as insert(entity) are
        // routed to this DAO.
        registerDao(MagisUser.class, magisUserDao);

        DaoConfig magisPhoneDaoConfig = daoConfigMap.get(MagisPhoneDao.class).clone();
        magisPhoneDaoConfig.initIdentityScope(type);
        magisPhoneDao = new MagisPhoneDao(magisPhoneDaoConfig, this);
        registerDao(MagisPhone.class, magisPhoneDao);

        DaoConfig magisVoipConfigurationDaoConfig = daoConfigMap.get(MagisVoipConfigurationDao.class).clone();
        magisVoipConfigurationDaoConfig.initIdentityScope(type);
        magisVoipConfigurationDao = new MagisVoipConfigurationDao(magisVoipConfigurationDaoConfig, this);
        registerDao(MagisVoipConfiguration.class, magisVoipConfigurationDao);

        DaoConfig magisPrivacySettingsDaoConfig = daoConfigMap.get(MagisPrivacySettingsDao.class).clone();
        magisPrivacySettingsDaoConfig.initIdentityScope(type);
        magisPrivacySettingsDao = new MagisPrivacySettingsDao(magisPrivacySettingsDaoConfig, this);
        registerDao(MagisPrivacySettings.class, magisPrivacySettingsDao);

        DaoConfig userPrivacyDaoConfig = daoConfigMap.get(UserPrivacyDao.class).clone();
        userPrivacyDaoConfig.initIdentityScope(type);
        userPrivacyDao = new UserPrivacyDao(userPrivacyDaoConfig, this);
        registerDao(UserPrivacy.class, userPrivacyDao);

        DaoConfig userWallpaperDaoConfig = daoConfigMap.get(UserWallpaperDao.class).clone();
        userWallpaperDaoConfig.initIdentityScope(type);
        userWallpaperDao = new UserWallpaperDao(userWallpaperDaoConfig, this);
        registerDao(UserWallpaper.class, userWallpaperDao);

        DaoConfig userPaymentInfoDaoConfig = daoConfigMap.get(UserPaymentInfoDao.class).clone();
        userPaymentInfoDaoConfig.initIdentityScope(type);
        userPaymentInfoDao = new UserPaymentInfoDao(userPaymentInfoDaoConfig, this);
        registerDao(UserPaymentInfo.class, userPaymentInfoDao);

        DaoConfig magisScheduleDaoConfig = daoConfigMap.get(MagisScheduleDao.class).clone();
        magisScheduleDaoConfig.initIdentityScope(type);
        magisScheduleDao = new MagisScheduleDao(magisScheduleDaoConfig, this);
        registerDao(MagisSchedule.class, magisScheduleDao);

        DaoConfig magisLocationDaoConfig = daoConfigMap.get(MagisLocationDao.class).clone();
        magisLocationDaoConfig.initIdentityScope(type);
        magisLocationDao = new MagisLocationDao(magisLocationDaoConfig, this);
        registerDao(MagisLocation.class, magisLocationDao);

        DaoConfig magisContactDaoConfig = daoConfigMap.get(MagisContactDao.class).clone();
        magisContactDaoConfig.initIdentityScope(type);
        magisContactDao = new MagisContactDao(magisContactDaoConfig, this);
        registerDao(MagisContact.class, magisContactDao);

        DaoConfig smsMessageDaoConfig = daoConfigMap.get(SmsMessageDao.class).clone();
        smsMessageDaoConfig.initIdentityScope(type);
        smsMessageDao = new SmsMessageDao(smsMessageDaoConfig, this);
        registerDao(SmsMessage.class, smsMessageDao);

        DaoConfig newsMessageDaoConfig = daoConfigMap.get(NewsMessageDao.class).clone();
        newsMessageDaoConfig.initIdentityScope(type);
        newsMessageDao = new NewsMessageDao(newsMessageDaoConfig, this);
        registerDao(NewsMessage.class, newsMessageDao);

        DaoConfig logCallDaoConfig = daoConfigMap.get(LogCallDao.class).clone();
        logCallDaoConfig.initIdentityScope(type);
        logCallDao = new LogCallDao(logCallDaoConfig, this);
        // The entity class is CallLog, but its DAO is LogCallDao. Session calls given a CallLog
        // therefore go to LogCallDao and the CALL_LOG table.
        registerDao(CallLog.class, logCallDao);

        DaoConfig magisInternalAppDaoConfig = daoConfigMap.get(MagisInternalAppDao.class).clone();
        magisInternalAppDaoConfig.initIdentityScope(type);
        magisInternalAppDao = new MagisInternalAppDao(magisInternalAppDaoConfig, this);
        registerDao(MagisInternalApp.class, magisInternalAppDao);

        DaoConfig iconDropAppDaoConfig = daoConfigMap.get(IconDropAppDao.class).clone();
        iconDropAppDaoConfig.initIdentityScope(type);
        iconDropAppDao = new IconDropAppDao(iconDropAppDaoConfig, this);
        registerDao(IconDropApp.class, iconDropAppDao);

        DaoConfig appWidgetAppDaoConfig = daoConfigMap.get(AppWidgetAppDao.class).clone();
        appWidgetAppDaoConfig.initIdentityScope(type);
        appWidgetAppDao = new AppWidgetAppDao(appWidgetAppDaoConfig, this);
        registerDao(AppWidgetApp.class, appWidgetAppDao);
    }

    /** Clears the identity scope of every DAO, so the next reads load fresh rows. */
    public void clear() {
        // getAllDaos returns the DAOs added through registerDao in the constructor, so every one
        // of the sixteen is detached.
        for (AbstractDao<?, ?> dao : getAllDaos()) {
            // Empties this DAO's identity scope without touching any row in the database. Objects
            // already handed out keep their values.
            dao.detachAll();
        }
    }

    public MagisUserDao getMagisUserDao() {
        return magisUserDao;
    }

    public MagisPhoneDao getMagisPhoneDao() {
        return magisPhoneDao;
    }

    public MagisVoipConfigurationDao getMagisVoipConfigurationDao() {
        return magisVoipConfigurationDao;
    }

    public MagisPrivacySettingsDao getMagisPrivacySettingsDao() {
        return magisPrivacySettingsDao;
    }

    public UserPrivacyDao getUserPrivacyDao() {
        return userPrivacyDao;
    }

    public UserWallpaperDao getUserWallpaperDao() {
        return userWallpaperDao;
    }

    public UserPaymentInfoDao getUserPaymentInfoDao() {
        return userPaymentInfoDao;
    }

    public MagisScheduleDao getMagisScheduleDao() {
        return magisScheduleDao;
    }

    public MagisLocationDao getMagisLocationDao() {
        return magisLocationDao;
    }

    public MagisContactDao getMagisContactDao() {
        return magisContactDao;
    }

    /**
     * The session returns the SmsMessage DAO under this name.
     */
    public SmsMessageDao getMagisSmsDao() {
        return smsMessageDao;
    }

    public NewsMessageDao getNewsMessageDao() {
        return newsMessageDao;
    }

    public LogCallDao getLogCallDao() {
        return logCallDao;
    }

    public MagisInternalAppDao getMagisInternalAppDao() {
        return magisInternalAppDao;
    }

    public IconDropAppDao getIconDropAppDao() {
        return iconDropAppDao;
    }

    /**
     * The session returns the AppWidgetApp DAO under this name.
     */
    public AppWidgetAppDao getWidgetAppDao() {
        return appWidgetAppDao;
    }
}
