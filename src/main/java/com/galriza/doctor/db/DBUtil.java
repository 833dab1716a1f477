/*
 * Shared constants for area data: the content authority, three content URIs, table and column
 * names, two content types, and three integer item codes.
 */
package com.galriza.doctor.db;

import android.net.Uri;

public class DBUtil {
	public static final String AUTHORITY = "com.furui.doctor.area";
	/**
	 * 关于Uri
	 */
	public static final Uri CONTENT_URI_CITY = Uri.parse("content://"
			+ AUTHORITY +"/"+DBUtil.TABLE_CITY);
	public static final Uri CONTENT_URI_PROVINCE = Uri.parse("content://"
			+ AUTHORITY +"/"+DBUtil.TABLE_PROVINCE);
	public static final Uri CONTENT_URI_AREA = Uri.parse("content://"
			+ AUTHORITY +"/"+DBUtil.TABLE_AREA);
	
	/**
	 * 城市表与城市字段
	 */
	public static final String TABLE_CITY = "area_city";
	/**
	 * ID, PROVINCE_ID and DISTRICT_ID all hold "id", and FATHER equals DISTRICT_FATHER. A query
	 * that joins these tables must qualify the column names.
	 */
	public static final String ID = "id";
	public static final String CITY = "city";
	public static final String CITY_ID = "cityID";
	public static final String FATHER = "father";
	/**
	 * 省份表与省字段
	 */
	public static final String TABLE_PROVINCE = "area_province";
	public static final String PROVINCE_ID="id";
	public static final String PROVINCE_NAME="province";
	public static final String PROVINCE_PROVINCE_ID="provinceID";
	/**
	 * 区域表与区域字段
	 */
	public static final String TABLE_AREA = "area_district";
	public static final String DISTRICT_ID = "id";
	public static final String DISTRICT_AREA = "area";
	public static final String DISTRICT_FATHER = "father";
	public static final String DISTRICT_AREAID = "areaID";
	
	/**
	 * 数据格式
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.furui.area";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.furui.area";
	/**
	 * Three distinct codes, one for each table, for callers that need to tell a URI's table apart.
	 */
	public static final int CITY_ITEM = 1;
	public static final int PROVINCE_ITEM = 2;
	public static final int AREA_ITEM = 3;
}
