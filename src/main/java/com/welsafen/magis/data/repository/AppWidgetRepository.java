/*
 * Reads and writes stored home screen links through the DAO session of the AppWidgetDatabase given
 * on the first getInstance call. Later calls return the same instance and ignore their argument.
 */
package com.welsafen.magis.data.repository;

import com.welsafen.magis.data.AppWidgetApp;
import com.welsafen.magis.data.AppWidgetAppDao;
import com.welsafen.magis.data.repository.local.AppWidgetDatabase;

/**
 * The web links the server puts on the users' home screens.
 */
public class AppWidgetRepository {

    private static AppWidgetRepository mInstance;

    private final AppWidgetDatabase mDatabase;

    private AppWidgetRepository(AppWidgetDatabase database) {
        mDatabase = database;
    }

    public static synchronized AppWidgetRepository getInstance(AppWidgetDatabase database) {
        if (mInstance == null) {
            mInstance = new AppWidgetRepository(database);
        }
        return mInstance;
    }

    private AppWidgetAppDao getDao() {
        return mDatabase.getDaoSession().getWidgetAppDao();
    }

    /** Whether a link with this name and address is stored already. */
    public boolean isExist(String name, String link) {
        // Matches only when both name and link are equal, so the same name with another link
        // counts as absent.
        return getDao().queryBuilder().where(AppWidgetAppDao.Properties.Name.eq(name),
                AppWidgetAppDao.Properties.Link.eq(link)).count() > 0;
    }

    public void saveWidgetApp(AppWidgetApp app) {
        getDao().insertOrReplace(app);
    }
}
