package com.welsafen.magis.data.db.repository;

import android.content.Context;

import com.welsafen.magis.data.DaoSession;
import com.welsafen.magis.data.MagisLocation;
import com.welsafen.magis.data.MagisSchedule;
import com.welsafen.magis.data.MagisScheduleDao;
import com.welsafen.magis.managers.DaoManager;

import java.util.List;

/**
 * Local store of the users' privacy schedules and their places.
 */
public class ScheduleDatabase {

    private static ScheduleDatabase mInstance;

    private Context mContext;

    /** The one instance; it answers from the database of the last given context's application. */
    public static synchronized ScheduleDatabase getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ScheduleDatabase();
        }
        mInstance.mContext = context.getApplicationContext();
        return mInstance;
    }

    private DaoSession getDaoSession() {
        return DaoManager.getmInstance().getDaoSession(mContext);
    }

    public List<MagisSchedule> getSchedules(long userId) {
        return getDaoSession().getMagisScheduleDao()._queryMagisUser_MagisSchedules(userId);
    }

    public MagisSchedule getSchedule(long scheduleId) {
        return getDaoSession().getMagisScheduleDao().load(scheduleId);
    }

    /** The schedule with this id if the given user made it, else null. */
    public MagisSchedule getScheduleFromUser(long scheduleId, long userId) {
        List<MagisSchedule> schedules = getDaoSession().getMagisScheduleDao().queryBuilder()
                .where(MagisScheduleDao.Properties.Id.eq(scheduleId),
                        MagisScheduleDao.Properties.MagisUserId.eq(userId))
                .list();
        return schedules.isEmpty() ? null : schedules.get(0);
    }

    /** Inserts or replaces the schedule row; a new schedule gets its id here. */
    public void saveSchedule(MagisSchedule schedule) {
        getDaoSession().getMagisScheduleDao().insertOrReplace(schedule);
    }

    public void saveMagisLocation(MagisLocation location) {
        getDaoSession().getMagisLocationDao().insertOrReplace(location);
    }

    public void deleteSchedule(long scheduleId) {
        getDaoSession().getMagisScheduleDao().deleteByKey(scheduleId);
    }
}
