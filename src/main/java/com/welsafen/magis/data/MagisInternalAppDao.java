/*
 * Maps MagisInternalApp objects to the MAGIS_INTERNAL_APP table through greenDAO's AbstractDao,
 * keyed by a Long id. The static createTable and dropTable manage the schema. bindValues writes an
 * entity into a prepared statement by column index, and readEntity rebuilds one from a cursor in
 * the same order. After an insert, updateKeyAfterInsert copies the new row id into the entity. The
 * query method at the end returns all apps for one user id.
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
 * DAO for table "MAGIS_INTERNAL_APP".
 */
public class MagisInternalAppDao extends AbstractDao<MagisInternalApp, Long> {

    public static final String TABLENAME = "MAGIS_INTERNAL_APP";

    /** Properties of entity MagisInternalApp, for QueryBuilder and column names. */
    public static class Properties {
        /**
         * Ordinals 0 to 3 must match the column order in createTable, the bind indices 1 to 4 and
         * the cursor offsets offset to offset+3; changing one list without the others puts values
         * in the wrong columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property PackageName = new Property(2, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property VirtualAppUserId = new Property(3, int.class, "virtualAppUserId", false, "VIRTUAL_APP_USER_ID");
    }

    public MagisInternalAppDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MAGIS_INTERNAL_APP\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"USER_ID\" INTEGER NOT NULL," +
                "\"PACKAGE_NAME\" TEXT," +
                "\"VIRTUAL_APP_USER_ID\" INTEGER NOT NULL);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MAGIS_INTERNAL_APP\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MagisInternalApp entity) {
        // Clearing first means a null id or package name stays unbound and goes in as SQL NULL,
        // instead of keeping a value from an earlier entity bound to this statement.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id is left unbound so the AUTOINCREMENT key assigns one on insert.
        if (id != null) stmt.bindLong(1, id);
        stmt.bindLong(2, entity.getUserId());
        String packageName = entity.getPackageName();
        if (packageName != null) stmt.bindString(3, packageName);
        stmt.bindLong(4, entity.getVirtualAppUserId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MagisInternalApp entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public MagisInternalApp readEntity(Cursor cursor, int offset) {
        MagisInternalApp entity = new MagisInternalApp();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MagisInternalApp entity, int offset) {
        // Only id and package name are null-checked because they are the only nullable columns;
        // USER_ID and VIRTUAL_APP_USER_ID are NOT NULL and read directly as primitives.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setPackageName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVirtualAppUserId(cursor.getInt(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(MagisInternalApp entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MagisInternalApp entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(MagisInternalApp entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the to-many relation of MagisUser. */
    public List<MagisInternalApp> _queryMagisUser_MagisInternalApps(long userId) {
        // Builds a WHERE USER_ID = userId query on each call and returns every match. For example,
        // userId 3 returns all rows whose USER_ID is 3, or an empty list if there are none.
        return queryBuilder().where(Properties.UserId.eq(userId)).list();
    }
}
