/*
 * Wires greenDAO to the app's own database. It registers UserDao and creates or extends its table
 * through an SQLiteOpenHelper at schema version 2. Every session it hands out shares one DAO
 * configuration map. getDefaultDaoSession builds the helper, writable database, master and session
 * once, then caches the session in a static field for all later callers.
 */
package com.galriza.doctor.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class CommonDaoMaster extends AbstractDaoMaster {
	/**
	 * Passed to SQLiteOpenHelper; raising it makes existing installs run DevOpenHelper.onUpgrade
	 * on their next open.
	 */
	public static final int SCHEMA_VERSION = 2;

	/** Creates underlying database table using DAOs. */
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		UserDao.createTable(db, ifNotExists);
	}

	/** Drops underlying database table using DAOs. */
	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		UserDao.dropTable(db, ifExists);
	}

	public static abstract class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("greenDAO", "Creating tables for schema version "
					+ SCHEMA_VERSION);
			// ifNotExists is false because onCreate runs only on a newly created database that has
			// no tables yet.
			createAllTables(db, false);
		}
	}

	/**
	 * Keeps the stored data on upgrade: creates only the tables that are missing.
	 */
	public static class DevOpenHelper extends OpenHelper {
		public DevOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("greenDAO", "Upgrading schema from version " + oldVersion
					+ " to " + newVersion + " by creating missing tables");
			createAllTables(db, true);
		}
	}

	public CommonDaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		// registerDaoClass fills daoConfigMap, which is what newSession uses to supply each DAO.
		registerDaoClass(UserDao.class);
	}

	public CommonDaoSession newSession() {
		// Session scope makes the session return the same entity object for the same key while the
		// session lives.
		return new CommonDaoSession(db, IdentityScopeType.Session,
				daoConfigMap);
	}

	public CommonDaoSession newSession(IdentityScopeType type) {
		return new CommonDaoSession(db, type, daoConfigMap);
	}

	public static final String DEFAULT_DATABASE_NAME = "ZhongYiBang-Qk-db";
	private static CommonDaoSession defaultDaoSession;
	
	public static CommonDaoSession getDefaultDaoSession(Context context) {
		if (defaultDaoSession == null) {
			// Uses the application context so the cached session does not keep an Activity or
			// other short-lived context alive.
			com.galriza.doctor.data.db.CommonDaoMaster.DevOpenHelper helper = new CommonDaoMaster.DevOpenHelper(
					context.getApplicationContext(), DEFAULT_DATABASE_NAME,
					null);
			SQLiteDatabase db = helper.getWritableDatabase();
			com.galriza.doctor.data.db.CommonDaoMaster daoMaster = new com.galriza.doctor.data.db.CommonDaoMaster(
					db);
			defaultDaoSession = daoMaster.newSession();
		}
		return defaultDaoSession;
	}
}
