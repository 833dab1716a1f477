/*
 * Serves read-only queries on a bundled SQLite file of province, city and district tables through
 * the content-provider interface. On creation it tries to open the file in the app's databases
 * directory. If that fails, it copies area.db out of assets to that path and opens the copy.
 * Either way the handle lands in the database field, which query reads. The static matcher maps
 * each URI to one of three tables, and delete, insert, update and getType change nothing.
 */
package com.galriza.doctor.data.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The content provider for Area
 */
public class AreaProvider extends ContentProvider {

	private static final UriMatcher uMatcher;
	public static final String DBPATH = "data/data/com.galriza.doctor/";
	public static final String DBNAME = "area.db";
	/**
	 * Handle shared by onCreate and query; it stays null if neither the first open nor the open
	 * after copying succeeds.
	 */
	SQLiteDatabase database;
	static {
		uMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uMatcher.addURI(DBUtil.AUTHORITY, DBUtil.TABLE_AREA, DBUtil.AREA_ITEM);
		uMatcher.addURI(DBUtil.AUTHORITY, DBUtil.TABLE_CITY, DBUtil.CITY_ITEM);
		uMatcher.addURI(DBUtil.AUTHORITY, DBUtil.TABLE_PROVINCE, DBUtil.PROVINCE_ITEM);
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Reports zero rows deleted; nothing in the provider writes to the tables.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// No row is ever inserted, so no row URI is returned.
		return null;
	}

	/**
	 * 将资源文件（assets/area.db）拷贝到手机内存中供app使用
	 * 判断database是否已经加载完成
	 */
	@Override
	public boolean onCreate() {
		if(!checkDatabase()){
			try {
	        	InputStream is = getContext().getAssets().open(DBNAME);
	        	String outfilename = dbPath();
	        	OutputStream myOutput = new FileOutputStream(outfilename);
	        	// Copies in 1 KB chunks; read returns -1 at end of stream, which ends the loop.
	        	byte[] buffer = new byte[1024];
	        	int length;
	        	while ((length = is.read(buffer)) > 0) {
	        		myOutput.write(buffer, 0, length);
	        	}
	        	myOutput.flush();
	        	myOutput.close();
	        	is.close();
			} catch (IOException e) {
			}
			// This open runs even after a caught IOException in the copy above.
			database = SQLiteDatabase.openDatabase(dbPath(), null, SQLiteDatabase.OPEN_READWRITE);
		}
		// Returns true whether or not the database opened.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c;
		// Only selection and selectionArgs are forwarded, so every column is returned with no
		// ORDER BY whatever projection and sortOrder say.
		switch (uMatcher.match(uri)) {
		case DBUtil.AREA_ITEM:
			c = database.query(DBUtil.TABLE_AREA, null, selection, selectionArgs, null, null, null);
			break;
		case DBUtil.CITY_ITEM:
			c = database.query(DBUtil.TABLE_CITY, null, selection, selectionArgs, null, null, null);
			break;
		case DBUtil.PROVINCE_ITEM:
			c = database.query(DBUtil.TABLE_PROVINCE, null, selection, selectionArgs, null, null, null);
			break;
		default:
			throw new IllegalArgumentException("Unkonwn uri " + uri);
		}
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}
	
	/** 应用的数据库目录下的 area.db（DBPATH 只在以 / 为工作目录时指向它） */
	private String dbPath() {
		// getDatabasePath resolves area.db inside the app's databases directory, and mkdirs
		// creates that directory so the FileOutputStream and openDatabase can reach the file
		// before any database exists.
		java.io.File file = getContext().getDatabasePath(DBNAME);
		file.getParentFile().mkdirs();
		return file.getPath();
	}

	/**
	 * 检查database是否已经存在
	 * @return  true 表示已存在， false 表示未存在                   	 
	 */
	private boolean checkDatabase(){
		boolean checkDB = false;
        try{
        	String myPath = dbPath();
        	// OPEN_READWRITE without CREATE_IF_NECESSARY throws SQLiteException when the file is
        	// missing, which leaves database null. On success the field keeps the opened handle,
        	// and onCreate uses it without reopening.
        	database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        }catch(SQLiteException e){
        }
        checkDB = database != null ? true : false;
        return checkDB;
	}
}
