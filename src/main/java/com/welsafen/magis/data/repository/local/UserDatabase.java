package com.welsafen.magis.data.repository.local;

import android.content.Context;

import com.welsafen.magis.data.DaoSession;
import com.welsafen.magis.managers.DaoManager;

/**
 * Local store of the users and their phone, privacy, wallpaper, payment and app rows.
 */
public class UserDatabase {

    private static UserDatabase mInstance;

    private Context mContext;

    /** The one instance; it answers from the database of the last given context's application. */
    public static synchronized UserDatabase getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new UserDatabase();
        }
        mInstance.mContext = context.getApplicationContext();
        return mInstance;
    }

    public DaoSession getDaoSession() {
        return DaoManager.getmInstance().getDaoSession(mContext);
    }
}
