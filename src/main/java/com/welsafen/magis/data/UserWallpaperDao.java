/*
 * Maps UserWallpaper objects to the two-column USER_WALLPAPER table for greenDAO's AbstractDao,
 * which calls these hooks to write, read and key rows. Parameter indices are the property ordinal
 * plus one, and cursor columns are offset plus ordinal, so both must follow the order in
 * Properties and createTable. The row id from an insert is copied back into the entity for later
 * updates.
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
 * DAO for table "USER_WALLPAPER".
 */
public class UserWallpaperDao extends AbstractDao<UserWallpaper, Long> {

    public static final String TABLENAME = "USER_WALLPAPER";

    /** Properties of entity UserWallpaper, for QueryBuilder and column names. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DefaultWallpaper = new Property(1, String.class, "defaultWallpaper", false, "DEFAULT_WALLPAPER");
    }

    public UserWallpaperDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // DEFAULT_WALLPAPER may be NULL, so a row can exist without a link.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_WALLPAPER\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"DEFAULT_WALLPAPER\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_WALLPAPER\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserWallpaper entity) {
        // Clearing is needed because the statement is reused. A null id or link is then bound as
        // NULL, and a NULL id lets SQLite assign the key.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) stmt.bindLong(1, id);
        String defaultWallpaper = entity.getDefaultWallpaper();
        if (defaultWallpaper != null) stmt.bindString(2, defaultWallpaper);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserWallpaper entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public UserWallpaper readEntity(Cursor cursor, int offset) {
        UserWallpaper entity = new UserWallpaper();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserWallpaper entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        // With offset 3 the link is read from column 4, and a NULL column gives a null link.
        entity.setDefaultWallpaper(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(UserWallpaper entity, long rowId) {
        // Copying the row id back makes hasKey true, so a second insertOrReplace replaces this
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserWallpaper entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(UserWallpaper entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets AbstractDao update and refresh rows of this type.
        return true;
    }
}
