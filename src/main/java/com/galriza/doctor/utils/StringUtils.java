/*
 * Counts null, "" and the exact text "null" as empty; "NULL" or " " return false.
 */
package com.galriza.doctor.utils;

import android.text.TextUtils;

/**
 * String操作类
 *
 */
public class StringUtils {
    
    /**
     * 是否为空，包括null或者“null”字符串
     *
     * @param str
     * @return boolean
     *
     */
    public static boolean isEmpty(String str) {
    	return TextUtils.isEmpty(str) || str.equals("null");
    }
    

}
