/*
 * Thin wrappers over one shared Gson instance and org.json for turning objects into JSON and JSON
 * text back into objects or arrays.
 */
package com.galriza.doctor.utils;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonUtil {
	private static Gson mGson = new Gson();

	public static String convertToJson(Object obj) {
		return mGson.toJson(obj);
	}

	/**
	 * Unchecked cast: the caller's T must match cls, or the failure appears later where the result
	 * is used.
	 */
	public static <T> T convertToObj(String json, Class<?> cls) {
		return (T) mGson.fromJson(json, cls);
	}

	/**
	 * Each array element's string form is parsed on its own; null or empty input gives an empty
	 * list, and a JSONException returns the items already added.
	 */
	public static <T> List<T> convertToObjList(String json, Class<?> cls) {
		List<T> objs = new ArrayList<T>();
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONArray arr = new JSONArray(json);
				for (int i = 0; i < arr.length(); i++) {
					objs.add((T) mGson.fromJson(arr.getString(i), cls));
				}
				return objs;
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return objs;
	}

	/**
	 * Returns null when str cannot be parsed as a JSON array.
	 */
	public static JSONArray convertToJsonArray(String str) {
		JSONArray json = null;
		try {
			json = new JSONArray(str);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return json;
	}

}
