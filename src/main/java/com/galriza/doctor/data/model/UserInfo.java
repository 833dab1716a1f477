/*
 * Keeps the logged-in user's profile as public fields and moves it to and from a JSON string kept
 * in ValueStorage. loadLoginUser installs a new UserInfo on DoctorApplication.doctor and fills it
 * from the text stored under "user_" plus the id. saveUser writes the current object back under
 * the key built from its own user_id. Both sides build the key the same way, so a user saved with
 * user_id 42 is found by loadLoginUser(42) under "user_42".
 */
package com.galriza.doctor.data.model;

import android.text.TextUtils;

import com.galriza.doctor.DoctorApplication;
import com.gartenix.lib.util.ValueStorage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	/**
	 * 用户的id
	 */
	public int user_id = -1;
	/**用户的地址*/
	public String address;
    public int age;
    /**用户地址的id号*/
    public int area_id;
    /**用户的头像*/
    public String avatar;
    public String city;
    /**
     * Read from and written to the JSON key city_name; districtName, provinceName and unitAddress
     * likewise use district_name, province_name and unit_address.
     */
    public String cityName;
    public int created;
    public int deleted;
    public String departments;
    /**坐标*/
    public String latitude;
    public String longitude;
    /**
     * Stored in JSON under the key qrcode_path.
     */
    public String erweima;
    public String district;
    public String districtName;
    public String grade;
    public String push_notification_num;
    public int gender;
    public int hospital_id;
    /**个人Id*/
    public int id;
    public String introduce;
    public int isadmin;
    public int license;
    /**电话号码*/
    public String mobile;
    /***密码*/
    public String password;
    public int patient_nums;
    public String province;
    public String provinceName;
    public int rank;
    /**真实姓名*/
    public String realname;
    public int department_id;
    /**银行卡相关信息*/
    public String bank_card_address;
    public String bank_card_no;
    public String bank_card_host;
    public int ssoid;
    public int unit;
	public String unit_name;
	public String title;
	public String speciality;
	public String unitAddress;
	private static final Object deviceAddress = null;
	
	/**
	 * Set to a list, possibly empty, only when loadLoginUser finds stored JSON; otherwise it stays
	 * null, which saveUser accepts.
	 */
	public List<Tag> tags;



	public static void loadLoginUser(int userId) {
		// Installs the new object before reading storage. Every field missing from the stored JSON
		// keeps its Java default (0, null, or -1 for user_id), and nothing from the previous user
		// remains.
		DoctorApplication.doctor.setUserInfo(new UserInfo());
		String userStr = ValueStorage.getString("user_" + userId);
		// TextUtils.isEmpty is true for null as well as an empty string, so a user never saved
		// gets only the given id and all other fields at defaults.
		if (TextUtils.isEmpty(userStr)) {
			DoctorApplication.doctor.getUserInfo().user_id = userId;
		} else {
			try {
				// Only this constructor can throw here. If the stored text is not valid JSON, the
				// catch prints the trace and the fresh object keeps user_id -1 rather than userId.
				JSONObject _user = new JSONObject(userStr);
				// user_id comes from the stored JSON, not from the argument. optInt yields 0 and
				// optString an empty string when a key is absent, so missing keys load as those
				// values.
				DoctorApplication.doctor.getUserInfo().user_id = _user.optInt("user_id");
				DoctorApplication.doctor.getUserInfo().address = _user.optString("address");
				DoctorApplication.doctor.getUserInfo().age = _user.optInt("age");
				DoctorApplication.doctor.getUserInfo().area_id = _user.optInt("area_id");
				DoctorApplication.doctor.getUserInfo().avatar = _user.optString("avatar");
				DoctorApplication.doctor.getUserInfo().city = _user.optString("city");
				DoctorApplication.doctor.getUserInfo().created = _user.optInt("created");
				DoctorApplication.doctor.getUserInfo().deleted = _user.optInt("deleted");
				DoctorApplication.doctor.getUserInfo().department_id = _user.optInt("department_id");
				DoctorApplication.doctor.getUserInfo().latitude = _user.optString("latitude");
				DoctorApplication.doctor.getUserInfo().longitude = _user.optString("longitude");
				DoctorApplication.doctor.getUserInfo().erweima = _user.optString("qrcode_path");
				DoctorApplication.doctor.getUserInfo().departments = _user.optString("departments");
				DoctorApplication.doctor.getUserInfo().district = _user.optString("district");
				DoctorApplication.doctor.getUserInfo().grade = _user.optString("grade");
				DoctorApplication.doctor.getUserInfo().push_notification_num = _user.optString("push_notification_num");
				DoctorApplication.doctor.getUserInfo().gender = _user.optInt("gender");
				DoctorApplication.doctor.getUserInfo().hospital_id = _user.optInt("hospital_id");
				DoctorApplication.doctor.getUserInfo().id = _user.optInt("id");
				DoctorApplication.doctor.getUserInfo().introduce = _user.optString("introduce");
				DoctorApplication.doctor.getUserInfo().isadmin = _user.optInt("isadmin");
				DoctorApplication.doctor.getUserInfo().mobile = _user.optString("mobile");
				DoctorApplication.doctor.getUserInfo().patient_nums = _user.optInt("patient_nums");
				DoctorApplication.doctor.getUserInfo().province = _user.optString("province");
				DoctorApplication.doctor.getUserInfo().rank = _user.optInt("rank");
				DoctorApplication.doctor.getUserInfo().realname = _user.optString("realname");
				DoctorApplication.doctor.getUserInfo().bank_card_address = _user.optString("bank_card_address");
				DoctorApplication.doctor.getUserInfo().bank_card_no = _user.optString("bank_card_no");
				DoctorApplication.doctor.getUserInfo().bank_card_host = _user.optString("bank_card_host");
				DoctorApplication.doctor.getUserInfo().ssoid = _user.optInt("ssoid");
				DoctorApplication.doctor.getUserInfo().unit = _user.optInt("unit");
				DoctorApplication.doctor.getUserInfo().unit_name = _user.optString("unit_name");
				DoctorApplication.doctor.getUserInfo().cityName = _user.optString("city_name");
				DoctorApplication.doctor.getUserInfo().unitAddress = _user.optString("unit_address");
				DoctorApplication.doctor.getUserInfo().districtName = _user.optString("district_name");
				DoctorApplication.doctor.getUserInfo().provinceName = _user.optString("province_name");
				DoctorApplication.doctor.getUserInfo().speciality = _user.optString("speciality");
				// optJSONArray returns null when impression_tag is absent or not an array;
				// substituting an empty array keeps parseTags from receiving null and leaves tags
				// as an empty list.
				DoctorApplication.doctor.getUserInfo().tags = parseTags(_user.optJSONArray("impression_tag") == null ? new JSONArray() : _user.optJSONArray("impression_tag"));
				
				// license is overwritten only when its string form is non-empty, so an absent key
				// leaves the default 0. A value such as "3" loads as 3 through optInt's number
				// conversion.
				if (!TextUtils.isEmpty(_user.optString("license"))) {
					DoctorApplication.doctor.getUserInfo().license = _user.optInt("license");
				}					
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static void saveUser(){
		// With no current UserInfo, nothing is written and the stored copy stays as it was.
		if (DoctorApplication.doctor.getUserInfo() != null) {
			// JSONObject.put with a null value removes the key instead of storing null. A null
			// String field is therefore absent from the saved text and comes back as an empty
			// string from optString on the next load.
			JSONObject _user = new JSONObject();
			try {
				_user.put("user_id", DoctorApplication.doctor.getUserInfo().user_id);
				_user.put("address", DoctorApplication.doctor.getUserInfo().address);
				_user.put("age", DoctorApplication.doctor.getUserInfo().age);
				_user.put("area_id", DoctorApplication.doctor.getUserInfo().area_id);
				_user.put("avatar", DoctorApplication.doctor.getUserInfo().avatar);
				_user.put("city", DoctorApplication.doctor.getUserInfo().city);
				_user.put("created", DoctorApplication.doctor.getUserInfo().created);
				_user.put("deleted", DoctorApplication.doctor.getUserInfo().deleted);
				_user.put("department_id", DoctorApplication.doctor.getUserInfo().department_id);
				_user.put("district", DoctorApplication.doctor.getUserInfo().district);
				_user.put("gender", DoctorApplication.doctor.getUserInfo().gender);
				_user.put("hospital_id", DoctorApplication.doctor.getUserInfo().hospital_id);
				_user.put("id", DoctorApplication.doctor.getUserInfo().id);
				_user.put("longitude", DoctorApplication.doctor.getUserInfo().longitude);
				_user.put("latitude", DoctorApplication.doctor.getUserInfo().latitude);
				_user.put("introduce", DoctorApplication.doctor.getUserInfo().introduce);
				_user.put("qrcode_path", DoctorApplication.doctor.getUserInfo().erweima);
				_user.put("isadmin", DoctorApplication.doctor.getUserInfo().isadmin);
				_user.put("push_notification_num", DoctorApplication.doctor.getUserInfo().push_notification_num);
				_user.put("license", DoctorApplication.doctor.getUserInfo().license);
				_user.put("mobile", DoctorApplication.doctor.getUserInfo().mobile);
				_user.put("password", DoctorApplication.doctor.getUserInfo().password);
				_user.put("patient_nums", DoctorApplication.doctor.getUserInfo().patient_nums);
				_user.put("province", DoctorApplication.doctor.getUserInfo().province);
				_user.put("rank", DoctorApplication.doctor.getUserInfo().rank);
				_user.put("realname", DoctorApplication.doctor.getUserInfo().realname);
				_user.put("bank_card_address", DoctorApplication.doctor.getUserInfo().bank_card_address);
				_user.put("bank_card_no", DoctorApplication.doctor.getUserInfo().bank_card_no);
				_user.put("bank_card_host", DoctorApplication.doctor.getUserInfo().bank_card_host);
				_user.put("ssoid", DoctorApplication.doctor.getUserInfo().ssoid);
				_user.put("departments", DoctorApplication.doctor.getUserInfo().departments);
				_user.put("unit", DoctorApplication.doctor.getUserInfo().unit);
				_user.put("unit_name", DoctorApplication.doctor.getUserInfo().unit_name);
				_user.put("grade", DoctorApplication.doctor.getUserInfo().grade);
				_user.put("departments", DoctorApplication.doctor.getUserInfo().departments);
				_user.put("city_name", DoctorApplication.doctor.getUserInfo().cityName);
				_user.put("district_name", DoctorApplication.doctor.getUserInfo().districtName);
				_user.put("province_name", DoctorApplication.doctor.getUserInfo().provinceName);
				_user.put("unit_address", DoctorApplication.doctor.getUserInfo().unitAddress);
				_user.put("speciality", DoctorApplication.doctor.getUserInfo().speciality);
				// Each Tag is written with the keys id, mark and title that parseTags reads back,
				// so tags survive a save and load.
				JSONArray tags = new JSONArray();
				if (DoctorApplication.doctor.getUserInfo().tags != null) {
					for (Tag tag : DoctorApplication.doctor.getUserInfo().tags) {
						tags.put(new JSONObject().put("id", tag.get_id()).put("mark", tag.getMark()).put("title", tag.getTitle()));
					}
				}
				_user.put("impression_tag", tags);
				
				// Written last, so a JSONException from any earlier put skips the write and leaves
				// the previous stored copy in place.
				ValueStorage.put("user_" + DoctorApplication.doctor.getUserInfo().user_id, _user.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 解析标签
	 */
	private static List<Tag> parseTags(JSONArray array) {
		// Each element must be an object holding id, mark and title; getJSONObject or getString
		// throws when one is missing, and only that element is skipped. For example, three
		// elements where the second lacks mark give a two-item list.
		List<Tag> list = new ArrayList<Tag>();
		Tag tag;
		int len = array.length();
		for (int i = 0; i < len; i++) {
			try {
				JSONObject jsonObject = array.getJSONObject(i);
				tag = new Tag();
				tag.set_id(jsonObject.getString("id"));
				tag.setMark(jsonObject.getString("mark"));
				tag.setTitle(jsonObject.getString("title"));
				list.add(tag);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	

}
