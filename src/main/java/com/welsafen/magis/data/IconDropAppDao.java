/*
 * Maps IconDropApp to the ICON_DROP_APP table for greenDAO. Properties fixes each field's
 * position: column k of a cursor row, counted from offset, and bind slot k+1 of an insert or
 * update statement. bindValues and readEntity must follow that same order. The id column is an
 * autoincrement key. It is bound only when set, and it is written back into the entity after an
 * insert. The class also provides the per-user query used to load a user's rows.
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
 * DAO for table "ICON_DROP_APP".
 */
public class IconDropAppDao extends AbstractDao<IconDropApp, Long> {

    public static final String TABLENAME = "ICON_DROP_APP";

    /** Properties of entity IconDropApp, for QueryBuilder and column names. */
    public static class Properties {
        /**
         * The first argument is the ordinal used by both cursor and statement. For example,
         * IsInstalled has ordinal 8, so it is read from cursor column offset+8 and bound to slot
         * 9.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Link = new Property(3, String.class, "link", false, "LINK");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        public final static Property IconUrl = new Property(5, String.class, "iconUrl", false, "ICON_URL");
        public final static Property PackageName = new Property(6, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property IsIconDrop = new Property(7, boolean.class, "isIconDrop", false, "IS_ICON_DROP");
        public final static Property IsInstalled = new Property(8, boolean.class, "isInstalled", false, "IS_INSTALLED");
    }

    public IconDropAppDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Builds the optional clause with its trailing space, so the table name follows it
        // directly in the SQL.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ICON_DROP_APP\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"USER_ID\" INTEGER NOT NULL," +
                "\"NAME\" TEXT," +
                "\"LINK\" TEXT," +
                "\"DESCRIPTION\" TEXT," +
                "\"ICON_URL\" TEXT," +
                "\"PACKAGE_NAME\" TEXT," +
                "\"IS_ICON_DROP\" INTEGER NOT NULL," +
                "\"IS_INSTALLED\" INTEGER NOT NULL);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ICON_DROP_APP\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IconDropApp entity) {
        // Statements are reused between entities. Clearing first makes any slot skipped below,
        // such as a null name, bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves slot 1 as NULL, so SQLite assigns the next autoincrement value on
        // insert.
        if (id != null) stmt.bindLong(1, id);
        stmt.bindLong(2, entity.getUserId());
        String name = entity.getName();
        // Null strings are left unbound and stored as NULL. readEntity turns that NULL back into
        // null.
        if (name != null) stmt.bindString(3, name);
        String link = entity.getLink();
        if (link != null) stmt.bindString(4, link);
        String description = entity.getDescription();
        if (description != null) stmt.bindString(5, description);
        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) stmt.bindString(6, iconUrl);
        String packageName = entity.getPackageName();
        if (packageName != null) stmt.bindString(7, packageName);
        // The boolean columns are NOT NULL, so both are always bound, as 1 for true and 0 for
        // false.
        stmt.bindLong(8, entity.getIsIconDrop() ? 1L : 0L);
        stmt.bindLong(9, entity.getIsInstalled() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IconDropApp entity) {
        // Adapts the platform statement so both overloads share the one binding routine above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first column of the row. A NULL there yields null rather than 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public IconDropApp readEntity(Cursor cursor, int offset) {
        IconDropApp entity = new IconDropApp();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, IconDropApp entity, int offset) {
        // Each read uses offset plus the property ordinal, so the entity can be read from a row
        // where these columns begin partway through, such as a joined row.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLink(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIconUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPackageName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // Any nonzero stored value reads as true. The 1 and 0 written by bindValues round-trip
        // unchanged.
        entity.setIsIconDrop(cursor.getShort(offset + 7) != 0);
        entity.setIsInstalled(cursor.getShort(offset + 8) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(IconDropApp entity, long rowId) {
        // Copies the database row id into the entity, so a later update or delete of the same
        // object finds its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(IconDropApp entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(IconDropApp entity) {
        // Unlike getKey, this reads the entity without a null check, so a null entity throws a
        // NullPointerException.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the to-many relation of MagisUser. */
    public List<IconDropApp> _queryMagisUser_MagisIconDropApps(long userId) {
        // Returns all matching rows as a list, which is empty when the user has none. Rows are in
        // no set order.
        return queryBuilder().where(Properties.UserId.eq(userId)).list();
    }
}
