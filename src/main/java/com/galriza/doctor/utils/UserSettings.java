/*
 * Holds schedule and reminder preferences and saves them as one JSON string under the key
 * "userSettings" in ValueStorage. loaduserSettings parses that string or falls back to the field
 * defaults, and saveUserSettings writes all five fields back.
 */
package com.galriza.doctor.utils;

import android.text.TextUtils;

import com.gartenix.lib.util.ValueStorage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户的手机设置数据
 * 
 */
public class UserSettings {
	public String sleep_time = "22:30";// 睡觉时间
	public String wakeup_time = "6:20";// 起床时间
	public boolean telRemind = false;// 电话提醒
	public boolean smsRemind = false;// 短信提醒
	public boolean isAutoSync = false;// 自动同步

	public UserSettings() {

	}

	public UserSettings(String userSettings) {
		JSONObject userS;
		try {
			userS = new JSONObject(userSettings);
			// Keys are read in this order and the first missing one throws; e.g. without
			// "sleep_time", isAutoSync and wakeup_time keep the parsed values while sleep_time,
			// smsRemind and telRemind keep their defaults.
			isAutoSync = userS.getBoolean("isAutoSync");
			wakeup_time = userS.getString("wakeup_time");
			sleep_time = userS.getString("sleep_time");
			smsRemind = userS.getBoolean("smsRemind");
			telRemind = userS.getBoolean("telRemind");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取用户设置
	 */
	public  static  UserSettings loaduserSettings() {
		String userSettingsStr = ValueStorage.getString("userSettings");
		UserSettings userSettings=null;
		// A null or empty stored string gives the defaults: sleep 22:30, wake 6:20 and every flag
		// false.
		if (!TextUtils.isEmpty(userSettingsStr))
			 userSettings = new UserSettings(
					userSettingsStr);
		else
			 userSettings = new UserSettings();
		
		return userSettings;
	}
	/**
	 * 保存用户设置
	 */
	public  void saveUserSettings() {
		JSONObject usj = new JSONObject();
		try {
			usj.put("sleep_time", sleep_time);
			usj.put("wakeup_time", wakeup_time);
			usj.put("isAutoSync", isAutoSync);
			usj.put("telRemind", telRemind);
			usj.put("smsRemind", smsRemind);
			ValueStorage.put("userSettings", usj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
