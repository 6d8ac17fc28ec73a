/*
 * Reads and writes the users and their linked rows through the DaoSession of the UserDatabase,
 * fetched anew on each call. The linked rows are wallpaper, payment, privacy settings, VoIP
 * configuration, phones, virtual-space apps and home screen icons. Each write is a single DAO call
 * with no transaction around it, so callers that save a user and its rows get them stored one by
 * one. Lookups by package use limit(1) and return null when nothing matches.
 */
package com.welsafen.magis.data.repository;

import com.welsafen.magis.data.DaoSession;
import com.welsafen.magis.data.IconDropApp;
import com.welsafen.magis.data.IconDropAppDao;
import com.welsafen.magis.data.MagisInternalApp;
import com.welsafen.magis.data.MagisInternalAppDao;
import com.welsafen.magis.data.MagisPhone;
import com.welsafen.magis.data.MagisPrivacySettings;
import com.welsafen.magis.data.MagisUser;
import com.welsafen.magis.data.MagisVoipConfiguration;
import com.welsafen.magis.data.UserPaymentInfo;
import com.welsafen.magis.data.UserPrivacy;
import com.welsafen.magis.data.UserWallpaper;
import com.welsafen.magis.data.repository.local.UserDatabase;

import java.util.List;

/**
 * The users and the rows that belong to them. Each save inserts or replaces the row and gives a
 * new row its id, so the caller can link it to the user right after.
 */
public class UserRepository {

    private static UserRepository mInstance;

    private final UserDatabase mDatabase;

    private UserRepository(UserDatabase database) {
        mDatabase = database;
    }

    /**
     * The first call's database is kept; the argument of any later call is ignored.
     */
    public static synchronized UserRepository getInstance(UserDatabase database) {
        if (mInstance == null) {
            mInstance = new UserRepository(database);
        }
        return mInstance;
    }

    private DaoSession getDaoSession() {
        return mDatabase.getDaoSession();
    }

    /** The stored user with this id, attached to the session, or null. */
    public MagisUser getUser(long userId) {
        // load goes through the session's identity scope, so a user already loaded can come back
        // as the same cached object rather than a fresh read.
        return getDaoSession().getMagisUserDao().load(userId);
    }

    public void saveUser(MagisUser user) {
        getDaoSession().getMagisUserDao().insertOrReplace(user);
    }

    public void saveUserWallpaper(UserWallpaper wallpaper) {
        getDaoSession().getUserWallpaperDao().insertOrReplace(wallpaper);
    }

    public void savePaymentInfo(UserPaymentInfo paymentInfo) {
        getDaoSession().getUserPaymentInfoDao().insertOrReplace(paymentInfo);
    }

    public void saveMagisPrivacySettings(MagisPrivacySettings settings) {
        getDaoSession().getMagisPrivacySettingsDao().insertOrReplace(settings);
    }

    public void saveUserPrivacy(UserPrivacy privacy) {
        getDaoSession().getUserPrivacyDao().insertOrReplace(privacy);
    }

    public void saveMagisPhoneConfiguration(MagisVoipConfiguration configuration) {
        getDaoSession().getMagisVoipConfigurationDao().insertOrReplace(configuration);
    }

    public void saveMagisPhone(MagisPhone phone) {
        getDaoSession().getMagisPhoneDao().insertOrReplace(phone);
    }

    public void deleteMagisPhone(long phoneId) {
        // Removes only the phone row with this id; rows that refer to it are not touched here.
        getDaoSession().getMagisPhoneDao().deleteByKey(phoneId);
    }

    public List<MagisInternalApp> getUserInternalApps(long userId) {
        // Uses the DAO's relation query for a user's internal apps, so the rows returned and their
        // order follow how that relation is declared for MagisUser.
        return getDaoSession().getMagisInternalAppDao()._queryMagisUser_MagisInternalApps(userId);
    }

    /** The user's virtual-space app with this package, or null. */
    public MagisInternalApp getUserInternalApp(String packageName, long userId) {
        // Both user and package must match. With duplicates, only one row comes back, and no order
        // decides which.
        List<MagisInternalApp> apps = getDaoSession().getMagisInternalAppDao().queryBuilder()
                .where(MagisInternalAppDao.Properties.UserId.eq(userId),
                        MagisInternalAppDao.Properties.PackageName.eq(packageName))
                .limit(1).list();
        return apps.isEmpty() ? null : apps.get(0);
    }

    public void saveInternalApp(MagisInternalApp app) {
        getDaoSession().getMagisInternalAppDao().insertOrReplace(app);
    }

    public void deleteInternalApp(MagisInternalApp app) {
        // The row is removed by the entity's key, not by package or user.
        getDaoSession().getMagisInternalAppDao().delete(app);
    }

    /** The user's home screen icon with this package and name, or null. */
    public IconDropApp getUserIconDropApp(String packageName, String name, long userId) {
        // Unlike the package-only lookup in IconDropRepository, the name must match too, so icons
        // of one package under different names are told apart.
        List<IconDropApp> apps = getDaoSession().getIconDropAppDao().queryBuilder()
                .where(IconDropAppDao.Properties.UserId.eq(userId),
                        IconDropAppDao.Properties.PackageName.eq(packageName),
                        IconDropAppDao.Properties.Name.eq(name))
                .limit(1).list();
        return apps.isEmpty() ? null : apps.get(0);
    }
}
