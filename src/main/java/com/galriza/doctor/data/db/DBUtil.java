/*
 * Holds the authority, content URIs, table names, URI match codes and column names that
 * AreaProvider and its callers share for the area database.
 */
package com.galriza.doctor.data.db;

import android.net.Uri;

/**
 * 
 * Information for area database
 */
public class DBUtil {

	/**
	 * Must equal the authority AreaProvider is registered under for the content URIs below to
	 * reach it.
	 */
	public static final String AUTHORITY = "com.furui.doctor.area";
	
	/**
	 * Each URI's path is the matching table name, which is exactly the path AreaProvider's matcher
	 * registers, so the path alone selects the table.
	 */
	public static final Uri CONTENT_URI_CITY = Uri.parse("content://"
			+ AUTHORITY + "/area_city");

	public static final Uri CONTENT_URI_PROVINCE = Uri.parse("content://"
			+ AUTHORITY + "/area_province");
	
	public static final Uri CONTENT_URI_AREA = Uri.parse("content://"
			+ AUTHORITY + "/area_district");
	
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.furui.area";

	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.furui.area";
	
	public static final String TABLE_CITY = "area_city";
	public static final String TABLE_PROVINCE = "area_province";
	public static final String TABLE_AREA = "area_district";
	
	/**
	 * Codes returned by the matcher; they must stay distinct for the switch in AreaProvider.query.
	 */
	public static final int CITY_ITEM = 1;
	public static final int PROVINCE_ITEM = 2;
	public static final int AREA_ITEM = 3;
	
	
	//column for table area_city
	public static final String FATHER = "father";
	public static final String CITY = "city";
	public static final String CITY_ID = "cityID";
	public static final String ID = "id";

	
	//column for table	area_province
	public static final String PROVINCE_ID = "id";
	public static final String PROVINCE_NAME = "province";
	public static final String PROVINCE_PROVINCE_ID = "provinceID";
	
	//column for table	area_district
	public static final String DISTRICT_ID = "id";
	public static final String DISTRICT_AREA = "area";
	public static final String DISTRICT_AREAID = "areaID";
	public static final String DISTRICT_FATHER = "father";




}
