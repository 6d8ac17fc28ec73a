/*
 * Passes each schedule and location call straight to the ScheduleDatabase held by the single
 * shared instance, adding no checks or caching of its own.
 */
package com.welsafen.magis.data.repository;

import com.welsafen.magis.data.MagisLocation;
import com.welsafen.magis.data.MagisSchedule;
import com.welsafen.magis.data.db.repository.ScheduleDatabase;

import java.util.List;

/**
 * The privacy schedules of the users, kept in the ScheduleDatabase.
 */
public class UserSchedulesRepository {

    private static UserSchedulesRepository mInstance;

    private final ScheduleDatabase mDatabase;

    private UserSchedulesRepository(ScheduleDatabase database) {
        mDatabase = database;
    }

    /**
     * Only the first call's database is kept; later calls ignore their argument.
     */
    public static synchronized UserSchedulesRepository getInstance(ScheduleDatabase database) {
        if (mInstance == null) {
            mInstance = new UserSchedulesRepository(database);
        }
        return mInstance;
    }

    public List<MagisSchedule> getSchedules(long userId) {
        // Which schedules come back and in what order is decided by ScheduleDatabase, not here.
        return mDatabase.getSchedules(userId);
    }

    public void saveSchedule(MagisSchedule schedule) {
        mDatabase.saveSchedule(schedule);
    }

    public void saveMagisLocation(MagisLocation location) {
        mDatabase.saveMagisLocation(location);
    }

    public void deleteSchedule(long scheduleId) {
        mDatabase.deleteSchedule(scheduleId);
    }
}
