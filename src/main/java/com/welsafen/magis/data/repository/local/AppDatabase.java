package com.welsafen.magis.data.repository.local;

import android.content.Context;

import com.welsafen.magis.data.DaoSession;
import com.welsafen.magis.managers.DaoManager;

/**
 * Local store of the apps the server offers on the users' home screens.
 */
public class AppDatabase {

    private static AppDatabase mInstance;

    private Context mContext;

    /** The one instance; it answers from the database of the last given context's application. */
    public static synchronized AppDatabase getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AppDatabase();
        }
        mInstance.mContext = context.getApplicationContext();
        return mInstance;
    }

    public DaoSession getDaoSession() {
        return DaoManager.getmInstance().getDaoSession(mContext);
    }
}
