/*
 * Three unsigned POST requests to the eYisheng base, covering login, a mobile-only password
 * recovery and a password change; each builds its params from HttpManager.createBaseRequestParams
 * and hands them to the caller's handler.
 */
package com.galriza.doctor.network;

import android.content.Context;
import android.util.Log;

import com.gartenix.lib.http.AsyncHttpClient;
import com.gartenix.lib.http.AsyncHttpResponseHandler;
import com.gartenix.lib.http.RequestParams;

public class EyishengAPI {
	/**
	 * Passed as the Context to createBaseRequestParams by each method in this class.
	 */
	private static Context mContext = null;
	
	public static void login(String loginName,String password,
			AsyncHttpResponseHandler<?> responseHandler) {
		AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		// The login name is sent under the key username.
		params.put("username", loginName);
		params.put("password", password);
		String url = HttpManager.eYishengApi+HttpManager.eLogin;
		httpClient.post(url, params, responseHandler);
	}
	
	public static void findback(String account,
			AsyncHttpResponseHandler<?> responseHandler) {
		AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		params.put("mobile", account);
		// Same endpoint as CommonAPI.setNewPwd, but this call sends only the mobile number.
		String url = HttpManager.eYishengApi+HttpManager.eForgetpsw;
		httpClient.post(url, params, responseHandler);
	}
	
	public static void setpsw(String auth, String old_password, String new_password,
			AsyncHttpResponseHandler<?> responseHandler) {
		AsyncHttpClient httpClient = HttpManager.getHttpClientInstance();
		RequestParams params = HttpManager.createBaseRequestParams(mContext);
		// auth is sent together with both passwords; this is the only method here that logs its
		// URL, through android.util.Log.
		params.put("auth", auth);
		params.put("old_password", old_password);
		params.put("new_password", new_password);
		Log.d("EyishengAPI", "url:"+HttpManager.eYishengApi+HttpManager.esetpsw);
		httpClient.post(HttpManager.eYishengApi+HttpManager.esetpsw, params, responseHandler);
	}

}
