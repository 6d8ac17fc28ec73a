/*
 * Maps SmsMessage objects to rows of the SMS_MESSAGE table for greenDAO's AbstractDao, which calls
 * these hooks when it inserts, updates, loads and queries. The column order fixed by Properties,
 * createTable, bindValues and readEntity must agree: property ordinal n is statement parameter n+1
 * and cursor column offset+n. After an insert, updateKeyAfterInsert writes the new row id back
 * into the entity, so later saves of the same object update that row. The to-many query lets the
 * owning user entity load its messages by USER_ID.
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
 * DAO for table "SMS_MESSAGE".
 */
public class SmsMessageDao extends AbstractDao<SmsMessage, Long> {

    public static final String TABLENAME = "SMS_MESSAGE";

    /** Properties of entity SmsMessage, for QueryBuilder and column names. */
    public static class Properties {
        /**
         * The first argument is the column's position. It must match the order in createTable and
         * the offsets read in readEntity, or values land in the wrong fields.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property ConvId = new Property(2, int.class, "convId", false, "CONV_ID");
        public final static Property FromUser = new Property(3, String.class, "fromUser", false, "FROM_USER");
        public final static Property ToUser = new Property(4, String.class, "toUser", false, "TO_USER");
        public final static Property ToUserName = new Property(5, String.class, "toUserName", false, "TO_USER_NAME");
        public final static Property Message = new Property(6, String.class, "message", false, "MESSAGE");
        public final static Property TimeStamp = new Property(7, long.class, "timeStamp", false, "TIME_STAMP");
        public final static Property Type = new Property(8, String.class, "type", false, "TYPE");
        public final static Property FileUri = new Property(9, String.class, "fileUri", false, "FILE_URI");
        public final static Property PictureUri = new Property(10, String.class, "pictureUri", false, "PICTURE_URI");
        public final static Property Viewed = new Property(11, boolean.class, "viewed", false, "VIEWED");
        public final static Property Opened = new Property(12, boolean.class, "opened", false, "OPENED");
    }

    public SmsMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table is already there, so it
        // can run on every start. With false, a second run fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SMS_MESSAGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"USER_ID\" INTEGER NOT NULL," +
                "\"CONV_ID\" INTEGER NOT NULL," +
                "\"FROM_USER\" TEXT," +
                "\"TO_USER\" TEXT," +
                "\"TO_USER_NAME\" TEXT," +
                "\"MESSAGE\" TEXT," +
                "\"TIME_STAMP\" INTEGER NOT NULL," +
                "\"TYPE\" TEXT," +
                "\"FILE_URI\" TEXT," +
                "\"PICTURE_URI\" TEXT," +
                "\"VIEWED\" INTEGER NOT NULL," +
                "\"OPENED\" INTEGER NOT NULL);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SMS_MESSAGE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SmsMessage entity) {
        // Clearing first matters because the statement is reused. A null field is skipped below,
        // and without this step it would keep the previous entity's value instead of binding NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so SQLite assigns the next AUTOINCREMENT key on
        // insert.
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
        String fileUri = entity.getFileUri();
        if (fileUri != null) stmt.bindString(10, fileUri);
        String pictureUri = entity.getPictureUri();
        if (pictureUri != null) stmt.bindString(11, pictureUri);
        // Booleans become 1 or 0, and readEntity turns any nonzero value back into true.
        stmt.bindLong(12, entity.getViewed() ? 1L : 0L);
        stmt.bindLong(13, entity.getOpened() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SmsMessage entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column gives null rather than 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public SmsMessage readEntity(Cursor cursor, int offset) {
        SmsMessage entity = new SmsMessage();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SmsMessage entity, int offset) {
        // Each column is read at offset plus its property ordinal, so the same code works when the
        // entity's columns start partway through a joined row. For example, with offset 5
        // TIME_STAMP is read from column 12.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setConvId(cursor.getInt(offset + 2));
        entity.setFromUser(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setToUser(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setToUserName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMessage(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTimeStamp(cursor.getLong(offset + 7));
        entity.setType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFileUri(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPictureUri(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setViewed(cursor.getShort(offset + 11) != 0);
        entity.setOpened(cursor.getShort(offset + 12) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(SmsMessage entity, long rowId) {
        // Stores the new row id in the entity so that hasKey turns true and a later
        // insertOrReplace or update targets this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SmsMessage entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(SmsMessage entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao update rows and refresh entities of this type in place.
        return true;
    }

    /** Internal query to resolve the to-many relation of MagisUser. */
    public List<SmsMessage> _queryMagisUser_MagisSms(long userId) {
        // Returns every message of the user in no set order, since no ordering is added. An
        // unknown user gives an empty list.
        return queryBuilder().where(Properties.UserId.eq(userId)).list();
    }
}
