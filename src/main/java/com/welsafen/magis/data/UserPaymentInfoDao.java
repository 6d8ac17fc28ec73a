/*
 * Maps UserPaymentInfo objects to the USER_PAYMENT_INFO table for greenDAO's AbstractDao, which
 * calls these hooks to write, read and key the rows. Property ordinals, createTable columns,
 * bindValues parameters (ordinal plus one) and readEntity offsets must stay in the same order. The
 * row id from an insert is copied back into the entity so later saves update that row.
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
 * DAO for table "USER_PAYMENT_INFO".
 */
public class UserPaymentInfoDao extends AbstractDao<UserPaymentInfo, Long> {

    public static final String TABLENAME = "USER_PAYMENT_INFO";

    /** Properties of entity UserPaymentInfo, for QueryBuilder and column names. */
    public static class Properties {
        /**
         * Changing this list means changing createTable, bindValues and readEntity together, since
         * all four rely on the same column order.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SetLineOnEnrol = new Property(1, int.class, "setLineOnEnrol", false, "SET_LINE_ON_ENROL");
        public final static Property FreeDays = new Property(2, int.class, "freeDays", false, "FREE_DAYS");
        public final static Property Credit = new Property(3, int.class, "credit", false, "CREDIT");
    }

    public UserPaymentInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Without IF NOT EXISTS the statement fails when the table is already there.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_PAYMENT_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"SET_LINE_ON_ENROL\" INTEGER NOT NULL," +
                "\"FREE_DAYS\" INTEGER NOT NULL," +
                "\"CREDIT\" INTEGER NOT NULL);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_PAYMENT_INFO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserPaymentInfo entity) {
        // The statement is reused across entities. Clearing leaves parameter 1 as NULL when the id
        // is null, so SQLite assigns a fresh key.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) stmt.bindLong(1, id);
        stmt.bindLong(2, entity.getSetLineOnEnrol());
        stmt.bindLong(3, entity.getFreeDays());
        stmt.bindLong(4, entity.getCredit());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserPaymentInfo entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public UserPaymentInfo readEntity(Cursor cursor, int offset) {
        UserPaymentInfo entity = new UserPaymentInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserPaymentInfo entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        // Reads by offset plus ordinal, so with offset 0 CREDIT comes from column 3 and with
        // offset 4 from column 7.
        entity.setSetLineOnEnrol(cursor.getInt(offset + 1));
        entity.setFreeDays(cursor.getInt(offset + 2));
        entity.setCredit(cursor.getInt(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(UserPaymentInfo entity, long rowId) {
        // Copies the new row id into the entity so hasKey becomes true and later saves target this
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserPaymentInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(UserPaymentInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True allows AbstractDao to update and refresh these rows.
        return true;
    }
}
