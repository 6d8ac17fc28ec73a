package com.welsafen.magis.data.repository.local;

import android.content.Context;

import com.welsafen.magis.data.DaoSession;
import com.welsafen.magis.managers.DaoManager;

/**
 * Local store of the users' text messages.
 */
public class SmsDatabase {

    private static SmsDatabase mInstance;

    private Context mContext;

    /** The one instance; it answers from the database of the last given context's application. */
    public static synchronized SmsDatabase getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SmsDatabase();
        }
        mInstance.mContext = context.getApplicationContext();
        return mInstance;
    }

    public DaoSession getDaoSession() {
        return DaoManager.getmInstance().getDaoSession(mContext);
    }
}
