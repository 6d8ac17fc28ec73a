/*
 * Stores MagisPrivacySettings objects in MAGIS_PRIVACY_SETTINGS through greenDAO's AbstractDao
 * with a Long key. Apart from the key, every column is a NOT NULL INTEGER holding one of five
 * boolean flags as 1 or 0. bindValues writes the flags to parameters 2 to 6 and readEntity reads
 * them from offset+1 to offset+5, both in createTable order. MagisSchedule loads rows here when
 * its settings are first accessed.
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
 * DAO for table "MAGIS_PRIVACY_SETTINGS".
 */
public class MagisPrivacySettingsDao extends AbstractDao<MagisPrivacySettings, Long> {

    public static final String TABLENAME = "MAGIS_PRIVACY_SETTINGS";

    /** Properties of entity MagisPrivacySettings, for QueryBuilder and column names. */
    public static class Properties {
        /**
         * Ordinal n lines up with column n in createTable, bind index n+1 and cursor offset+n, so
         * reordering one list means reordering all of them.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property HiddenIcon = new Property(1, boolean.class, "hiddenIcon", false, "HIDDEN_ICON");
        public final static Property HasPin = new Property(2, boolean.class, "hasPin", false, "HAS_PIN");
        public final static Property HasSound = new Property(3, boolean.class, "hasSound", false, "HAS_SOUND");
        public final static Property HasAlerts = new Property(4, boolean.class, "hasAlerts", false, "HAS_ALERTS");
        public final static Property ShowCallerId = new Property(5, boolean.class, "showCallerId", false, "SHOW_CALLER_ID");
    }

    public MagisPrivacySettingsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // All five flags are NOT NULL, so every settings row carries an explicit value for each
        // one.
        db.execSQL("CREATE TABLE " + constraint + "\"MAGIS_PRIVACY_SETTINGS\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"HIDDEN_ICON\" INTEGER NOT NULL," +
                "\"HAS_PIN\" INTEGER NOT NULL," +
                "\"HAS_SOUND\" INTEGER NOT NULL," +
                "\"HAS_ALERTS\" INTEGER NOT NULL," +
                "\"SHOW_CALLER_ID\" INTEGER NOT NULL);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MAGIS_PRIVACY_SETTINGS\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MagisPrivacySettings entity) {
        // After clearing, only the id can be left unbound; a null id is filled by AUTOINCREMENT on
        // insert.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) stmt.bindLong(1, id);
        // Each flag maps to 1 for true and 0 for false; the high-level defaults store 1, 1, 0, 0,
        // 0.
        stmt.bindLong(2, entity.getHiddenIcon() ? 1L : 0L);
        stmt.bindLong(3, entity.getHasPin() ? 1L : 0L);
        stmt.bindLong(4, entity.getHasSound() ? 1L : 0L);
        stmt.bindLong(5, entity.getHasAlerts() ? 1L : 0L);
        stmt.bindLong(6, entity.getShowCallerId() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MagisPrivacySettings entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public MagisPrivacySettings readEntity(Cursor cursor, int offset) {
        MagisPrivacySettings entity = new MagisPrivacySettings();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MagisPrivacySettings entity, int offset) {
        // Only the key can be NULL, so it alone is checked with isNull.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        // Any nonzero value reads back as true, so a row holding 2 in HAS_PIN still yields hasPin
        // true.
        entity.setHiddenIcon(cursor.getShort(offset + 1) != 0);
        entity.setHasPin(cursor.getShort(offset + 2) != 0);
        entity.setHasSound(cursor.getShort(offset + 3) != 0);
        entity.setHasAlerts(cursor.getShort(offset + 4) != 0);
        entity.setShowCallerId(cursor.getShort(offset + 5) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(MagisPrivacySettings entity, long rowId) {
        // Sets the id from the inserted row so the same object can then be updated or deleted by
        // key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MagisPrivacySettings entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(MagisPrivacySettings entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
