/*
 * Defines version 1 of the database schema and builds sessions over it. The constructor registers
 * one DAO class per table, which fills the inherited config map that every new DaoSession clones.
 * The static createAllTables and dropAllTables run the same sixteen DAOs' createTable or dropTable
 * in a fixed order. OpenHelper creates the tables on the first open of a database file.
 * DevOpenHelper answers a version change by dropping every table and creating it again, so all
 * stored rows are lost.
 */
package com.welsafen.magis.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the app's greenDAO schema (schema version 1): creates and drops the tables and makes
 * sessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the master and to the open helper. A database file stamped with a lower
     * number makes the helper call onUpgrade.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists false, each CREATE TABLE fails if its table is already there. With
        // true, existing tables are left as they are.
        MagisUserDao.createTable(db, ifNotExists);
        MagisPhoneDao.createTable(db, ifNotExists);
        MagisVoipConfigurationDao.createTable(db, ifNotExists);
        MagisPrivacySettingsDao.createTable(db, ifNotExists);
        UserPrivacyDao.createTable(db, ifNotExists);
        UserWallpaperDao.createTable(db, ifNotExists);
        UserPaymentInfoDao.createTable(db, ifNotExists);
        MagisScheduleDao.createTable(db, ifNotExists);
        MagisLocationDao.createTable(db, ifNotExists);
        MagisContactDao.createTable(db, ifNotExists);
        SmsMessageDao.createTable(db, ifNotExists);
        NewsMessageDao.createTable(db, ifNotExists);
        LogCallDao.createTable(db, ifNotExists);
        MagisInternalAppDao.createTable(db, ifNotExists);
        IconDropAppDao.createTable(db, ifNotExists);
        AppWidgetAppDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // Dropping takes no account of the data in the tables. Passing ifExists true keeps a
        // missing table from raising an SQL error.
        MagisUserDao.dropTable(db, ifExists);
        MagisPhoneDao.dropTable(db, ifExists);
        MagisVoipConfigurationDao.dropTable(db, ifExists);
        MagisPrivacySettingsDao.dropTable(db, ifExists);
        UserPrivacyDao.dropTable(db, ifExists);
        UserWallpaperDao.dropTable(db, ifExists);
        UserPaymentInfoDao.dropTable(db, ifExists);
        MagisScheduleDao.dropTable(db, ifExists);
        MagisLocationDao.dropTable(db, ifExists);
        MagisContactDao.dropTable(db, ifExists);
        SmsMessageDao.dropTable(db, ifExists);
        NewsMessageDao.dropTable(db, ifExists);
        LogCallDao.dropTable(db, ifExists);
        MagisInternalAppDao.dropTable(db, ifExists);
        IconDropAppDao.dropTable(db, ifExists);
        AppWidgetAppDao.dropTable(db, ifExists);
    }

    /**
     * Wraps the platform database in greenDAO's Database interface, then continues as the
     * constructor below.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    /**
     * DaoSession looks up a config for each DAO class it builds. Any DAO left unregistered here
     * makes that lookup return null, and the clone in the session constructor then fails.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(MagisUserDao.class);
        registerDaoClass(MagisPhoneDao.class);
        registerDaoClass(MagisVoipConfigurationDao.class);
        registerDaoClass(MagisPrivacySettingsDao.class);
        registerDaoClass(UserPrivacyDao.class);
        registerDaoClass(UserWallpaperDao.class);
        registerDaoClass(UserPaymentInfoDao.class);
        registerDaoClass(MagisScheduleDao.class);
        registerDaoClass(MagisLocationDao.class);
        registerDaoClass(MagisContactDao.class);
        registerDaoClass(SmsMessageDao.class);
        registerDaoClass(NewsMessageDao.class);
        registerDaoClass(LogCallDao.class);
        registerDaoClass(MagisInternalAppDao.class);
        registerDaoClass(IconDropAppDao.class);
        registerDaoClass(AppWidgetAppDao.class);
    }

    /**
     * Uses a session-wide identity scope. Within one session, loading the same key twice yields
     * the same cached object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * Lets the caller choose the identity scope, for example none, so that every load builds a
     * fresh object.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}. */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            // Uses the same schema version as the master, so the platform can compare it with the
            // version stored in the file.
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Runs only when the file has no schema yet. Passing false makes creation fail loudly
            // if a table already exists.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drops every table, including ones absent in the old version, without error. Their
            // rows are discarded.
            dropAllTables(db, true);
            // Recreates the empty tables at the current version. Without this call the upgraded
            // database would have no tables.
            onCreate(db);
        }
    }
}
