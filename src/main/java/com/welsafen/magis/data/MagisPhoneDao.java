/*
 * Persists MagisPhone objects in the MAGIS_PHONE table through greenDAO's AbstractDao, keyed by a
 * Long id. Unlike the DAOs here without relations, it keeps the DaoSession it was built with and
 * hands it to each entity passed to attachEntity, which lets MagisPhone resolve its voip
 * configuration lazily. bindValues and readEntity follow the createTable column order: id, number,
 * availability, country code, prefix, provider id, number id and configuration id.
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
 * DAO for table "MAGIS_PHONE".
 */
public class MagisPhoneDao extends AbstractDao<MagisPhone, Long> {

    public static final String TABLENAME = "MAGIS_PHONE";

    /** Properties of entity MagisPhone, for QueryBuilder and column names. */
    public static class Properties {
        /**
         * Ordinal n matches column n in createTable, bind index n+1 and cursor offset+n.
         * VoipConfigurationId is a boxed Long because the link is optional.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property VoipPhoneNumber = new Property(1, String.class, "voipPhoneNumber", false, "VOIP_PHONE_NUMBER");
        public final static Property Available = new Property(2, boolean.class, "available", false, "AVAILABLE");
        public final static Property CountryCode = new Property(3, String.class, "countryCode", false, "COUNTRY_CODE");
        public final static Property Prefix = new Property(4, String.class, "prefix", false, "PREFIX");
        public final static Property ProviderId = new Property(5, int.class, "providerId", false, "PROVIDER_ID");
        public final static Property PhoneNumberId = new Property(6, String.class, "phoneNumberId", false, "PHONE_NUMBER_ID");
        public final static Property VoipConfigurationId = new Property(7, Long.class, "voipConfigurationId", false, "VOIP_CONFIGURATION_ID");
    }

    /**
     * Used in this class only to pass to entities in attachEntity; the base class also receives
     * the session through super.
     */
    private DaoSession daoSession;

    public MagisPhoneDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Besides the key, only AVAILABLE and PROVIDER_ID are NOT NULL; the four text columns and
        // VOIP_CONFIGURATION_ID accept NULL, matching the isNull checks in readEntity.
        db.execSQL("CREATE TABLE " + constraint + "\"MAGIS_PHONE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"VOIP_PHONE_NUMBER\" TEXT," +
                "\"AVAILABLE\" INTEGER NOT NULL," +
                "\"COUNTRY_CODE\" TEXT," +
                "\"PREFIX\" TEXT," +
                "\"PROVIDER_ID\" INTEGER NOT NULL," +
                "\"PHONE_NUMBER_ID\" TEXT," +
                "\"VOIP_CONFIGURATION_ID\" INTEGER);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MAGIS_PHONE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MagisPhone entity) {
        // Clearing bindings first makes every skipped null field go in as SQL NULL rather than a
        // leftover value from an earlier bind on the same statement.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) stmt.bindLong(1, id);
        String voipPhoneNumber = entity.getVoipPhoneNumber();
        if (voipPhoneNumber != null) stmt.bindString(2, voipPhoneNumber);
        // The availability flag is stored as 1 or 0 and read back as true for any nonzero value.
        stmt.bindLong(3, entity.getAvailable() ? 1L : 0L);
        String countryCode = entity.getCountryCode();
        if (countryCode != null) stmt.bindString(4, countryCode);
        String prefix = entity.getPrefix();
        if (prefix != null) stmt.bindString(5, prefix);
        stmt.bindLong(6, entity.getProviderId());
        String phoneNumberId = entity.getPhoneNumberId();
        if (phoneNumberId != null) stmt.bindString(7, phoneNumberId);
        Long voipConfigurationId = entity.getVoipConfigurationId();
        // A phone without a configuration leaves index 8 unbound and stores NULL, which readEntity
        // turns back into a null voipConfigurationId.
        if (voipConfigurationId != null) stmt.bindLong(8, voipConfigurationId);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MagisPhone entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(MagisPhone entity) {
        // The base attach runs first, then the session is set so getMagisVoipConfiguration can
        // load; an entity without a session throws DaoException on that call.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public MagisPhone readEntity(Cursor cursor, int offset) {
        MagisPhone entity = new MagisPhone();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MagisPhone entity, int offset) {
        // Offsets run from offset to offset+7 in createTable order; at offset 0, for example, the
        // configuration id is read from column 7.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setVoipPhoneNumber(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAvailable(cursor.getShort(offset + 2) != 0);
        entity.setCountryCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPrefix(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setProviderId(cursor.getInt(offset + 5));
        entity.setPhoneNumberId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setVoipConfigurationId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(MagisPhone entity, long rowId) {
        // Copies the new AUTOINCREMENT row id into the entity so it counts as having a key for
        // later updates.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MagisPhone entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(MagisPhone entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
