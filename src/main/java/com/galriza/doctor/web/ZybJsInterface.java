/*
 * Bridge whose public @JavascriptInterface methods are called by page JavaScript in ZybWebView,
 * where setmJsInterface registers it as "me". Those calls arrive off the UI thread, so all but
 * startUmengShare hand their work to mHandler, which runs it on the handler's thread before
 * touching the activity, RongIM or PhotoChooseWindow. Share and activity parameters arrive as
 * Base64-encoded JSON, and activities are started with request code 100.
 */
package com.galriza.doctor.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.galriza.doctor.activities.moreui.activity.AskListActivity;
import com.galriza.doctor.activities.photo.PhotoChooseWindow;
import com.galriza.doctor.data.db.CommonDaoMaster;
import com.galriza.doctor.data.db.UserDao;
import com.galriza.doctor.data.model.User;
import com.galriza.doctor.utils.UmengSocialShareUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供和js交互的方法
 * 
 */
public class ZybJsInterface {

	private Handler mHandler;

	private Activity mContext;

	private ZybWebView mWebView;

	public ZybJsInterface(Handler mHandler, Activity mContext, ZybWebView webview) {
		this.mHandler = mHandler;
		this.mContext = mContext;
		this.mWebView = webview;
	}

	@JavascriptInterface
	public void startChat(final String userId, final String userName) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				Log.d("chatTest", "进入方法了");
				if (RongIM.getInstance() != null) {
					Log.d("chatTest", "发起聊天了");
					RongIM.getInstance().startPrivateChat(mContext, userId, userName);
				}
			}
		});

	}

	@JavascriptInterface
	public void startChat(final String userId, final String userName, final String avatar) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Log.d("chatTest", "进入方法了");
				// The literal string "null" is treated like an empty avatar. With an avatar, any
				// locally stored User for userId is deleted, and RongIM's cache gets a UserInfo
				// carrying the new avatar URI before the chat opens.
				if (!TextUtils.isEmpty(avatar) && !avatar.equals("null")) {
					UserDao userDao = CommonDaoMaster.getDefaultDaoSession(mContext).getUserDao();
					User user = userDao.queryBuilder().where(UserDao.Properties.UserId.eq(userId + "")).unique();
					if (user != null) {
						userDao.delete(user);
					}
					UserInfo userinfo = new UserInfo(userId + "", userName, Uri.parse(avatar));
					RongIM.getInstance().refreshUserInfoCache(userinfo);
				}
				if (RongIM.getInstance() != null) {
					RongIM.getInstance().startPrivateChat(mContext, userId, userName);
				}
			}
		});

	}

	@JavascriptInterface
	public void showAudioDialog() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setAction("com.galriza.doctor.record");
				mContext.startActivityForResult(intent, 100);
			}
		});
	}

	@JavascriptInterface
	public void startUmengShare(String params) {
		if (!TextUtils.isEmpty(params)) {
			try {
				// Expects the keys title, content and url; a missing key throws JSONException,
				// which is printed, and nothing is shared. The url gets
				// "?device=android&is_share=1" appended.
				String paramStr = new String(Base64.decode(params, Base64.DEFAULT));
				JSONObject obj = new JSONObject(paramStr);
				String title = obj.getString("title");
				String content = obj.getString("content");
				String url = obj.getString("url");
                UmengSocialShareUtil shareUtil = new UmengSocialShareUtil(mContext, title, content, url + "?device=android&is_share=1");
                shareUtil.share();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@JavascriptInterface
	public void startActivity(final String action, final boolean isFinish, final String params) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The current activity is finished first, yet the new intent is still launched
				// from it.
				if (isFinish) {
					mContext.finish();
				}
				try {
					Intent intent = new Intent();
					intent.setAction(action);
					// 只打开本应用的界面
					intent.setPackage(mContext.getPackageName());
					if (!TextUtils.isEmpty(params)) {
						try {
							String paramStr = new String(Base64.decode(params, Base64.DEFAULT));
							JSONObject obj = new JSONObject(paramStr);
							Iterator<String> keys = obj.keys();
							while (keys.hasNext()) {
								String key = keys.next();
								// Every JSON value becomes a String extra via getString, so a
								// number 3 arrives as "3". If the JSON fails to parse, the intent
								// still launches, only without extras.
								intent.putExtra(key, obj.getString(key));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// If no activity in this package handles the action, ActivityNotFoundException
					// is caught and the call does nothing.
					mContext.startActivityForResult(intent, 100);
				}

				catch (ActivityNotFoundException e) {

				}
			}
		});
	}

	@JavascriptInterface
	public void jumpAskListActivity(final String userId) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(mContext, AskListActivity.class);
				intent.putExtra("userId", userId);
				mContext.startActivity(intent);
			}
		});
	}

	@JavascriptInterface
	public void selectImage() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				new PhotoChooseWindow(mContext, mWebView);
			}
		});
	}

}
