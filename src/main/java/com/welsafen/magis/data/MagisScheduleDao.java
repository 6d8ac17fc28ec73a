/*
 * Maps MagisSchedule objects to rows of the MAGIS_SCHEDULE SQLite table and back, for the greenDAO
 * base class. Properties gives each column an ordinal that matches its position in createTable,
 * its bind slot (ordinal plus one) and its cursor offset (offset plus ordinal), so these must
 * change together. bindValues fills insert and update statements, readEntity and readKey rebuild
 * objects from a cursor, and updateKeyAfterInsert copies the new row id back into the object.
 * Every schedule carries a user id, which _queryMagisUser_MagisSchedules filters on.
 */
package com.welsafen.magis.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for table "MAGIS_SCHEDULE".
 */
public class MagisScheduleDao extends AbstractDao<MagisSchedule, Long> {

    public static final String TABLENAME = "MAGIS_SCHEDULE";

    /** Properties of entity MagisSchedule, for QueryBuilder and column names. */
    public static class Properties {
        /**
         * Id is the only primary-key property; as a boxed Long it may be null before the first
         * insert.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MagisUserId = new Property(1, long.class, "magisUserId", false, "MAGIS_USER_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property SecurityLevel = new Property(3, String.class, "securityLevel", false, "SECURITY_LEVEL");
        public final static Property RepetitionType = new Property(4, String.class, "repetitionType", false, "REPETITION_TYPE");
        public final static Property TimeFrom = new Property(5, long.class, "timeFrom", false, "TIME_FROM");
        public final static Property TimeTo = new Property(6, long.class, "timeTo", false, "TIME_TO");
        public final static Property SchedulePeriodActive = new Property(7, boolean.class, "schedulePeriodActive", false, "SCHEDULE_PERIOD_ACTIVE");
        public final static Property LocationId = new Property(8, Long.class, "locationId", false, "LOCATION_ID");
        public final static Property SettingsId = new Property(9, Long.class, "settingsId", false, "SETTINGS_ID");
    }

    /**
     * Kept so attachEntity can hand this same session to each schedule it attaches.
     */
    private DaoSession daoSession;

    public MagisScheduleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // MAGIS_USER_ID, TIME_FROM, TIME_TO and SCHEDULE_PERIOD_ACTIVE are NOT NULL because their
        // Java types are primitives, while the text fields and the two link ids may be NULL. With
        // ifNotExists false, SQLite fails if the table already exists.
        db.execSQL("CREATE TABLE " + constraint + "\"MAGIS_SCHEDULE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"MAGIS_USER_ID\" INTEGER NOT NULL," +
                "\"TITLE\" TEXT," +
                "\"SECURITY_LEVEL\" TEXT," +
                "\"REPETITION_TYPE\" TEXT," +
                "\"TIME_FROM\" INTEGER NOT NULL," +
                "\"TIME_TO\" INTEGER NOT NULL," +
                "\"SCHEDULE_PERIOD_ACTIVE\" INTEGER NOT NULL," +
                "\"LOCATION_ID\" INTEGER," +
                "\"SETTINGS_ID\" INTEGER);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MAGIS_SCHEDULE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MagisSchedule entity) {
        // Clearing first turns every slot to NULL, so a nullable field skipped below is stored as
        // NULL rather than keeping a value from an earlier bind on the same statement.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves slot 1 NULL, and the AUTOINCREMENT column then receives a fresh row id.
        if (id != null) stmt.bindLong(1, id);
        stmt.bindLong(2, entity.getMagisUserId());
        String title = entity.getTitle();
        if (title != null) stmt.bindString(3, title);
        String securityLevel = entity.getSecurityLevel();
        if (securityLevel != null) stmt.bindString(4, securityLevel);
        String repetitionType = entity.getRepetitionType();
        if (repetitionType != null) stmt.bindString(5, repetitionType);
        stmt.bindLong(6, entity.getTimeFrom());
        stmt.bindLong(7, entity.getTimeTo());
        // For example, an active schedule binds 1 into slot 8, and readEntity turns that back into
        // true because it is not 0.
        stmt.bindLong(8, entity.getSchedulePeriodActive() ? 1L : 0L);
        Long locationId = entity.getLocationId();
        if (locationId != null) stmt.bindLong(9, locationId);
        Long settingsId = entity.getSettingsId();
        if (settingsId != null) stmt.bindLong(10, settingsId);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MagisSchedule entity) {
        // Wraps the Android statement so both overloads share one binding path.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(MagisSchedule entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row; the result is null only
        // if that column is NULL.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public MagisSchedule readEntity(Cursor cursor, int offset) {
        MagisSchedule entity = new MagisSchedule();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MagisSchedule entity, int offset) {
        // Each read uses offset plus the property ordinal; for example, title at ordinal 2 is read
        // from offset + 2 and was bound at slot 3.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setMagisUserId(cursor.getLong(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSecurityLevel(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRepetitionType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTimeFrom(cursor.getLong(offset + 5));
        entity.setTimeTo(cursor.getLong(offset + 6));
        // Any non-zero stored value reads as true.
        entity.setSchedulePeriodActive(cursor.getShort(offset + 7) != 0);
        entity.setLocationId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setSettingsId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
    }

    @Override
    protected final Long updateKeyAfterInsert(MagisSchedule entity, long rowId) {
        // Called after an insert: the new row id becomes both the entity's id and its returned
        // key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MagisSchedule entity) {
        // Yields null for a null entity or for one that has not been inserted yet.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(MagisSchedule entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the to-many relation of MagisUser. */
    public List<MagisSchedule> _queryMagisUser_MagisSchedules(long magisUserId) {
        // Returns an empty list when no schedule has that user id. No order is set, so rows come
        // back in whatever order SQLite yields them.
        return queryBuilder().where(Properties.MagisUserId.eq(magisUserId)).list();
    }
}
