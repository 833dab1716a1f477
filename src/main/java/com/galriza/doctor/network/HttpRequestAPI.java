/*
 * Wraps server endpoints as static methods that send asynchronous form POSTs and pass the reply to
 * a handler supplied by the caller. Almost every request method follows the same path. It takes
 * the shared client from HttpManager, builds base parameters from the stored context, adds its own
 * fields, appends a path constant or a literal path to HttpManager.eYishengHtmlApi, and posts. The
 * only shared state is the static context, so initHttpRequestApi has to run before any request.
 * Replies are never read here; success, failure and parsing are all left to the handler.
 */
package com.galriza.doctor.network;

import android.content.Context;

import com.gartenix.lib.http.AsyncHttpClient;
import com.gartenix.lib.http.AsyncHttpResponseHandler;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.http.RequestParams;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Holds no instance state: every member is static, so callers use the class name, and all requests
 * made through it share the same stored context.
 */
public class HttpRequestAPI {

	/**
	 * Set by initHttpRequestApi and read by every createBaseRequestParams call below. It stays
	 * null until that method runs, so a request made earlier passes null to HttpManager.
	 */
	private static Context mContext;

	/**
	 * Stores the context for all later requests, and calling it again replaces the stored one.
	 * Because the field is static, whatever context is passed here stays referenced for as long as
	 * the class is loaded.
	 */
	public static void initHttpRequestApi(Context context) {
		mContext = context;
	}

	/**
	 * 获取用户的base信息
	 * 
	 * @param handler
	 */
	public static void getUserInfo(AsyncHttpResponseHandler<?> handler,
			String auth) {
		// Here the handler comes first and auth second, while most methods take the handler last,
		// so check argument order at call sites. Only auth is added on top of the base parameters.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("auth", auth);
		String url = HttpManager.eYishengHtmlApi + HttpManager.MY_USERINFO;
		client.post(url, params, handler);
	}

	public static void getUserPhoto(String userid, String auth,
			AsyncHttpResponseHandler<?> handler) {
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		// The given user id goes out under the key uid next to auth, so this call names the user
		// explicitly instead of relying on the token alone.
		params.put("uid", userid);
		params.put("auth", auth);
		String url = HttpManager.eYishengHtmlApi + HttpManager.getUserAvatar;
		client.post(url, params, handler);
	}

	/*
	 * 语音问诊
	 */
	public static void voicePath(String voicePath, String auth,
			AsyncHttpResponseHandler<?> handler) {
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("auth", auth);
		// If no file exists at voicePath, the exception is printed and swallowed, and the request
		// is still posted with no audio field. The handler then gets whatever the server returns
		// for a request without an upload.
		try {
			// The File overload of put is the one declared to throw FileNotFoundException, which
			// is why only this put sits inside the try.
			params.put("audio", new File(voicePath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		String url = HttpManager.eYishengHtmlApi + HttpManager.uploadAudio;
		client.post(url, params, handler);
	}

	/*
	 * 广告下载API
	 */
	public static void getAdvertisment(String auth, String app,
			AsyncHttpResponseHandler<?> handler) {
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("auth", auth);
		// The caller's app value is forwarded unchanged under the key app, next to auth.
		params.put("app", app);
		String url = HttpManager.eYishengHtmlApi + HttpManager.advertisment;
		client.post(url, params, handler);
	}

	/*
	 * 语音问诊
	 */
	public static void getAskInfo(String auth, String user_list,
			AsyncHttpResponseHandler<?> handler) {
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("auth", auth);
		// user_list is a single string, so a caller with several users must join them before this
		// call, in the format the server expects.
		params.put("user_list", user_list);
		String url = HttpManager.eYishengHtmlApi + HttpManager.getUserAskInfo;
		client.post(url, params, handler);
	}

	/*
	 * 获取语音问诊信息(所有的)
	 */
	public static void getAskList(String uid, String page,
			AsyncHttpResponseHandler<?> handle) {
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("user_id", uid);
		// auth is sent as an empty string whatever the caller has, so only user_id and page
		// distinguish one request from another.
		params.put("auth", "");
		params.put("page", page);
		// This endpoint is a literal path rather than an HttpManager constant, so changing path
		// constants in HttpManager does not affect it.
		String url = HttpManager.eYishengHtmlApi
				+ "/index.php/api/interrogation_list";
		client.post(url, params, handle);
	}

	/**
	 * 获取医生的用户号
	 * 
	 * @param auth
	 * @param time
	 * @param handler
	 */
	public static void getDoctorAcount(String auth, String time,
			AsyncHttpResponseHandler<?> handler) {
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("auth", auth);
		// time is forwarded exactly as the caller formats it; no clock is read and no formatting
		// happens here.
		params.put("time", time);
		String url = HttpManager.eYishengHtmlApi + HttpManager.getdoctoracount;
		client.post(url, params, handler);
	}

	/**
	 * 上传推送用的参数
	 * 
	 * @param uid
	 * @param channel_id
	 * @param responseHandler
	 */
	public static void uploadPushParams(String uid, String channel_id,
			String is_jpush, AsyncHttpResponseHandler<?> responseHandler) {
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("uid", uid);
		params.put("channel_id", channel_id);
		params.put("is_jpush", is_jpush);
		// system is a fixed constant, so every registration sent by this method carries the same
		// value whatever the arguments are.
		params.put("system", "zhongyibangyisheng");
		String url = HttpManager.eYishengHtmlApi + HttpManager.pushParams;
		client.post(url, params, responseHandler);
	}

	/*
	 * 获取过期的病人
	 */
	public static void getExpiredPatient(String auth, String page_index,
			String page_size, String time,
			AsyncHttpResponseHandler<?> handler) {
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("auth", auth);
		// The Java names differ from the keys on the wire: page_index becomes pageNo, page_size
		// becomes pageSize and time becomes expiredTime. Keep these keys as they are when editing.
		params.put("pageNo", page_index);
		params.put("pageSize", page_size);
		params.put("expiredTime", time);
		String url = HttpManager.eYishengHtmlApi
				+ HttpManager.getExpired_patient;
		client.post(url, params, handler);
	}

	public static void updateMsgStatus(String id,
			AsyncHttpResponseHandler<?> handler) {
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		// Only the message id is added. Unlike most calls here, no auth field is put.
		params.put("id", id);
		String url = HttpManager.eYishengHtmlApi + HttpManager.updateMsgStatus;
		client.post(url, params, handler);
	}

	/**
	 * 获取我的病人
	 * 
	 * @param handler
	 */
	public static void getMyPatient(AsyncHttpResponseHandler<?> handler,
			String auth, String page_index, String page_size, String keyword) {
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("auth", auth);
		// This call pages with pageNo and pageSize. queryMsgList uses page with page_size, and
		// getPatientList uses page with pageSize, so the key names differ per endpoint.
		params.put("pageNo", page_index);
		params.put("pageSize", page_size);
		params.put("keyword", keyword);
		String url = HttpManager.eYishengHtmlApi + HttpManager.DOCTOR_MY_PATIENT;
		client.post(url, params, handler);
	}

	/*
	 * 医生及帮手获取消息列表
	 */
	public static void queryMsgList(String auth, String page,
			String page_size, AsyncHttpResponseHandler<?> handler) {
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("auth", auth);
		params.put("page", page);
		// The page size goes out under page_size with an underscore, unlike the camelCase pageSize
		// used by the patient lists.
		params.put("page_size", page_size);
		String url = HttpManager.eYishengHtmlApi + HttpManager.queryMsgList;
		client.post(url, params, handler);
	}

	/**
	 * 获取助手的用户信息
	 * 
	 * @param handler
	 */
	public static void getHelperUserInfo(String uid,
			AsyncHttpResponseHandler<?> handler, String auth) {
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		// Posts to the same HELPER_USERINFO path as getHelperInfo; the only difference between the
		// two is the added uid field.
		params.put("auth", auth);
		params.put("uid", uid);
		String url = HttpManager.eYishengHtmlApi + HttpManager.HELPER_USERINFO;
		client.post(url, params, handler);
	}

	/**
	 * 获取主页数据
	 */
	public static void getHomeData(String auth,
			AsyncHttpResponseHandler<?> handler) {
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		// Only auth is added on top of the base parameters.
		params.put("auth", auth);
		String url = HttpManager.eYishengHtmlApi + HttpManager.DOCTOR_HOME;
		client.post(url, params, handler);
	}

	/**
	 * 获取单位列表
	 * 
	 * @param handler
	 */
	public static void getUnitList(AsyncHttpResponseHandler<?> handler) {
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		// Sends only the base parameters, with no auth and no other field.
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		String url = HttpManager.eYishengHtmlApi + HttpManager.GET_UNIT_LIST;
		client.post(url, params, handler);
	}

	/**
	 * 获取推荐的患者列表
	 * 
	 * @param handler
	 */
	public static void getDoctorRandomList(String auth,
			AsyncHttpResponseHandler<?> handler) {
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		// Uses add rather than put, as bindBankCard, getPatientList and register also do; the
		// difference between the two is defined by RequestParams.
		params.add("auth", auth);
		String url = HttpManager.eYishengHtmlApi + HttpManager.DOCTOR_RANDOM_LIST;
		client.post(url, params, handler);
	}

	/**
	 * 获取助手的base信息
	 * 
	 * @param handler
	 */
	public static void getHelperInfo(AsyncHttpResponseHandler<?> handler,
			String auth) {
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("auth", auth);
		// Same path and fields as getHelperUserInfo, but without uid, and with the handler as the
		// first argument.
		String url = HttpManager.eYishengHtmlApi + HttpManager.HELPER_USERINFO;
		client.post(url, params, handler);
	}

	/**
	 * Twelve positional strings precede the handler, so swapping two of them still compiles. The
	 * order is avatar, unit, title, province, city, district, address, introduce, auth, latitude,
	 * longitude, speciality. Latitude and longitude arrive already formatted as text.
	 */
	public static void updateUserInfo(String avatar, String unit, String title,
			String province, String city, String district, String address,
			String introduce, String auth, String latitude, String longitude,
			String speciality, AsyncHttpResponseHandler<?> handler) {
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("auth", auth);
		params.put("unit", unit);
		params.put("title", title);
		params.put("province", province);
		params.put("city", city);
		params.put("district", district);
		params.put("address", address);
		params.put("introduce", introduce);
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("speciality", speciality);
		// A null or empty avatar path sends avatar as an empty string; otherwise the file at that
		// path is attached. For example, avatar "" gives avatar="". A path to a file that does not
		// exist prints the exception and leaves avatar out of the request entirely.
		if (avatar != null && !avatar.equals("")) {
			try {
				params.put("avatar", new File(avatar));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			params.put("avatar", "");
		}
		String url = HttpManager.eYishengHtmlApi + HttpManager.UPLOAD_USERINFO;
		client.post(url, params, handler);
	}

	/**
	 * 更新助手信息
	 * 
	 * @param avatar
	 * @param unit
	 * @param title
	 * @param introduce
	 * @param handler
	 */
	public static void updateHelperUserInfo(String avatar, String unit,
			String title, String introduce, String auth,
			AsyncHttpResponseHandler<?> handler) {
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("auth", auth);
		params.put("unit", unit);
		params.put("title", title);
		params.put("introduce", introduce);
		// Follows the same avatar rule as updateUserInfo: null or empty sends an empty value, and
		// a missing file drops the field while the rest is still posted.
		if (avatar != null && !avatar.equals("")) {
			try {
				params.put("avatar", new File(avatar));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			params.put("avatar", "");
		}
		String url = HttpManager.eYishengHtmlApi
				+ HttpManager.UPLOAD_HELPER_INFO;
		client.post(url, params, handler);
	}

	/**
	 * 上传推送设备信息
	 * 
	 * @param responseHandler
	 */
	public static void uploadDeviceInfo(String auth, String device,
			AsyncHttpResponseHandler<?> responseHandler) {
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("auth", auth);
		// The device argument goes out under the key written on this line, together with auth, and
		// the path below is a literal.
		params.put("baidu_device", device);
		String url = HttpManager.eYishengHtmlApi
				+ "/index.php/api/UserDeviceInfo";
		client.post(url, params, responseHandler);
	}

	public static void uploadUserHead(InputStream stream, String userid,
			AsyncHttpResponseHandler<?> handler) {
		HttpManager.getHttpClientInstance();
	}

	/**
	 * Posts only the base parameters. No token is passed in or added, so logging out does not name
	 * the session in any field built here.
	 */
	public static void exitLogin(AsyncHttpResponseHandler<?> handler) {
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		String url = HttpManager.eYishengHtmlApi + HttpManager.exitLogin;
		client.post(url, params, handler);
	}

	public static void getToken(String auth, AsyncHttpResponseHandler<?> handler) {
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		// Only auth is added on top of the base parameters before posting to the getToken path.
		params.put("auth", auth);
		String url = HttpManager.eYishengHtmlApi + HttpManager.getToken;
		client.post(url, params, handler);
	}

	/**
	 * Reads the stream line by line using the platform default charset and appends a newline after
	 * each line. Any line ending in the input becomes a single newline, and the result ends with a
	 * newline whenever at least one line was read. For example, input "a\r\nb" returns "a\nb\n",
	 * and an empty stream returns "".
	 */
	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the caller's stream even after a read error, so the stream cannot be read
			// again after this call. An error while closing is printed and ignored.
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	public static void getBankList(JsonHttpResponseHandler mGetBankHandler) {
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		// Sends only the base parameters to a literal path. The handler is typed as
		// JsonHttpResponseHandler, so the reply is handled as JSON.
		String url = HttpManager.eYishengHtmlApi + "/index.php/api/banklist";
		client.post(url, params, mGetBankHandler);

	}

	public static void bindBankCard(String auth, String bank_card_address,
			String bank_card_host, String bank_card_no,
			JsonHttpResponseHandler mBindBankHandler) {
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		// The card fields are forwarded as given in the order address, host, number. No check
		// happens here, so empty or malformed values reach the server unchanged.
		params.add("auth", auth);
		params.add("bank_card_address", bank_card_address);
		params.add("bank_card_host", bank_card_host);
		params.add("bank_card_no", bank_card_no);
		String url = HttpManager.eYishengHtmlApi
				+ "/index.php/apiDoctor/DoctorbindingBankCardNo";
		client.post(url, params, mBindBankHandler);
	}

	public static void getPatientList(String auth, String page,
			String page_size, String keyword,
			JsonHttpResponseHandler mCheckingHandler) {
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		// Mixes key styles: page without a prefix next to pageSize in camelCase.
		params.add("auth", auth);
		params.add("page", page);
		params.add("pageSize", page_size);
		params.add("keyword", keyword);
		String url = HttpManager.eYishengHtmlApi + HttpManager.GET_PATIENT_LIST;
		client.post(url, params, mCheckingHandler);
	}

	/**
	 * 注册
	 * 
	 * @param realname
	 * @param mobile
	 * @param verifyCode
	 * @param password
	 * @param invitation_code
	 * @param recommendMobile
	 * @param registerHandler
	 */
	public static void register(String realname, String mobile,
			String verifyCode, String password, String invitation_code,
			String recommendMobile, JsonHttpResponseHandler registerHandler) {
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		// registerRole is fixed, so this method can only register that one role. invitation_code
		// and recommendMobile are forwarded as the caller passes them.
		params.add("registerRole", "doctor");
		params.add("realname", realname);
		params.add("mobile", mobile);
		params.add("verifyCode", verifyCode);
		params.add("password", password);
		params.add("invitation_code", invitation_code);
		params.add("recommendMobile", recommendMobile);
		String url = HttpManager.eYishengHtmlApi + HttpManager.REGISTER;
		client.post(url, params, registerHandler);
	}

	/**
	 * 医生修改关注状态
	 * 
	 * @param patientId
	 */
	public static void changeCommunicateStatus(String auth, String patientId,
			AsyncHttpResponseHandler<?> handler) {
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("auth", auth);
		// No target state is sent; the request names only the patient along with auth.
		params.put("patientId", patientId);
		String url = HttpManager.eYishengHtmlApi + HttpManager.COMMUNICATE_STATUS;
		client.post(url, params, handler);
	}

	/**
	 * 完善个人信息
	 * 
	 * @param auth
	 * @param unit
	 * @param speciality
	 * @param introduce
	 * @param mHandler
	 */
	public static void completeDoctor(String auth, File avatar, String unit,
			String otherUnit, String province, String city, String district,
			String address, String workProvince, String workCity,
			String workDistrict, String grade, String idCardNo, File idcard,
			String licenseType, String licenseCode, File license,
			String bankCardNo, String bankCardHost, String bankName,
			String bankAddress, String introduce, String speciality,
			JsonHttpResponseHandler mHandler) {
		// Twenty positional strings and three Files make argument order easy to break. The Files
		// are avatar, idcard and license, and every key sent matches its parameter name exactly.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("auth", auth);
		// Each file field has its own try, so a missing avatar does not stop idcard or license
		// from being attached, and the request is posted even if all three fail.
		try {
			params.put("avatar", avatar);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		params.put("unit", unit);
		params.put("otherUnit", otherUnit);
		params.put("province", province);
		params.put("city", city);
		params.put("district", district);
		params.put("address", address);
		params.put("workProvince", workProvince);
		params.put("workCity", workCity);
		params.put("workDistrict", workDistrict);
		params.put("grade", grade);
		params.put("idCardNo", idCardNo);
		try {
			params.put("idcard", idcard);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		params.put("licenseType", licenseType);
		params.put("licenseCode", licenseCode);
		try {
			params.put("license", license);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		params.put("bankCardNo", bankCardNo);
		params.put("bankCardHost", bankCardHost);
		params.put("bankName", bankName);
		params.put("bankAddress", bankAddress);
		params.put("introduce", introduce);
		params.put("speciality", speciality);

		String url = HttpManager.eYishengHtmlApi + HttpManager.Completedoctor;
		client.post(url, params, mHandler);
	}

	/**
	 * 获取医生的信息
	 * 
	 * @param auth
	 * @param mHandler
	 */
	public static void getDoctorInfo(String auth,
			JsonHttpResponseHandler mHandler) {
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("auth", auth);
		String url = HttpManager.eYishengHtmlApi + HttpManager.GetDoctorInfo;
		client.post(url, params, mHandler);
	}

	/**
	 * 清理系统消息
	 * 
	 * @param auth
	 * @param mHandler
	 */
	public static void clearSysMsg(String auth,
			JsonHttpResponseHandler mHandler) {
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("auth", auth);
		String url = HttpManager.eYishengHtmlApi + HttpManager.clearSysMsg;
		client.post(url, params, mHandler);
	}

	public static void getUnitHospital(String auth, String districtId,
			JsonHttpResponseHandler mHandler) {
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("auth", auth);
		// The district id is forwarded under districtId next to auth.
		params.put("districtId", districtId);

		String url = HttpManager.eYishengHtmlApi + HttpManager.getUnitHospital;
		client.post(url, params, mHandler);

	}

	/**
	 * 医生信息完善页面点击信息完善的时候需要调用改接口，判断该医生是否已经存在
	 * 
	 * @param auth
	 * @param otherUnit
	 * @param idCardNo
	 * @param licenseCode
	 * @param mHandler
	 */
	public static void checkComplete(String auth, String otherUnit,
			String idCardNo, String licenseCode,
			JsonHttpResponseHandler mHandler) {
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		// otherUnit, idCardNo and licenseCode use the same keys that completeDoctor sends, so a
		// caller can send them alone before the larger upload in completeDoctor.
		params.put("auth", auth);
		params.put("otherUnit", otherUnit);
		params.put("idCardNo", idCardNo);
		params.put("licenseCode", licenseCode);

		String url = HttpManager.eYishengHtmlApi + HttpManager.checkComplete;

		client.post(url, params, mHandler);
	}

	/**
	 * 获取邀请码
	 * 
	 * @param mHandler
	 */
	public static void getInvitationCode(String uid,
			JsonHttpResponseHandler mHandler) {
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		// Identifies the user only by uid; no auth field is put.
		params.put("uid", uid);
		String url = HttpManager.eYishengHtmlApi + HttpManager.getInvitationCode;
		client.post(url, params, mHandler);
	}

	/**
	 * 修改邀请码的状态
	 * 
	 * @param code
	 * @param mHandler
	 */
	public static void setInvitationCodeStatus(String auth, String code,
			JsonHttpResponseHandler mHandler) {
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("auth", auth);
		params.put("code", code);
		String url = HttpManager.eYishengHtmlApi
				+ HttpManager.setInvitationCodeStatus;
		client.post(url, params, mHandler);
	}

	/**
	 * 获取医生印象的所有标签
	 * 
	 * @param auth
	 * @param mHandler
	 */
	public static void getDoctorImpressionTag(String auth,
			JsonHttpResponseHandler mHandler) {
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("auth", auth);
		String url = HttpManager.eYishengHtmlApi
				+ HttpManager.getDoctorImpressionTag;
		client.post(url, params, mHandler);
	}

	/**
	 * 设置医生印象标签
	 * 
	 * @param auth
	 * @param tags
	 * @param mHandler
	 */
	public static void setDoctorImpressionTag(String auth, String tags,
			JsonHttpResponseHandler mHandler) {
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("auth", auth);
		// tags is one string, so several tags must already be joined by the caller in the format
		// the server expects.
		params.put("tags", tags);
		String url = HttpManager.eYishengHtmlApi
				+ HttpManager.setDoctorImpressionTag;
		client.post(url, params, mHandler);
	}

	/**
	 * 获取医生医生点诊断的时候，在listview显示医生输入的内容
	 * 
	 * @param auth
	 * @param reason_type
	 * @param reason_id
	 * @param mHandler
	 */
	public static void getEditHuizhenInfo(String auth, String reason_type,
			String reason_id, JsonHttpResponseHandler mHandler) {
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("auth", auth);
		params.put("reason_type", reason_type);
		params.put("reason_id", reason_id);
		// device is fixed to android on this call and on the consultation calls that follow, so
		// those endpoints receive it regardless of the arguments.
		params.put("device", "android");
		String url = HttpManager.eYishengHtmlApi + HttpManager.getEditHuizhenInfo;
		client.post(url, params, mHandler);
	}

	/**
	 * 提交会诊单
	 * 
	 * @param reason_type
	 * @param reason_id
	 * @param patient_user_id
	 * @param summary
	 * @param target
	 * @param doctor_question
	 * @param auth
	 * @param mHandler
	 */
	public static void commitHuizhendan(String auth, String reason_type,
			String reason_id, String patient_user_id, String department,
			String summary, String target, String doctor_question,
			String audioName, String audioLength, String summar_img,
			String summary_img_title, String task_type,
			JsonHttpResponseHandler mHandler) {
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("auth", auth);
		params.put("reason_type", reason_type);
		params.put("reason_id", reason_id);
		params.put("patient_user_id", patient_user_id);
		params.put("department", department);
		params.put("summary", summary);
		params.put("target", target);
		params.put("doctor_question", doctor_question);
		// Audio is referenced only by its name and length as strings; no audio file is attached in
		// this call.
		params.put("audioName", audioName);
		params.put("audioLength", audioLength);
		// The argument summar_img is sent under the key summary_img, so the parameter spelling and
		// the wire key differ. Search by the key when tracing this field.
		params.put("summary_img", summar_img);
		params.put("summary_img_title", summary_img_title);
		params.put("task_type", task_type);
		params.put("device", "android");
		String url = HttpManager.eYishengHtmlApi + HttpManager.commitHuizhendan;
		client.post(url, params, mHandler);
	}

	/**
	 * 开启红包
	 * 
	 * @param record_id
	 * @param dry_run
	 * @param mHandler
	 */
	public static void openRedPack(String auth, String record_id,
			String dry_run, JsonHttpResponseHandler mHandler) {
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("auth", auth);
		params.put("record_id", record_id);
		// dry_run is forwarded as the caller's string, with no boolean conversion here.
		params.put("dry_run", dry_run);
		String url = HttpManager.eYishengHtmlApi + HttpManager.openRedPack;
		client.post(url, params, mHandler);
	}


	/**
	 * 会诊列表
	 * 
	 * @param patient_user_id
	 * @param status
	 * @param pageSize
	 * @param pageNo
	 * @param mHandler
	 */
	public static void getConsultationList(String auth, String patient_user_id,
			String doctor_user_id, String specialist_user_id, String status,
			String pageSize, String pageNo,
			JsonHttpResponseHandler mHandler) {
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("auth", auth);
		// The patient, doctor and specialist ids are all sent on every call, each passed through
		// exactly as given, together with status and paging.
		params.put("patient_user_id", patient_user_id);
		params.put("doctor_user_id", doctor_user_id);
		params.put("specialist_user_id", specialist_user_id);
		params.put("status", status);
		params.put("pageSize", pageSize);
		params.put("pageNo", pageNo);
		params.put("device", "android");
		String url = HttpManager.eYishengHtmlApi + HttpManager.getConsulationList;
		client.post(url, params, mHandler);
	}

	/**
	 * 根据ID获取数据
	 * 
	 * @param auth
	 * @param id
	 * @param mHandler
	 */
	public static void getConsultationDetail(String auth, String id,
			JsonHttpResponseHandler mHandler) {
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("auth", auth);
		// The record is chosen only by the id key, with auth and device alongside.
		params.put("id", id);
		params.put("device", "android");
		String url = HttpManager.eYishengHtmlApi
				+ HttpManager.getConsulationDetail;
		client.post(url, params, mHandler);
	}

	/**
	 * 上传会诊图片
	 * 
	 * @param auth
	 * @param filePath
	 * @param mHandler
	 */
	public static void uploadConsultationImage(String auth, File filePath,
			JsonHttpResponseHandler mHandler) {
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("auth", auth);
		try {
			// The image goes under the key consultation. If the file is missing, the exception is
			// printed and the request still goes out with only auth, device and the base
			// parameters.
			params.put("consultation", filePath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		params.put("device", "android");
		String url = HttpManager.eYishengHtmlApi + HttpManager.uploadImage;
		client.post(url, params, mHandler);
	}

	/**
	 * 医生填写了会诊单后调用改接口传递医生意见
	 * 
	 * @param auth
	 * @param id
	 * @param mHandler
	 */
	public static void consultationRead(String auth, String id,
			String doctor_explain, String audioName, String audioLength,
			JsonHttpResponseHandler mHandler) {
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("auth", auth);
		params.put("id", id);
		// As in commitHuizhendan, the doctor's audio is sent as a name and a length string rather
		// than as an attached file.
		params.put("doctor_explain", doctor_explain);
		params.put("audioName", audioName);
		params.put("audioLength", audioLength);
		params.put("device", "android");
		String url = HttpManager.eYishengHtmlApi + HttpManager.consultationRead;
		client.post(url, params, mHandler);
	}

	/**
	 * ncd随访
	 * 
	 * @param auth
	 * @param patientUid
	 * @param doctorUid
	 * @param ncdId
	 * @param mHandler
	 */
	public static void updatencdtask(String auth, String patientUid,
			String doctorUid, String ncdId, JsonHttpResponseHandler mHandler) {
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("auth", auth);
		// The camelCase arguments go out under snake_case keys: patient_uid, doctor_uid and
		// ncd_id.
		params.put("patient_uid", patientUid);
		params.put("doctor_uid", doctorUid);
		params.put("ncd_id", ncdId);
		params.put("device", "android");
		String url = HttpManager.eYishengHtmlApi + HttpManager.updatencdtask;
		client.post(url, params, mHandler);
	}
	
	/**
	 * 获取会诊室列表
	 * @param auth
	 * @param pageNo
	 * @param pageSize
	 * @param status
	 * @param mHandler
	 */
	public static void consultationRoomList(String auth, String pageNo, String pageSize,
			String status,JsonHttpResponseHandler mHandler){
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("auth", auth);
		params.put("pageNo", pageNo);
		params.put("pageSize", pageSize);
		// status is forwarded unchanged and sits next to the pageNo and pageSize paging keys.
		params.put("status", status);
		params.put("device", "android");
		String url = HttpManager.eYishengHtmlApi + HttpManager.consultation_room;
		client.post(url, params, mHandler);
	}
	
	public static void uploadLog(String auth,AsyncHttpResponseHandler<?> handler){
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		// Only auth is added on top of the base parameters before posting to the uploadLog path.
		params.put("auth", auth);
		String url = HttpManager.eYishengHtmlApi + HttpManager.uploadLog;
		client.post(url, params, handler);
	}
	
	public static void getSymptom2(String auth,String  showParentSymptom,AsyncHttpResponseHandler<?> handler){
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("auth", auth);
		// showParentSymptom is sent under the key id rather than under its own name.
		params.put("id", showParentSymptom);
		String url = HttpManager.eYishengHtmlApi + HttpManager.getSymptom2;
		client.post(url, params, handler);
	}
	
	/**
	 * 在线与否请求
	 * @param auth
	 * @param status
	 * @param handler
	 */
	public static void setUserOnlineOrOffline(String auth,String uid,String status,AsyncHttpResponseHandler<?> handler){
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("auth", auth);
		params.put("uid", uid);
		// status is forwarded as the caller's string, and this method does not limit it to any
		// particular values.
		params.put("status", status);
		String url = HttpManager.eYishengHtmlApi + HttpManager.setUserOnlineOrOffline;
		client.post(url, params, handler);
	}
	
	/**
	 * 查询是否在线
	 * @param auth
	 * @param uid
	 */
	public static void getUserOnlineOrOffline(String auth,String uid,AsyncHttpResponseHandler<?> handler){
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("auth", auth);
		// Asks about the user named by uid, with auth. The answer reaches the caller only through
		// the handler, since the method returns nothing.
		params.put("uid", uid);
		String url = HttpManager.eYishengHtmlApi + HttpManager.getUserOnlineOrOffline;
		client.post(url, params, handler);
	}
}
