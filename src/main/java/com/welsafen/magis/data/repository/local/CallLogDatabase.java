package com.welsafen.magis.data.repository.local;

import android.content.Context;

import com.welsafen.magis.data.DaoSession;
import com.welsafen.magis.managers.DaoManager;

/**
 * Local store of the users' call logs.
 */
public class CallLogDatabase {

    private static CallLogDatabase mInstance;

    private Context mContext;

    /** The one instance; it answers from the database of the last given context's application. */
    public static synchronized CallLogDatabase getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CallLogDatabase();
        }
        mInstance.mContext = context.getApplicationContext();
        return mInstance;
    }

    public DaoSession getDaoSession() {
        return DaoManager.getmInstance().getDaoSession(mContext);
    }
}
