/*
 * Maps CallLog to the CALL_LOG table for greenDAO. Each Properties ordinal gives both the cursor
 * column, counted from the read offset, and the statement slot, which is the ordinal plus one.
 * bindValues and readEntity follow that order. The id is an autoincrement key that is bound only
 * when present and is copied back into the entity after an insert. Every other primitive field
 * goes to a NOT NULL column, while the two strings may be NULL.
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

/**
 * DAO for table "CALL_LOG".
 */
public class LogCallDao extends AbstractDao<CallLog, Long> {

    public static final String TABLENAME = "CALL_LOG";

    /** Properties of entity CallLog, for QueryBuilder and column names. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Declared int, so readEntity reads it with getInt. Values outside the int range are not
         * stored through this entity.
         */
        public final static Property ToUserId = new Property(1, int.class, "toUserId", false, "TO_USER_ID");
        public final static Property CallNumber = new Property(2, String.class, "callNumber", false, "CALL_NUMBER");
        public final static Property CallerName = new Property(3, String.class, "callerName", false, "CALLER_NAME");
        public final static Property IncomingCall = new Property(4, int.class, "incomingCall", false, "INCOMING_CALL");
        public final static Property TimeStamp = new Property(5, long.class, "timeStamp", false, "TIME_STAMP");
        public final static Property LogViewed = new Property(6, boolean.class, "logViewed", false, "LOG_VIEWED");
    }

    public LogCallDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CALL_LOG\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"TO_USER_ID\" INTEGER NOT NULL," +
                "\"CALL_NUMBER\" TEXT," +
                "\"CALLER_NAME\" TEXT," +
                "\"INCOMING_CALL\" INTEGER NOT NULL," +
                "\"TIME_STAMP\" INTEGER NOT NULL," +
                "\"LOG_VIEWED\" INTEGER NOT NULL);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CALL_LOG\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CallLog entity) {
        // Clearing stops a reused statement from keeping an earlier entity's number or name when
        // the current value is null.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) stmt.bindLong(1, id);
        stmt.bindLong(2, entity.getToUserId());
        String callNumber = entity.getCallNumber();
        if (callNumber != null) stmt.bindString(3, callNumber);
        String callerName = entity.getCallerName();
        if (callerName != null) stmt.bindString(4, callerName);
        // The int code is stored as is. Whatever value the caller set is written, with no check
        // against a known set of codes.
        stmt.bindLong(5, entity.getIncomingCall());
        stmt.bindLong(6, entity.getTimeStamp());
        // Stores true as 1 and false as 0 in the NOT NULL LOG_VIEWED column.
        stmt.bindLong(7, entity.getLogViewed() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CallLog entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public CallLog readEntity(Cursor cursor, int offset) {
        CallLog entity = new CallLog();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CallLog entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        // The columns are read in Properties order. With offset 0, CALL_NUMBER is column 2 and
        // TIME_STAMP is column 5.
        entity.setToUserId(cursor.getInt(offset + 1));
        entity.setCallNumber(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCallerName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIncomingCall(cursor.getInt(offset + 4));
        entity.setTimeStamp(cursor.getLong(offset + 5));
        // Any nonzero short reads as viewed, which matches the 1 or 0 written by bindValues.
        entity.setLogViewed(cursor.getShort(offset + 6) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(CallLog entity, long rowId) {
        // After insert, the entity carries its new row id. Inserting the same object again would
        // then bind that id in slot 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CallLog entity) {
        // A null entity gives a null key instead of throwing, while hasKey below dereferences the
        // entity directly.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(CallLog entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
