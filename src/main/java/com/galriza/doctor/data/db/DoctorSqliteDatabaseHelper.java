/*
 * Opens area.db at version 1 in the app's databases directory through SQLiteOpenHelper. onCreate
 * and onUpgrade do nothing, so it only gives access to tables already in the file, such as the
 * copy AreaProvider makes there.
 */
package com.galriza.doctor.data.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DoctorSqliteDatabaseHelper extends SQLiteOpenHelper {
	public static final String DBPATH = "data/data/com.galriza.doctor/";

	public static final String DBNAME = "area.db";

	public static final int DBVERSION = 1;

	@SuppressLint("NewApi")
	public DoctorSqliteDatabaseHelper(Context context) {
		super(context, DBNAME, null, DBVERSION, null);
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		return super.getReadableDatabase();
	}
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
