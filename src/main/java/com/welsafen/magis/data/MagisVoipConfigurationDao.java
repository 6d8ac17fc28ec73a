/*
 * Maps MagisVoipConfiguration objects to rows of the MAGIS_VOIP_CONFIGURATION table and back.
 * Properties ordinals match the createTable column order, bind slots are ordinal plus one, and
 * cursor reads are offset plus ordinal, so a new column must be added to all four places in step.
 * Every field except the server id is nullable text. The id is assigned by AUTOINCREMENT on insert
 * and copied back by updateKeyAfterInsert. Unlike the user and schedule DAOs, this one keeps no
 * session and attaches nothing to its entities.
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
 * DAO for table "MAGIS_VOIP_CONFIGURATION".
 */
public class MagisVoipConfigurationDao extends AbstractDao<MagisVoipConfiguration, Long> {

    public static final String TABLENAME = "MAGIS_VOIP_CONFIGURATION";

    /** Properties of entity MagisVoipConfiguration, for QueryBuilder and column names. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property VoipUsername = new Property(1, String.class, "voipUsername", false, "VOIP_USERNAME");
        public final static Property VoipPassword = new Property(2, String.class, "voipPassword", false, "VOIP_PASSWORD");
        public final static Property VoipPort = new Property(3, String.class, "voipPort", false, "VOIP_PORT");
        public final static Property VoipServer = new Property(4, String.class, "voipServer", false, "VOIP_SERVER");
        public final static Property VoipRealm = new Property(5, String.class, "voipRealm", false, "VOIP_REALM");
        public final static Property VoipProxy = new Property(6, String.class, "voipProxy", false, "VOIP_PROXY");
        /**
         * The only non-key primitive, and so the only NOT NULL data column.
         */
        public final static Property VoipConfigurationServerId = new Property(7, int.class, "voipConfigurationServerId", false, "VOIP_CONFIGURATION_SERVER_ID");
        public final static Property VoipSipProviderIntPrefix = new Property(8, String.class, "voipSipProviderIntPrefix", false, "VOIP_SIP_PROVIDER_INT_PREFIX");
    }

    public MagisVoipConfigurationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists false this fails if the table already exists; with true it does nothing
        // in that case.
        db.execSQL("CREATE TABLE " + constraint + "\"MAGIS_VOIP_CONFIGURATION\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"VOIP_USERNAME\" TEXT," +
                "\"VOIP_PASSWORD\" TEXT," +
                "\"VOIP_PORT\" TEXT," +
                "\"VOIP_SERVER\" TEXT," +
                "\"VOIP_REALM\" TEXT," +
                "\"VOIP_PROXY\" TEXT," +
                "\"VOIP_CONFIGURATION_SERVER_ID\" INTEGER NOT NULL," +
                "\"VOIP_SIP_PROVIDER_INT_PREFIX\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MAGIS_VOIP_CONFIGURATION\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MagisVoipConfiguration entity) {
        // Clearing first makes each skipped nullable slot NULL, so no value from an earlier bind
        // on a reused statement leaks into this row.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves slot 1 NULL, so SQLite assigns a new row id.
        if (id != null) stmt.bindLong(1, id);
        String voipUsername = entity.getVoipUsername();
        if (voipUsername != null) stmt.bindString(2, voipUsername);
        String voipPassword = entity.getVoipPassword();
        if (voipPassword != null) stmt.bindString(3, voipPassword);
        String voipPort = entity.getVoipPort();
        if (voipPort != null) stmt.bindString(4, voipPort);
        String voipServer = entity.getVoipServer();
        if (voipServer != null) stmt.bindString(5, voipServer);
        String voipRealm = entity.getVoipRealm();
        if (voipRealm != null) stmt.bindString(6, voipRealm);
        String voipProxy = entity.getVoipProxy();
        if (voipProxy != null) stmt.bindString(7, voipProxy);
        // The int widens to long for binding; for example, server id 7 binds 7 into slot 8 and
        // reads back with getInt at offset + 7.
        stmt.bindLong(8, entity.getVoipConfigurationServerId());
        String voipSipProviderIntPrefix = entity.getVoipSipProviderIntPrefix();
        if (voipSipProviderIntPrefix != null) stmt.bindString(9, voipSipProviderIntPrefix);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MagisVoipConfiguration entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row; the result is null only
        // if that column is NULL.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public MagisVoipConfiguration readEntity(Cursor cursor, int offset) {
        MagisVoipConfiguration entity = new MagisVoipConfiguration();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MagisVoipConfiguration entity, int offset) {
        // Every string column is checked for NULL before it is read, so the matching field stays
        // null.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setVoipUsername(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVoipPassword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVoipPort(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setVoipServer(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setVoipRealm(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setVoipProxy(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setVoipConfigurationServerId(cursor.getInt(offset + 7));
        entity.setVoipSipProviderIntPrefix(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(MagisVoipConfiguration entity, long rowId) {
        // Called after an insert to store the new row id on the entity and return it as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MagisVoipConfiguration entity) {
        // Null for a null entity or for one that has not been inserted yet.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(MagisVoipConfiguration entity) {
        // False while the id is still null, as it is before the first insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
