/*
 * Keeps the home screen icon rows for each user, reading and writing them through IconDropAppDao.
 * Every call takes the DAO from the AppDatabase's current session, so no DAO is held between
 * calls.
 */
package com.welsafen.magis.data.repository;

import com.welsafen.magis.data.IconDropApp;
import com.welsafen.magis.data.IconDropAppDao;
import com.welsafen.magis.data.repository.local.AppDatabase;

import java.util.List;

/**
 * The apps the server offers as icons on the users' home screens.
 */
public class IconDropRepository {

    private static IconDropRepository mInstance;

    private final AppDatabase mDatabase;

    private IconDropRepository(AppDatabase database) {
        mDatabase = database;
    }

    /**
     * The first call's database is kept; later calls get the same instance and their argument is
     * ignored.
     */
    public static synchronized IconDropRepository getInstance(AppDatabase database) {
        if (mInstance == null) {
            mInstance = new IconDropRepository(database);
        }
        return mInstance;
    }

    private IconDropAppDao getDao() {
        return mDatabase.getDaoSession().getIconDropAppDao();
    }

    /** The user's icon for this package, or null. */
    public IconDropApp getIconDropByPkg(long userId, String packageName) {
        // With limit(1) and no ordering, duplicate rows for one user and package give back one of
        // them, and which one is not fixed.
        List<IconDropApp> apps = getDao().queryBuilder()
                .where(IconDropAppDao.Properties.UserId.eq(userId),
                        IconDropAppDao.Properties.PackageName.eq(packageName))
                .limit(1).list();
        return apps.isEmpty() ? null : apps.get(0);
    }

    public void saveIconDropApp(IconDropApp app) {
        // A row whose key already exists is overwritten rather than added again.
        getDao().insertOrReplace(app);
    }
}
