/*
 * Maps NewsMessage objects to rows of the NEWS_MESSAGE table and back. Properties ordinals match
 * the createTable column order, bind slots are ordinal plus one, and cursor reads are offset plus
 * ordinal, so these must stay aligned. bindValues feeds inserts and updates, readEntity builds
 * messages from a cursor, and updateKeyAfterInsert copies the AUTOINCREMENT row id back. USER_ID,
 * CONV_ID, TIME_STAMP and the two flags are NOT NULL because their Java types are primitives. This
 * DAO keeps no session.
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
 * DAO for table "NEWS_MESSAGE".
 */
public class NewsMessageDao extends AbstractDao<NewsMessage, Long> {

    public static final String TABLENAME = "NEWS_MESSAGE";

    /** Properties of entity NewsMessage, for QueryBuilder and column names. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property ConvId = new Property(2, int.class, "convId", false, "CONV_ID");
        public final static Property FromUser = new Property(3, String.class, "fromUser", false, "FROM_USER");
        public final static Property ToUser = new Property(4, String.class, "toUser", false, "TO_USER");
        public final static Property ToUserName = new Property(5, String.class, "toUserName", false, "TO_USER_NAME");
        public final static Property Message = new Property(6, String.class, "message", false, "MESSAGE");
        public final static Property TimeStamp = new Property(7, long.class, "timeStamp", false, "TIME_STAMP");
        public final static Property Type = new Property(8, String.class, "type", false, "TYPE");
        public final static Property PictureUri = new Property(9, String.class, "pictureUri", false, "PICTURE_URI");
        public final static Property Viewed = new Property(10, boolean.class, "viewed", false, "VIEWED");
        public final static Property Opened = new Property(11, boolean.class, "opened", false, "OPENED");
    }

    public NewsMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists false this fails if the table already exists; with true it does nothing
        // in that case.
        db.execSQL("CREATE TABLE " + constraint + "\"NEWS_MESSAGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"USER_ID\" INTEGER NOT NULL," +
                "\"CONV_ID\" INTEGER NOT NULL," +
                "\"FROM_USER\" TEXT," +
                "\"TO_USER\" TEXT," +
                "\"TO_USER_NAME\" TEXT," +
                "\"MESSAGE\" TEXT," +
                "\"TIME_STAMP\" INTEGER NOT NULL," +
                "\"TYPE\" TEXT," +
                "\"PICTURE_URI\" TEXT," +
                "\"VIEWED\" INTEGER NOT NULL," +
                "\"OPENED\" INTEGER NOT NULL);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NEWS_MESSAGE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NewsMessage entity) {
        // Clearing first leaves every skipped string slot NULL instead of a value from an earlier
        // bind on the same statement.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves slot 1 NULL, so SQLite assigns the next row id.
        if (id != null) stmt.bindLong(1, id);
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getConvId());
        String fromUser = entity.getFromUser();
        if (fromUser != null) stmt.bindString(4, fromUser);
        String toUser = entity.getToUser();
        if (toUser != null) stmt.bindString(5, toUser);
        String toUserName = entity.getToUserName();
        if (toUserName != null) stmt.bindString(6, toUserName);
        String message = entity.getMessage();
        if (message != null) stmt.bindString(7, message);
        stmt.bindLong(8, entity.getTimeStamp());
        String type = entity.getType();
        if (type != null) stmt.bindString(9, type);
        String pictureUri = entity.getPictureUri();
        if (pictureUri != null) stmt.bindString(10, pictureUri);
        // Flags bind as 1 or 0; for example, a viewed but unopened message binds 1 into slot 11
        // and 0 into slot 12.
        stmt.bindLong(11, entity.getViewed() ? 1L : 0L);
        stmt.bindLong(12, entity.getOpened() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NewsMessage entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row; the result is null only
        // if that column is NULL.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public NewsMessage readEntity(Cursor cursor, int offset) {
        NewsMessage entity = new NewsMessage();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NewsMessage entity, int offset) {
        // Each read uses offset plus the property ordinal; for example, TIME_STAMP at ordinal 7 is
        // read from offset + 7 and was bound at slot 8.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setConvId(cursor.getInt(offset + 2));
        entity.setFromUser(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setToUser(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setToUserName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMessage(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTimeStamp(cursor.getLong(offset + 7));
        entity.setType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPictureUri(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // Any non-zero stored value reads as true.
        entity.setViewed(cursor.getShort(offset + 10) != 0);
        entity.setOpened(cursor.getShort(offset + 11) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(NewsMessage entity, long rowId) {
        // Called after an insert to store the new row id on the entity and return it as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NewsMessage entity) {
        // Null for a null entity or for one that has not been inserted yet.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(NewsMessage entity) {
        // False while the id is still null, as it is before the first insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
