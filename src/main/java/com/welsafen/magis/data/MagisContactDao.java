/*
 * Maps MagisContact to the MAGIS_CONTACT table for greenDAO. Properties ordinals give each field's
 * cursor column, counted from the read offset, and its statement slot, which is the ordinal plus
 * one. bindValues and readEntity keep that same order. The id is an autoincrement key that is
 * bound only when set and is written back after an insert. Every text column may be NULL, and the
 * class also provides the per-user lookup that returns a user's contacts.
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
 * DAO for table "MAGIS_CONTACT".
 */
public class MagisContactDao extends AbstractDao<MagisContact, Long> {

    public static final String TABLENAME = "MAGIS_CONTACT";

    /** Properties of entity MagisContact, for QueryBuilder and column names. */
    public static class Properties {
        /**
         * The ordinals run from 0 to 7. PhotoUrl, ordinal 7, is therefore read at offset+7 and
         * bound to slot 8.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property DisplayName = new Property(2, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property PhoneNumber = new Property(3, String.class, "phoneNumber", false, "PHONE_NUMBER");
        public final static Property Type = new Property(4, String.class, "type", false, "TYPE");
        public final static Property Email = new Property(5, String.class, "email", false, "EMAIL");
        public final static Property General = new Property(6, String.class, "general", false, "GENERAL");
        public final static Property PhotoUrl = new Property(7, String.class, "photoUrl", false, "PHOTO_URL");
    }

    public MagisContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The empty-string branch leaves plain CREATE TABLE, which fails if the table already
        // exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MAGIS_CONTACT\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"USER_ID\" INTEGER NOT NULL," +
                "\"DISPLAY_NAME\" TEXT," +
                "\"PHONE_NUMBER\" TEXT," +
                "\"TYPE\" TEXT," +
                "\"EMAIL\" TEXT," +
                "\"GENERAL\" TEXT," +
                "\"PHOTO_URL\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MAGIS_CONTACT\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MagisContact entity) {
        // Without clearing, a reused statement would keep the previous contact's email or photo
        // when this contact's value is null.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) stmt.bindLong(1, id);
        // USER_ID is NOT NULL and the field is a primitive long, so it is always bound.
        stmt.bindLong(2, entity.getUserId());
        String displayName = entity.getDisplayName();
        if (displayName != null) stmt.bindString(3, displayName);
        String phoneNumber = entity.getPhoneNumber();
        if (phoneNumber != null) stmt.bindString(4, phoneNumber);
        String type = entity.getType();
        if (type != null) stmt.bindString(5, type);
        String email = entity.getEmail();
        if (email != null) stmt.bindString(6, email);
        String general = entity.getGeneral();
        if (general != null) stmt.bindString(7, general);
        String photoUrl = entity.getPhotoUrl();
        // The last slot is 8. Adding a column means extending this order, readEntity and the
        // CREATE TABLE statement together.
        if (photoUrl != null) stmt.bindString(8, photoUrl);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MagisContact entity) {
        // Wraps the platform statement so binding logic lives only in the overload above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public MagisContact readEntity(Cursor cursor, int offset) {
        MagisContact entity = new MagisContact();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MagisContact entity, int offset) {
        // Each string column is checked for NULL first, so a missing value becomes null rather
        // than being read from the cursor.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setDisplayName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPhoneNumber(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEmail(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setGeneral(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPhotoUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(MagisContact entity, long rowId) {
        // Makes the key assigned on insert visible on the same object, so it can later be updated
        // or deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MagisContact entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(MagisContact entity) {
        // Dereferences the entity, so a null argument throws a NullPointerException, unlike
        // getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the to-many relation of MagisUser. */
    public List<MagisContact> _queryMagisUser_MagisContacts(long userId) {
        // Builds a fresh query on each call and loads every contact whose USER_ID equals the given
        // id. The result is an empty list when there is no match.
        return queryBuilder().where(Properties.UserId.eq(userId)).list();
    }
}
