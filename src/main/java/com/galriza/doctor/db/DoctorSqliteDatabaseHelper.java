/*
 * An SQLiteOpenHelper for database area.db at version 1. onCreate creates no tables and onUpgrade
 * does nothing, so the tables this helper opens come only from outside this class.
 */
package com.galriza.doctor.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lidroid.xutils.util.LogUtils;

public class DoctorSqliteDatabaseHelper extends SQLiteOpenHelper {
	
	public static final String DBNAME="area.db";

	public static final String DBPATH = "data/data/com.galriza.doctor/";

	public static final int DBVERSION=1;
	
	@SuppressLint("NewApi")
	public DoctorSqliteDatabaseHelper(Context context) {
		// The null last argument means the default database error handler is used. The annotation
		// suppresses lint's API-level check for this five-argument constructor.
		super(context,DBNAME, null, DBVERSION, null);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The only action here is a log line; no schema is built.
		if(db == null){
			LogUtils.e("DataBase open failed! please check db is exist?");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	@Override
	public SQLiteDatabase getReadableDatabase() {
		return super.getReadableDatabase();
	}
}
