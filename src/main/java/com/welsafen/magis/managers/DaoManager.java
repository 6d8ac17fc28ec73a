package com.welsafen.magis.managers;

import android.content.Context;

import com.welsafen.magis.data.DaoMaster;
import com.welsafen.magis.data.DaoSession;

/**
 * Opens the app's database once and hands out its DaoSession. The session is opened again only
 * when asked from another application context (a new process state, as a test run gives).
 */
public class DaoManager {

    public static final String DATABASE_NAME = "magis-db";

    private static DaoManager mInstance;

    private Context mContext;
    private DaoSession mDaoSession;

    public static synchronized DaoManager getmInstance() {
        if (mInstance == null) {
            mInstance = new DaoManager();
        }
        return mInstance;
    }

    public synchronized DaoSession getDaoSession(Context context) {
        Context appContext = context.getApplicationContext();
        if (mDaoSession == null || mContext != appContext) {
            mContext = appContext;
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(appContext, DATABASE_NAME);
            mDaoSession = new DaoMaster(helper.getWritableDb()).newSession();
        }
        return mDaoSession;
    }
}
