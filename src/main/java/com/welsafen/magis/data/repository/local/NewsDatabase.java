package com.welsafen.magis.data.repository.local;

import android.content.Context;

import com.welsafen.magis.data.DaoSession;
import com.welsafen.magis.managers.DaoManager;

/**
 * Local store of the news messages sent to the users.
 */
public class NewsDatabase {

    private static NewsDatabase mInstance;

    private Context mContext;

    /** The one instance; it answers from the database of the last given context's application. */
    public static synchronized NewsDatabase getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NewsDatabase();
        }
        mInstance.mContext = context.getApplicationContext();
        return mInstance;
    }

    public DaoSession getDaoSession() {
        return DaoManager.getmInstance().getDaoSession(mContext);
    }
}
