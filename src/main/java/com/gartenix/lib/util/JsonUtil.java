/*
 * Converts between objects and JSON with one shared Gson instance, including splitting a JSON
 * array into typed elements.
 */
package com.gartenix.lib.util;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Gson 封装
 */
@SuppressWarnings({"ALL", "unused"})
public class JsonUtil {
    private static Gson mGson = new Gson();

    public static String convertToJson(Object obj) {
        return mGson.toJson(obj);
    }

    // T is inferred at the call site, so a type that disagrees with the given Type fails only
    // where the result is used.
    public static <T> T convertToObj(String json, Type type){
        return mGson.fromJson(json, type);
    }

    public static <T> List<T> convertToObjList(String json, Class<T> clazz) {
        List<T> lists = new ArrayList<>();
        // Null or empty input gives an empty list, and text that is not a JSON array also yields
        // an empty list.
        if(!TextUtils.isEmpty(json)) {
            JSONArray arr = null;
            try {
                arr = new JSONArray(json);
                for (int i = 0; i < arr.length(); i++) {
                    // Each element is turned back into text and parsed on its own; Gson parse
                    // errors are not caught here.
                    T t = mGson.fromJson(arr.getString(i), clazz);
                    lists.add(t);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return lists;
    }

    public static JSONArray convertToJsonArray(String json) {
        JSONArray arr = null;
        try {
            // Returns null when the text is not a valid JSON array.
            arr = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arr;
    }
}
