/*
 * Defines database schema version 28 for seven entity tables and is the entry point for opening
 * sessions over them. createAllTables and dropAllTables run each DAO's create or drop step in a
 * fixed order. OpenHelper builds the tables when the database is first created, and DevOpenHelper
 * hands upgrades to MigrationHelper. The constructor registers every DAO class so that newSession
 * can pass their configurations on to a DaoSession.
 */
package ru.brarevel.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;

import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 28): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper by OpenHelper; raising it makes Android call onUpgrade on a
     * database created at a lower version, for example going from 27 to 28.
     */
    public static final int SCHEMA_VERSION = 28;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true lets this run on a database that already has some of the tables;
        // OpenHelper.onCreate passes false because the database is new.
        RubricDao.createTable(db, ifNotExists);
        LibraryDao.createTable(db, ifNotExists);
        NecessaryGroupDao.createTable(db, ifNotExists);
        NecessaryLibraryDao.createTable(db, ifNotExists);
        PrayerDao.createTable(db, ifNotExists);
        TrackDao.createTable(db, ifNotExists);
        PayDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        RubricDao.dropTable(db, ifExists);
        LibraryDao.dropTable(db, ifExists);
        NecessaryGroupDao.dropTable(db, ifExists);
        NecessaryLibraryDao.dropTable(db, ifExists);
        PrayerDao.dropTable(db, ifExists);
        TrackDao.dropTable(db, ifExists);
        PayDao.dropTable(db, ifExists);
    }
    
    /**
     * Leaves onUpgrade abstract, so every concrete helper must decide how an older database is
     * brought up to SCHEMA_VERSION.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /** Migrates all tables on upgrade through MigrationHelper. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            
            // The same seven DAO classes as in createAllTables are passed here; a DAO added to the
            // schema must be added here too, or MigrationHelper is not given its table.
            MigrationHelper.getInstance().migrate(db,
                    RubricDao.class, LibraryDao.class, NecessaryGroupDao.class, NecessaryLibraryDao.class,
                    PrayerDao.class, TrackDao.class, PayDao.class);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registration stores a DaoConfig for that DAO in daoConfigMap, which newSession
        // passes on; DaoSession then looks up each of the seven by class.
        registerDaoClass(RubricDao.class);
        registerDaoClass(LibraryDao.class);
        registerDaoClass(NecessaryGroupDao.class);
        registerDaoClass(NecessaryLibraryDao.class);
        registerDaoClass(PrayerDao.class);
        registerDaoClass(TrackDao.class);
        registerDaoClass(PayDao.class);
    }

    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
