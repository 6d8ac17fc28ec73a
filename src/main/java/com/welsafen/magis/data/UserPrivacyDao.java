/*
 * Maps UserPrivacy objects to the USER_PRIVACY table for greenDAO's AbstractDao and hands each
 * entity it attaches the shared DaoSession. That session lets UserPrivacy load its
 * MagisPrivacySettings lazily through SETTINGS_ID; an entity built with new and never attached
 * throws DaoException from that getter. Column order in Properties, createTable, bindValues and
 * readEntity must match, with each parameter index one above the property ordinal.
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
 * DAO for table "USER_PRIVACY".
 */
public class UserPrivacyDao extends AbstractDao<UserPrivacy, Long> {

    public static final String TABLENAME = "USER_PRIVACY";

    /** Properties of entity UserPrivacy, for QueryBuilder and column names. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SecurityLevel = new Property(1, String.class, "securityLevel", false, "SECURITY_LEVEL");
        public final static Property PinCode = new Property(2, String.class, "pinCode", false, "PIN_CODE");
        /**
         * Holds the id of a MagisPrivacySettings row. The table declares no foreign key, so
         * nothing in the database stops it from naming a missing row, in which case load returns
         * null.
         */
        public final static Property SettingsId = new Property(3, Long.class, "settingsId", false, "SETTINGS_ID");
    }

    /**
     * Kept so attachEntity can pass it to each entity it attaches.
     */
    private DaoSession daoSession;

    public UserPrivacyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // SETTINGS_ID has no NOT NULL, so a privacy row may exist with no settings linked.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_PRIVACY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"SECURITY_LEVEL\" TEXT," +
                "\"PIN_CODE\" TEXT," +
                "\"SETTINGS_ID\" INTEGER);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_PRIVACY\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserPrivacy entity) {
        // Clearing resets every parameter, so a null field below is written as NULL rather than
        // the value bound for the previous entity.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) stmt.bindLong(1, id);
        String securityLevel = entity.getSecurityLevel();
        if (securityLevel != null) stmt.bindString(2, securityLevel);
        String pinCode = entity.getPinCode();
        if (pinCode != null) stmt.bindString(3, pinCode);
        Long settingsId = entity.getSettingsId();
        if (settingsId != null) stmt.bindLong(4, settingsId);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserPrivacy entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(UserPrivacy entity) {
        // Setting the session here lets getMagisPrivacySettings resolve the settings; without it
        // that getter throws DaoException.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public UserPrivacy readEntity(Cursor cursor, int offset) {
        UserPrivacy entity = new UserPrivacy();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserPrivacy entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setSecurityLevel(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPinCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // A NULL SETTINGS_ID reads back as null, not 0, so the entity can tell no link apart from
        // id 0.
        entity.setSettingsId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(UserPrivacy entity, long rowId) {
        // Writes the new row id into the entity so later saves update this row instead of
        // inserting another.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserPrivacy entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(UserPrivacy entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
