/*
 * Reads and writes MagisLocation objects in the MAGIS_LOCATION table via greenDAO's AbstractDao
 * with a Long key. bindValues turns an entity into statement parameters 1 to 6, and readEntity
 * turns cursor columns offset to offset+5 back into fields; both follow the createTable column
 * order. MagisSchedule loads rows through this DAO by id when its location is first accessed.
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
 * DAO for table "MAGIS_LOCATION".
 */
public class MagisLocationDao extends AbstractDao<MagisLocation, Long> {

    public static final String TABLENAME = "MAGIS_LOCATION";

    /** Properties of entity MagisLocation, for QueryBuilder and column names. */
    public static class Properties {
        /**
         * Ordinal n here equals column position n in createTable, bind index n+1 and cursor
         * offset+n.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Latitude = new Property(1, double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(2, double.class, "longitude", false, "LONGITUDE");
        public final static Property Radius = new Property(3, float.class, "radius", false, "RADIUS");
        public final static Property GeofenceRequestId = new Property(4, String.class, "geofenceRequestId", false, "GEOFENCE_REQUEST_ID");
        public final static Property Active = new Property(5, boolean.class, "active", false, "ACTIVE");
    }

    public MagisLocationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Coordinates and radius are REAL NOT NULL, while the geofence id is the only nullable
        // text column; ACTIVE holds a boolean as an INTEGER.
        db.execSQL("CREATE TABLE " + constraint + "\"MAGIS_LOCATION\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"LATITUDE\" REAL NOT NULL," +
                "\"LONGITUDE\" REAL NOT NULL," +
                "\"RADIUS\" REAL NOT NULL," +
                "\"GEOFENCE_REQUEST_ID\" TEXT," +
                "\"ACTIVE\" INTEGER NOT NULL);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MAGIS_LOCATION\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MagisLocation entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        // An unset id stays unbound so SQLite assigns the next key on insert.
        if (id != null) stmt.bindLong(1, id);
        stmt.bindDouble(2, entity.getLatitude());
        stmt.bindDouble(3, entity.getLongitude());
        // The float radius widens to double for binding, and readEntity narrows it back with
        // getFloat, so a radius of 150.5 comes back unchanged.
        stmt.bindDouble(4, entity.getRadius());
        String geofenceRequestId = entity.getGeofenceRequestId();
        if (geofenceRequestId != null) stmt.bindString(5, geofenceRequestId);
        // Booleans are stored as 1 or 0; readEntity maps any nonzero value back to true.
        stmt.bindLong(6, entity.isActive() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MagisLocation entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public MagisLocation readEntity(Cursor cursor, int offset) {
        MagisLocation entity = new MagisLocation();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MagisLocation entity, int offset) {
        // Only the id and the geofence request id can be NULL in the table, so only those two are
        // checked with isNull.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setLatitude(cursor.getDouble(offset + 1));
        entity.setLongitude(cursor.getDouble(offset + 2));
        entity.setRadius(cursor.getFloat(offset + 3));
        entity.setGeofenceRequestId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setActive(cursor.getShort(offset + 5) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(MagisLocation entity, long rowId) {
        // Writes the row id chosen by AUTOINCREMENT back into the entity so later updates and
        // deletes find the same row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MagisLocation entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(MagisLocation entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
