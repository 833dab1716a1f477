/*
 * Static helpers that each build one HTTP request to an account, verification-code or version
 * endpoint and hand it to the shared client from HttpManager, with the caller's handler receiving
 * the asynchronous result. Every method starts from HttpManager.createBaseRequestParams with the
 * Context stored by initCommonApi, so that call has to come first. Methods that sign put the same
 * values into the request params and into the shared TreeMap HttpManager.sign, then send the
 * result of HttpManager.getSignString as the sign parameter. That map is written in place and
 * never cleared here, so its keys carry over between calls. The remaining methods send plain
 * parameters without a signature.
 */
package com.galriza.doctor.network;

import android.content.Context;
import android.util.Log;

import com.gartenix.lib.http.AsyncHttpClient;
import com.gartenix.lib.http.AsyncHttpResponseHandler;
import com.gartenix.lib.http.RequestParams;
import com.gartenix.lib.util.L;

import java.util.TreeMap;

/**
 * 公用接口
 */
public class CommonAPI {

	/**
	 * Set by initCommonApi and read by every request builder; while it is null,
	 * createBaseRequestParams receives a null Context.
	 */
	private static Context mContext = null;

	/**
	 * Callback pair that takes a response body as a String, with separate entry points for getting
	 * and for refreshing.
	 */
	public interface AccessTokenResponse {
		public void finishGet(String resp);

		public void finishRefresh(String resp);

	}

	/**
	 * 初始化
	 */
	public static void initCommonApi(Context context) {
		// Calling again replaces the stored reference; params built before the call keep whatever
		// the earlier Context produced.
		mContext = context;
	}

	/**
	 * 手机号找回密码,设置新密码
	 */
	public static void setNewPwd(String mobile, String verify,
			String new_password, AsyncHttpResponseHandler<?> responseHandler) {
		// Unsigned POST to the eYisheng base plus eForgetpsw, the endpoint EyishengAPI.findback
		// also posts to; here the verification code and new password travel with the mobile
		// number.
		AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("mobile", mobile);
		params.put("verify", verify);
		params.put("new_password", new_password);
		String url = HttpManager.eYishengApi + HttpManager.eForgetpsw;
		httpClient.post(url, params, responseHandler);
		L.d(url);
	}

	public static void getVerifyCode(String mobile,
			AsyncHttpResponseHandler<?> responseHandler) {
		// Unsigned POST of only the mobile number; the call returns at once and the outcome
		// arrives later in responseHandler.
		AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("mobile", mobile);
		String url = HttpManager.eYishengApi + HttpManager.getVerfiyCode;
		httpClient.post(url, params, responseHandler);
		L.d(url);
	}
	
	public static void getVerifyCodeDoctor(String tpl,String mobile,
			AsyncHttpResponseHandler<?> responseHandler) {
		AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		// The tpl argument is sent under the key smsType, and the request goes to the
		// eYishengHtmlApi base rather than eYishengApi.
		params.put("smsType", tpl);
		params.put("mobile", mobile);
		String url = HttpManager.eYishengHtmlApi + HttpManager.getVerfiyCodeDoctor;
		httpClient.post(url, params, responseHandler);
		L.d(url);
	}

	/**
	 * Issues a GET to the full URL the caller passes, adding only the base params, with no
	 * signature and no endpoint prefix; the URL is logged before sending.
	 */
	public static void regixCallBack(String url,
			AsyncHttpResponseHandler<?> responseHandler) {
		AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		Log.d("CommonAPI", url);
		httpClient.get(url, params, responseHandler);
	}

	/**
	 * 获取手机验证码
	 * 
	 * @param mobile
	 * @param responseHandler
	 */
	public static void getCheckCode(String mobile,
			AsyncHttpResponseHandler<?> responseHandler) {
		AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("mobile", mobile);
		// This is a reference to the shared map, not a copy, so entries written here remain for
		// later signed calls; because TreeMap keeps its keys sorted, the signing input comes out
		// in key order whatever the insertion order.
		TreeMap<String, String> signmap = HttpManager.sign;
		// Concatenating with an empty string turns a null mobile into the text null in the signed
		// map, while params receives the null itself.
		signmap.put("mobile", mobile + "");
		// The signature is taken after every signed key is in the map; a parameter added to the
		// map after this line would not be covered by the sent sign.
		String vsign = HttpManager.getSignString(signmap);
		params.put("sign", vsign);
		L.d(HttpManager.kCommonApi + HttpManager.kGetMobileCheckCode);
		httpClient.post(HttpManager.kCommonApi
				+ HttpManager.kGetMobileCheckCode, params, responseHandler);
	}

	/**
	 * 校验验证码
	 * 
	 * @param checkCode
	 * @param responseHandler
	 */
	public static void checkCheckCode(String checkCode,
			AsyncHttpResponseHandler<?> responseHandler) {
		AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("check_code", checkCode);
		TreeMap<String, String> signmap = HttpManager.sign;
		signmap.put("check_code", checkCode);
		// format=json goes into the signature but is not added to params in this method; the other
		// signed GET requests below follow the same pattern.
		signmap.put("format", "json");
		String vsign = HttpManager.getSignString(signmap);
		params.put("sign", vsign);
		L.d(HttpManager.kCommonApi + HttpManager.kCheckCodeExist);
		httpClient.get(HttpManager.kCommonApi + HttpManager.kCheckCodeExist,
				params, responseHandler);
	}

	public static void register(String mobile, String password,
			String confirm_password, AsyncHttpResponseHandler<?> responseHandler) {
		AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("mobile", mobile);
		params.put("password", password);
		params.put("confirm_password", confirm_password);
		// The type is fixed at 1 and written identically to params and to the signed map, so the
		// signature covers the value actually sent.
		params.put("type", "1");
		TreeMap<String, String> signmap = HttpManager.sign;
		signmap.put("mobile", mobile);
		signmap.put("password", password);
		signmap.put("confirm_password", confirm_password);
		signmap.put("type", "1");
		String vsign = HttpManager.getSignString(signmap);
		params.put("sign", vsign);
		L.d(HttpManager.kPassportApi + HttpManager.kRegister);
		httpClient.post(HttpManager.kPassportApi + HttpManager.kRegister,
				params, responseHandler);
	}

	/**
	 * 获取第三方绑定的手机号列表
	 * 
	 * @param user_id
	 * @param responseHandler
	 */
	public static void getBindList(String user_id,
			AsyncHttpResponseHandler<?> responseHandler) {
		AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("user_id", user_id);
		TreeMap<String, String> signmap = HttpManager.sign;
		signmap.put("user_id", user_id);
		// As in checkCheckCode, the signature covers user_id and format while params carries only
		// user_id.
		signmap.put("format", "json");
		String vsign = HttpManager.getSignString(signmap);
		params.put("sign", vsign);
		String url = HttpManager.kPassportApi + HttpManager.kBindList;
		httpClient.get(url, params, responseHandler);
		L.d(url);
	}

	/**
	 * 检测是否有绑定手机号
	 * 
	 * @param third_user_id
	 * @param source
	 * @param responseHandler
	 */
	public static void haveBoundThird(String third_user_id, String source,
			AsyncHttpResponseHandler<?> responseHandler) {
		AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("third_user_id", third_user_id);
		params.put("source", source);
		// Both identifiers enter params and the signature under the same keys, and format is
		// signed as for the other GET requests.
		TreeMap<String, String> signmap = HttpManager.sign;
		signmap.put("third_user_id", third_user_id);
		signmap.put("source", source);
		signmap.put("format", "json");
		String vsign = HttpManager.getSignString(signmap);
		params.put("sign", vsign);
		String url = HttpManager.kPassportApi + HttpManager.kHaveBoundThird;
		httpClient.get(url, params, responseHandler);
		L.d(url);
	}

	/**
	 * 绑定第三方帐号
	 * 
	 * @param third_user_id
	 * @param source
	 * @param user_id
	 * @param nick_name
	 * @param responseHandler
	 */
	public static void bindThird(String third_user_id, String source,
			String user_id, String nick_name,
			AsyncHttpResponseHandler<?> responseHandler) {
		AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("third_user_id", third_user_id);
		params.put("source", source);
		params.put("user_id", user_id);
		params.put("nick_name", nick_name);
		// All four fields are signed, nick_name included; a null value is accepted by TreeMap as a
		// map value.
		TreeMap<String, String> signmap = HttpManager.sign;
		signmap.put("third_user_id", third_user_id);
		signmap.put("source", source);
		signmap.put("user_id", user_id);
		signmap.put("nick_name", nick_name);
		String vsign = HttpManager.getSignString(signmap);
		params.put("sign", vsign);
		String url = HttpManager.kPassportApi + HttpManager.kBindThird;
		httpClient.post(url, params, responseHandler);
		L.d(url);
	}

	/**
	 * 取消绑定第三方帐号
	 * 
	 * @param source
	 * @param user_id
	 * @param responseHandler
	 */
	public static void removeBindThird(String source, String user_id,
			AsyncHttpResponseHandler<?> responseHandler) {
		AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("source", source);
		params.put("user_id", user_id);
		// This POST signs only its two fields, without the format entry the GET lookups add.
		TreeMap<String, String> signmap = HttpManager.sign;
		signmap.put("source", source);
		signmap.put("user_id", user_id);
		String vsign = HttpManager.getSignString(signmap);
		params.put("sign", vsign);
		String url = HttpManager.kPassportApi + HttpManager.kRemoveBindThird;
		httpClient.post(url, params, responseHandler);
		L.d(url);
	}

	/**
	 * 找回密码
	 * 
	 * @param login_name
	 * @param password
	 * @param conform_password
	 * @param type
	 * @param responseHandler
	 */
	public static void findBackPwd(String login_name, String password,
			String conform_password, String type,
			AsyncHttpResponseHandler<?> responseHandler) {
		AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("login_name", login_name);
		params.put("password", password);
		// The key is spelled conform_password, as in resetPwd and addPhoneNum, while register uses
		// confirm_password; changing a spelling changes both the key the server receives and the
		// signed input.
		params.put("conform_password", conform_password);
		params.put("type", type);
		TreeMap<String, String> signmap = HttpManager.sign;
		signmap.put("login_name", login_name);
		signmap.put("password", password);
		signmap.put("conform_password", conform_password);
		signmap.put("type", type);
		String vsign = HttpManager.getSignString(signmap);
		params.put("sign", vsign);
		String url = HttpManager.kPassportApi + HttpManager.kFindBackPassword;
		httpClient.post(url, params, responseHandler);
		L.d(url);
	}

	/**
	 * 更新密码
	 * 
	 * @param user_id
	 * @param password
	 * @param conform_password
	 * @param old_password
	 * @param responseHandler
	 */
	public static void resetPwd(String user_id, String password,
			String conform_password, String old_password,
			AsyncHttpResponseHandler<?> responseHandler) {
		AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("user_id", user_id);
		params.put("password", password);
		params.put("conform_password", conform_password);
		params.put("old_password", old_password);
		// old_password is signed as well, so every value this request adds is covered by the sign.
		TreeMap<String, String> signmap = HttpManager.sign;
		signmap.put("user_id", user_id);
		signmap.put("password", password);
		signmap.put("conform_password", conform_password);
		signmap.put("old_password", old_password);
		String vsign = HttpManager.getSignString(signmap);
		params.put("sign", vsign);
		String url = HttpManager.kPassportApi + HttpManager.kModifyPassword;
		httpClient.post(url, params, responseHandler);
		L.d(url);
	}

	/**
	 * 更新手机
	 * 
	 * @param user_id
	 * @param mobile
	 * @param responseHandler
	 */
	public static void modifyCellphone(String user_id, String mobile,
			AsyncHttpResponseHandler<?> responseHandler) {
		AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("user_id", user_id);
		params.put("mobile", mobile);
		// Signed POST of the user id and the new number to kModifyCellPhone under the passport
		// base.
		TreeMap<String, String> signmap = HttpManager.sign;
		signmap.put("user_id", user_id);
		signmap.put("mobile", mobile);
		String vsign = HttpManager.getSignString(signmap);
		params.put("sign", vsign);
		String url = HttpManager.kPassportApi + HttpManager.kModifyCellPhone;
		httpClient.post(url, params, responseHandler);
		L.d(url);
	}

	/**
	 * 版本升级
	 * 
	 * @param user_id
	 * @param version_code
	 * @param responseHandler
	 */
	public static void updateVersion(String user_id, String version_code,
			AsyncHttpResponseHandler<?> responseHandler) {
		AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		// HttpManager.updateversion is used as a complete URL with no base prefix, and the GET
		// carries only the base params without a signature.
		String url = HttpManager.updateversion;
		httpClient.get(url, params, responseHandler);
		L.d(url);
	}

	/**
	 * Signed GET of login_name to kCheckUserExist under the passport base, with format=json in the
	 * signature.
	 */
	public static void userExist(String login_name,
			AsyncHttpResponseHandler<?> responseHandler) {
		AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("login_name", login_name);
		TreeMap<String, String> signmap = HttpManager.sign;
		signmap.put("login_name", login_name);
		signmap.put("format", "json");
		String vsign = HttpManager.getSignString(signmap);
		params.put("sign", vsign);
		String url = HttpManager.kPassportApi + HttpManager.kCheckUserExist;
		httpClient.get(url, params, responseHandler);
		L.d(url);
	}

	/**
	 * 第三方帐号首次检测(设置手机)
	 * 
	 * @param user_id
	 * @param mobile
	 * @param password
	 * @param conform_password
	 * @param responseHandler
	 */
	public static void addPhoneNum(String user_id, String mobile,
			String password, String conform_password,
			AsyncHttpResponseHandler<?> responseHandler) {
		AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("user_id", user_id);
		params.put("mobile", mobile);
		params.put("password", password);
		params.put("conform_password", conform_password);
		// The four values are inserted in the same order as params, though the TreeMap sorts them
		// by key before signing.
		TreeMap<String, String> signmap = HttpManager.sign;
		signmap.put("user_id", user_id);
		signmap.put("mobile", mobile);
		signmap.put("password", password);
		signmap.put("conform_password", conform_password);
		String vsign = HttpManager.getSignString(signmap);
		params.put("sign", vsign);
		String url = HttpManager.kPassportApi + HttpManager.kThirdFirstSet;
		httpClient.post(url, params, responseHandler);
		L.d(url);
	}

	/**
	 * Sends user_id and version_code in a signed GET to kUpdateRomVersion on the common base, with
	 * format=json in the signature.
	 */
	public static void checkRomVer(String user_id, String version_code,
			AsyncHttpResponseHandler<?> responseHandler) {
		AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("user_id", user_id);
		params.put("version_code", version_code);
		TreeMap<String, String> signmap = HttpManager.sign;
		signmap.put("user_id", user_id);
		signmap.put("version_code", version_code);
		signmap.put("format", "json");
		String vsign = HttpManager.getSignString(signmap);
		params.put("sign", vsign);
		String url = HttpManager.kCommonApi + HttpManager.kUpdateRomVersion;
		httpClient.get(url, params, responseHandler);
		L.d(url);
	}

}
