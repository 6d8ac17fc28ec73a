/*
 * Maps MagisUser objects to rows of the MAGIS_USER table and back, in the same pattern as the
 * other DAOs here. Properties ordinals line up with the createTable column order, with the bind
 * slots (ordinal plus one) and with the cursor offsets (offset plus ordinal). Unlike the other
 * tables, the user id is a primitive long with no AUTOINCREMENT, so the caller supplies it and it
 * is always bound. Most fields are NOT NULL primitives, and only the string fields may be NULL.
 * The session passed to the constructor is kept and given to each attached user.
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
 * DAO for table "MAGIS_USER".
 */
public class MagisUserDao extends AbstractDao<MagisUser, Long> {

    public static final String TABLENAME = "MAGIS_USER";

    /** Properties of entity MagisUser, for QueryBuilder and column names. */
    public static class Properties {
        /**
         * The id is a primitive long, so an entity always has a key, which is 0 until it is set.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Token = new Property(1, String.class, "token", false, "TOKEN");
        public final static Property UserPhoneNumber = new Property(2, String.class, "userPhoneNumber", false, "USER_PHONE_NUMBER");
        public final static Property Suspended = new Property(3, boolean.class, "suspended", false, "SUSPENDED");
        public final static Property EnablePrivacy = new Property(4, boolean.class, "enablePrivacy", false, "ENABLE_PRIVACY");
        /**
         * Prices are doubles stored in REAL columns.
         */
        public final static Property SelectedLinePrice = new Property(5, double.class, "selectedLinePrice", false, "SELECTED_LINE_PRICE");
        public final static Property AutoTopup = new Property(6, boolean.class, "autoTopup", false, "AUTO_TOPUP");
        public final static Property AutoSubscription = new Property(7, boolean.class, "autoSubscription", false, "AUTO_SUBSCRIPTION");
        public final static Property TypeOfSubscription = new Property(8, String.class, "typeOfSubscription", false, "TYPE_OF_SUBSCRIPTION");
        public final static Property PhoneLinePrice = new Property(9, double.class, "phoneLinePrice", false, "PHONE_LINE_PRICE");
        /**
         * PAYMENT_ID, WALLPAPER_ID, PHONE_ID and PRIVACY_ID are primitive longs, so they are NOT
         * NULL and hold 0 rather than null when unset.
         */
        public final static Property PaymentId = new Property(10, long.class, "paymentId", false, "PAYMENT_ID");
        public final static Property WallpaperId = new Property(11, long.class, "wallpaperId", false, "WALLPAPER_ID");
        public final static Property UserAllowedToEnterHomeScreen = new Property(12, boolean.class, "userAllowedToEnterHomeScreen", false, "USER_ALLOWED_TO_ENTER_HOME_SCREEN");
        public final static Property Verified = new Property(13, boolean.class, "verified", false, "VERIFIED");
        public final static Property HomePrepeared = new Property(14, boolean.class, "homePrepeared", false, "HOME_PREPEARED");
        public final static Property PhoneId = new Property(15, long.class, "phoneId", false, "PHONE_ID");
        /**
         * Date fields are plain TEXT; this class neither parses nor formats them.
         */
        public final static Property SubscriptionCancelingDate = new Property(16, String.class, "subscriptionCancelingDate", false, "SUBSCRIPTION_CANCELING_DATE");
        public final static Property IsAuthenticated = new Property(17, boolean.class, "isAuthenticated", false, "IS_AUTHENTICATED");
        public final static Property LocalCountryCode = new Property(18, String.class, "localCountryCode", false, "LOCAL_COUNTRY_CODE");
        /**
         * FREE_DAYS and LAS_RECEIVED_SUBS_NOTIFICATION are Java ints stored in INTEGER columns and
         * read back with getInt.
         */
        public final static Property FreeDays = new Property(19, int.class, "freeDays", false, "FREE_DAYS");
        public final static Property LasReceivedSubsNotification = new Property(20, int.class, "lasReceivedSubsNotification", false, "LAS_RECEIVED_SUBS_NOTIFICATION");
        public final static Property LastActiveDate = new Property(21, String.class, "lastActiveDate", false, "LAST_ACTIVE_DATE");
        public final static Property PrivacyId = new Property(22, long.class, "privacyId", false, "PRIVACY_ID");
    }

    /**
     * Kept so attachEntity can give every attached user the same session.
     */
    private DaoSession daoSession;

    public MagisUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so in SQLite it is the row id itself.
        // An insert whose id is already in the table fails on the primary key.
        db.execSQL("CREATE TABLE " + constraint + "\"MAGIS_USER\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL," +
                "\"TOKEN\" TEXT," +
                "\"USER_PHONE_NUMBER\" TEXT," +
                "\"SUSPENDED\" INTEGER NOT NULL," +
                "\"ENABLE_PRIVACY\" INTEGER NOT NULL," +
                "\"SELECTED_LINE_PRICE\" REAL NOT NULL," +
                "\"AUTO_TOPUP\" INTEGER NOT NULL," +
                "\"AUTO_SUBSCRIPTION\" INTEGER NOT NULL," +
                "\"TYPE_OF_SUBSCRIPTION\" TEXT," +
                "\"PHONE_LINE_PRICE\" REAL NOT NULL," +
                "\"PAYMENT_ID\" INTEGER NOT NULL," +
                "\"WALLPAPER_ID\" INTEGER NOT NULL," +
                "\"USER_ALLOWED_TO_ENTER_HOME_SCREEN\" INTEGER NOT NULL," +
                "\"VERIFIED\" INTEGER NOT NULL," +
                "\"HOME_PREPEARED\" INTEGER NOT NULL," +
                "\"PHONE_ID\" INTEGER NOT NULL," +
                "\"SUBSCRIPTION_CANCELING_DATE\" TEXT," +
                "\"IS_AUTHENTICATED\" INTEGER NOT NULL," +
                "\"LOCAL_COUNTRY_CODE\" TEXT," +
                "\"FREE_DAYS\" INTEGER NOT NULL," +
                "\"LAS_RECEIVED_SUBS_NOTIFICATION\" INTEGER NOT NULL," +
                "\"LAST_ACTIVE_DATE\" TEXT," +
                "\"PRIVACY_ID\" INTEGER NOT NULL);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MAGIS_USER\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MagisUser entity) {
        // Clearing first leaves every skipped string slot NULL instead of a value left from an
        // earlier bind.
        stmt.clearBindings();
        // Always bound, so the row gets exactly the id the entity carries, including 0 if that was
        // never set.
        stmt.bindLong(1, entity.getId());
        String token = entity.getToken();
        if (token != null) stmt.bindString(2, token);
        String userPhoneNumber = entity.getUserPhoneNumber();
        if (userPhoneNumber != null) stmt.bindString(3, userPhoneNumber);
        // Each boolean becomes 1 or 0; for example, suspended true binds 1 into slot 4.
        stmt.bindLong(4, entity.getSuspended() ? 1L : 0L);
        stmt.bindLong(5, entity.getEnablePrivacy() ? 1L : 0L);
        // Doubles are bound unchanged into the REAL column.
        stmt.bindDouble(6, entity.getSelectedLinePrice());
        stmt.bindLong(7, entity.getAutoTopup() ? 1L : 0L);
        stmt.bindLong(8, entity.getAutoSubscription() ? 1L : 0L);
        String typeOfSubscription = entity.getTypeOfSubscription();
        if (typeOfSubscription != null) stmt.bindString(9, typeOfSubscription);
        stmt.bindDouble(10, entity.getPhoneLinePrice());
        stmt.bindLong(11, entity.getPaymentId());
        stmt.bindLong(12, entity.getWallpaperId());
        stmt.bindLong(13, entity.getUserAllowedToEnterHomeScreen() ? 1L : 0L);
        stmt.bindLong(14, entity.getVerified() ? 1L : 0L);
        stmt.bindLong(15, entity.getHomePrepeared() ? 1L : 0L);
        stmt.bindLong(16, entity.getPhoneId());
        String subscriptionCancelingDate = entity.getSubscriptionCancelingDate();
        if (subscriptionCancelingDate != null) stmt.bindString(17, subscriptionCancelingDate);
        stmt.bindLong(18, entity.getIsAuthenticated() ? 1L : 0L);
        String localCountryCode = entity.getLocalCountryCode();
        if (localCountryCode != null) stmt.bindString(19, localCountryCode);
        // The int counters widen to long for binding without changing value.
        stmt.bindLong(20, entity.getFreeDays());
        stmt.bindLong(21, entity.getLasReceivedSubsNotification());
        String lastActiveDate = entity.getLastActiveDate();
        if (lastActiveDate != null) stmt.bindString(22, lastActiveDate);
        stmt.bindLong(23, entity.getPrivacyId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MagisUser entity) {
        // Routes the Android statement through the same binding code as the other overload.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(MagisUser entity) {
        super.attachEntity(entity);
        // Gives the user the session this DAO was built with.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No null check is made because _id is NOT NULL and maps to a primitive.
        return cursor.getLong(offset);
    }

    @Override
    public MagisUser readEntity(Cursor cursor, int offset) {
        MagisUser entity = new MagisUser();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MagisUser entity, int offset) {
        // Column positions here must follow the ordinals; for example, FREE_DAYS at ordinal 19 is
        // read from offset + 19 and was bound at slot 20.
        entity.setId(cursor.getLong(offset));
        entity.setToken(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserPhoneNumber(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Any non-zero stored value reads as true.
        entity.setSuspended(cursor.getShort(offset + 3) != 0);
        entity.setEnablePrivacy(cursor.getShort(offset + 4) != 0);
        // REAL columns read back as doubles at their ordinals, 5 here and 9 for the phone line
        // price.
        entity.setSelectedLinePrice(cursor.getDouble(offset + 5));
        entity.setAutoTopup(cursor.getShort(offset + 6) != 0);
        entity.setAutoSubscription(cursor.getShort(offset + 7) != 0);
        entity.setTypeOfSubscription(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPhoneLinePrice(cursor.getDouble(offset + 9));
        entity.setPaymentId(cursor.getLong(offset + 10));
        entity.setWallpaperId(cursor.getLong(offset + 11));
        entity.setUserAllowedToEnterHomeScreen(cursor.getShort(offset + 12) != 0);
        entity.setVerified(cursor.getShort(offset + 13) != 0);
        entity.setHomePrepeared(cursor.getShort(offset + 14) != 0);
        entity.setPhoneId(cursor.getLong(offset + 15));
        entity.setSubscriptionCancelingDate(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setIsAuthenticated(cursor.getShort(offset + 17) != 0);
        entity.setLocalCountryCode(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setFreeDays(cursor.getInt(offset + 19));
        entity.setLasReceivedSubsNotification(cursor.getInt(offset + 20));
        entity.setLastActiveDate(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setPrivacyId(cursor.getLong(offset + 22));
    }

    @Override
    protected final Long updateKeyAfterInsert(MagisUser entity, long rowId) {
        // Because _id is the row id, rowId equals the id that was bound, so this only confirms it
        // on the entity.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MagisUser entity) {
        // Returns null only for a null entity; otherwise the primitive id is boxed.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(MagisUser entity) {
        // With a primitive id there is no keyless state to test, so this method always throws
        // instead of answering.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
