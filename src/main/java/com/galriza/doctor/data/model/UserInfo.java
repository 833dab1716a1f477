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
    public String cityName;
    public int created;
    public int deleted;
    public String departments;
    /**坐标*/
    public String latitude;
    public String longitude;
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
	
	public List<Tag> tags;



	public static void loadloginUser(int userId) {
		DoctorApplication.doctor.setUserInfo(new UserInfo());
		String userStr = ValueStorage.getString("user_" + userId);
		if (TextUtils.isEmpty(userStr)) {
			DoctorApplication.doctor.getUserInfo().user_id = userId;
		} else {
			try {
				JSONObject _user = new JSONObject(userStr);
				DoctorApplication.doctor.getUserInfo().user_id = _user.getInt("user_id");
				DoctorApplication.doctor.getUserInfo().address = _user.getString("address");
				DoctorApplication.doctor.getUserInfo().age = _user.getInt("age");
				DoctorApplication.doctor.getUserInfo().area_id = _user.getInt("area_id");
				DoctorApplication.doctor.getUserInfo().avatar = _user.getString("avatar");
				DoctorApplication.doctor.getUserInfo().city = _user.getString("city");
				DoctorApplication.doctor.getUserInfo().created = _user.getInt("created");
				DoctorApplication.doctor.getUserInfo().deleted = _user.getInt("deleted");
				DoctorApplication.doctor.getUserInfo().department_id = _user.getInt("department_id");
				DoctorApplication.doctor.getUserInfo().latitude = _user.getString("latitude");
				DoctorApplication.doctor.getUserInfo().longitude = _user.getString("longitude");
				DoctorApplication.doctor.getUserInfo().erweima = _user.getString("qrcode_path");
				DoctorApplication.doctor.getUserInfo().departments = _user.getString("departments");
				DoctorApplication.doctor.getUserInfo().district = _user.getString("district");
				DoctorApplication.doctor.getUserInfo().grade = _user.getString("grade");
				DoctorApplication.doctor.getUserInfo().push_notification_num = _user.getString("push_notification_num");
				DoctorApplication.doctor.getUserInfo().gender = _user.getInt("gender");
				DoctorApplication.doctor.getUserInfo().hospital_id = _user.getInt("hospital_id");
				DoctorApplication.doctor.getUserInfo().id = _user.getInt("id");
				DoctorApplication.doctor.getUserInfo().introduce = _user.getString("introduce");
				DoctorApplication.doctor.getUserInfo().isadmin = _user.getInt("isadmin");
				DoctorApplication.doctor.getUserInfo().mobile = _user.getString("mobile");
				DoctorApplication.doctor.getUserInfo().patient_nums = _user.getInt("patient_nums");
				DoctorApplication.doctor.getUserInfo().province = _user.getString("province");
				DoctorApplication.doctor.getUserInfo().rank = _user.getInt("rank");
				DoctorApplication.doctor.getUserInfo().realname = _user.getString("realname");
				DoctorApplication.doctor.getUserInfo().bank_card_address = _user.getString("bank_card_address");
				DoctorApplication.doctor.getUserInfo().bank_card_no = _user.getString("bank_card_no");
				DoctorApplication.doctor.getUserInfo().bank_card_host = _user.getString("bank_card_host");
				DoctorApplication.doctor.getUserInfo().ssoid = _user.getInt("ssoid");
				DoctorApplication.doctor.getUserInfo().unit = _user.getInt("unit");
				DoctorApplication.doctor.getUserInfo().unit_name = _user.getString("unit_name");
				DoctorApplication.doctor.getUserInfo().cityName = _user.getString("city_name");
				DoctorApplication.doctor.getUserInfo().unitAddress = _user.getString("unit_address");
				DoctorApplication.doctor.getUserInfo().districtName = _user.getString("district_name");
				DoctorApplication.doctor.getUserInfo().provinceName = _user.getString("province_name");
				DoctorApplication.doctor.getUserInfo().speciality = _user.getString("speciality");
				DoctorApplication.doctor.getUserInfo().tags = parseTags(_user.getJSONArray("impression_tag"));
				
				if (!TextUtils.isEmpty(_user.getString("license"))) {
					DoctorApplication.doctor.getUserInfo().license = _user.getInt("license");
				}					
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static void saveUser(){
		if (DoctorApplication.doctor.getUserInfo() != null) {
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
