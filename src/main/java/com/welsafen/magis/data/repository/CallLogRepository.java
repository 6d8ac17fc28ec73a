/*
 * Reads and saves call log entries through the DAO session of the CallLogDatabase passed to the
 * first getInstance call. That instance is kept, and later arguments are ignored.
 */
package com.welsafen.magis.data.repository;

import com.welsafen.magis.data.CallLog;
import com.welsafen.magis.data.LogCallDao;
import com.welsafen.magis.data.repository.local.CallLogDatabase;

import java.util.List;

/**
 * The call logs of the users.
 */
public class CallLogRepository {

    private static CallLogRepository mInstance;

    private final CallLogDatabase mDatabase;

    private CallLogRepository(CallLogDatabase database) {
        mDatabase = database;
    }

    public static synchronized CallLogRepository getInstance(CallLogDatabase database) {
        if (mInstance == null) {
            mInstance = new CallLogRepository(database);
        }
        return mInstance;
    }

    private LogCallDao getDao() {
        return mDatabase.getDaoSession().getLogCallDao();
    }

    /** The user's calls, the latest first. */
    public List<CallLog> getCallLogs(long userId) {
        // Filters on the receiving user id and sorts by time stamp descending. A user with no
        // calls gets an empty list.
        return getDao().queryBuilder().where(LogCallDao.Properties.ToUserId.eq(userId))
                .orderDesc(LogCallDao.Properties.TimeStamp).list();
    }

    public void saveCallLog(CallLog callLog) {
        getDao().insertOrReplace(callLog);
    }
}
