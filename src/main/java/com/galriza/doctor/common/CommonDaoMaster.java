/*
 * Sets up the greenDAO schema for six DAOs. It creates or drops their tables in one fixed order
 * and registers their DAO classes, so AbstractDaoMaster fills daoConfigMap, then hands out
 * CommonDaoSession objects over the same database. OpenHelper creates every table on first open at
 * SCHEMA_VERSION, and DevOpenHelper handles upgrades. getDefaultDaoSession lazily builds one
 * session over DEFAULT_DATABASE_NAME; later calls return that same session whatever context they
 * pass.
 */
package com.galriza.doctor.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galriza.doctor.data.user.UserDao;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class CommonDaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both SQLiteOpenHelper and AbstractDaoMaster; raising it sends an existing database
     * through DevOpenHelper.onUpgrade on its next open.
     */
    public static final int SCHEMA_VERSION = 2;
    public static final String DEFAULT_DATABASE_NAME = "ZhongYiBang-Qk-db";

    /**
     * Filled on the first call to getDefaultDaoSession and never reset here.
     */
    private static CommonDaoSession defaultDaoSession;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        HealthActionCatDao.createTable(db, ifNotExists);
        FoodSuggestionDao.createTable(db, ifNotExists);
        FoodComboDao.createTable(db, ifNotExists);
        FoodDao.createTable(db, ifNotExists);
        SportDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        HealthActionCatDao.dropTable(db, ifExists);
        FoodSuggestionDao.dropTable(db, ifExists);
        FoodComboDao.dropTable(db, ifExists);
        FoodDao.dropTable(db, ifExists);
        SportDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
    }
    
    /**
     * Abstract because onUpgrade is left to subclasses such as DevOpenHelper.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is used because onCreate runs only on a database with no tables yet.
            createAllTables(db, false);
        }
    }
    
    /** Keeps the stored data on upgrade: creates only the tables that are missing. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by creating missing tables");
            // true keeps tables that already exist along with their rows. Example: going from
            // version 1 to 2 creates only the tables that are absent.
            createAllTables(db, true);
        }
    }

    /**
     * Each registerDaoClass adds a DaoConfig to daoConfigMap, which CommonDaoSession looks up by
     * DAO class; a DAO not registered here makes that lookup fail.
     */
    public CommonDaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(HealthActionCatDao.class);
        registerDaoClass(FoodSuggestionDao.class);
        registerDaoClass(FoodComboDao.class);
        registerDaoClass(FoodDao.class);
        registerDaoClass(SportDao.class);
        registerDaoClass(UserDao.class);
    }
    
    public CommonDaoSession newSession() {
        // Session scope makes each new session cache its own loaded entities.
        return new CommonDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public CommonDaoSession newSession(IdentityScopeType type) {
        return new CommonDaoSession(db, type, daoConfigMap);
    }
    
    public static CommonDaoSession getDefaultDaoSession(Context context){
        if (defaultDaoSession == null) {
            // The application context is used so the cached helper does not hold on to the calling
            // activity.
            DevOpenHelper helper = new DevOpenHelper(context.getApplicationContext(), DEFAULT_DATABASE_NAME, null);
            // Opens or creates the database file; onCreate or onUpgrade runs at this point when
            // needed.
            SQLiteDatabase db = helper.getWritableDatabase();
            CommonDaoMaster mCommonDaoMaster = new CommonDaoMaster(db);
            defaultDaoSession = mCommonDaoMaster.newSession();
        }
        return defaultDaoSession;
    }
   
}
