/*
 * Process-wide application object that, at startup, sets up the server choice, IM, maps, HTTP,
 * image loading, storage, analytics, the database and WeChat registration. It publishes itself
 * through the static doctor field. It holds shared state: the static activity and fragment lists
 * that the base classes fill, plus the cached user, the auth token and the image and download
 * fields. exitLogin tears down the session by stopping the service and push, clearing login state
 * and finishing the listed activities.
 */
package com.galriza.doctor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.galriza.doctor.activities.LoginActivity;
import com.galriza.doctor.data.db.CommonDaoMaster;
import com.galriza.doctor.data.model.UserInfo;
import com.galriza.doctor.network.CommonAPI;
import com.galriza.doctor.network.HttpRequestAPI;
import com.galriza.doctor.utils.Const;
import com.galriza.doctor.utils.FileUtil;
import com.galriza.doctor.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.BuildUtil;
import com.gartenix.lib.util.DisplayUtil;
import com.gartenix.lib.util.ValueStorage;

import io.rong.imkit.InterrogationMessage;
import io.rong.imkit.InterrogationMessageItemProvider;
import io.rong.imkit.RongIM;
import io.rong.imkit.RpMessage;
import io.rong.imkit.RpMessageItemProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 说明: 程序入口类，常用参数以及工作在这里初始化，例 地图，imageloader，
 * 用户信息，以及当前登录状态等...
 *
 */
public class DoctorApplication extends Application{
	/**
	 * Cached login user; exitLogin clears it through setUserInfo(null).
	 */
	private UserInfo userInfo;
	/**
	 * In-memory token; while it is empty, getAUTH falls back to the preferences.
	 */
	private String auth = "";
	public static String headPath="";
	
	/**
	 * Set early in onCreate so that later steps such as checkDB can use it.
	 */
	public static DoctorApplication doctor;
	
	//记录推送跳转内容
 	public static String status = "0";
	
	//记录activity
	public static List<Activity> list = new ArrayList<Activity>();
	//记录fragment
	public static List<BaseFragment> mFragList = new ArrayList<BaseFragment>();
	
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private IWXAPI api;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The server choice is set before the HTTP APIs below are initialised.
		Const.initServer(Const.ONLINE);
		doctor=this;
		FileUtil.init();
		// onCreate runs in every process of the app, so IM setup is limited to the main process
		// and the IM push process; other processes skip it.
		if (Utils.getCurProcessName(getApplicationContext()).equals("com.galriza.doctor")
				||Utils.getCurProcessName(getApplicationContext()).equals("io.rong.push")) {
			/** Rong  init . */
			RongIM.init(this);
			/** Rong  register  Message types  */
			RongIM.registerMessageType(RpMessage.class);
			RongIM.registerMessageTemplate(new RpMessageItemProvider());
			RongIM.registerMessageType(InterrogationMessage.class);
			RongIM.registerMessageTemplate(new InterrogationMessageItemProvider());
		}

		// Runs after doctor is set, because checkDB reads assets through it.
		checkDB();		
		SDKInitializer.initialize(getApplicationContext());
		BuildUtil.init(getApplicationContext());
		DisplayUtil.init(getApplicationContext());
		CommonAPI.initCommonApi(getApplicationContext());
		HttpRequestAPI.initHttpRequestApi(getApplicationContext());
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		// 对wjq.lib传递context
		ValueStorage.init(getApplicationContext());
		// 关闭默认的Activity页面统计
		MobclickAgent.openActivityDurationTrack(false);
		//初始化greendao database
		CommonDaoMaster.getDefaultDaoSession(this);
		// WeChat registration comes last and sets api, which toweixin relies on.
		regToWx();
	}

	public UserInfo getUserInfo() {
		if(userInfo == null){
			// When no user is cached, the stored id is read, with -1 when none was saved.
			int userId = getApplicationContext().getSharedPreferences("doctor_user", MODE_PRIVATE)
						.getInt("user_id", -1);
			UserInfo.loadLoginUser(userId);
		}
		return userInfo;
	}
	
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
	
	
	public void setStatus(String status){
		SharedPreferences sp = getSharedPreferences("doctor_user", MODE_PRIVATE);
		// commit() writes synchronously under "status"; the static status field is separate and is
		// not touched.
		sp.edit().putString("status", status).commit();
	}
	
	public String getStatus(){
		return getSharedPreferences("doctor_user", MODE_PRIVATE).getString("status", "");
	}
	
	public String getAUTH() {
		// An empty in-memory token falls back to the saved one, which is itself "" when absent.
		if (TextUtils.isEmpty(auth)) {
			return getSharedPreferences("doctor_user", MODE_PRIVATE).getString("auth", "");
		}
		return auth;
	}
	
	public void setAUTH(String mAuth) {
		this.auth = mAuth;
	}
	
	// 检测本地是否有数据库文件，没有则从assets复制
	private void checkDB() {
		// The copy happens once; later starts find the file and skip it.
		if (!FileUtil.isFileExist("area.db")) {
			AssetManager assetManager = doctor.getAssets();
			try {
				InputStream inStream = assetManager.open("area.db");
				byte[] buff = new byte[1024];
				// The target is the app's database path, so the copy lands where database lookups
				// by name expect it.
				FileOutputStream fos = new FileOutputStream(getDatabasePath("area.db"));
				int len;
				// read returns -1 at end of stream, which ends the loop, and each pass writes only
				// the len bytes just read; 2500 bytes, for example, go out as 1024, 1024 and 452.
				while ((len = inStream.read(buff)) > 0) {
					fos.write(buff, 0, len); 
				}
				fos.close();
				inStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	}

	private String imgPath;
	private boolean isDownload;
	
	public boolean isDownload() {
		return isDownload;
	}

	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}



	public String getImgPath() {
		return imgPath;
	}



	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}



	/**
	 * Created while the application is constructed on the main thread, so posted work runs there.
	 */
	public Handler mHandler = new Handler();
	
	private void regToWx() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);

		// 将该app注册到微信
		api.registerApp(APP_ID);
	}
	
	/**
	 * Exposed to JavaScript, whose calls arrive off the UI thread, so the work is posted to
	 * mHandler before it touches WeChat or shows a Toast.
	 */
	@JavascriptInterface
	public void toweixin() {
		mHandler .post(new Runnable() {
			@Override
			public void run() {
				if(api.isWXAppInstalled()){
					api.openWXApp();
				}else{
					Toast.makeText(DoctorApplication.this, "请先安装微信！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	
	/** 退出登录请求的空回调 */
	private static JsonHttpResponseHandler response = new JsonHttpResponseHandler() {
	};

	
	/** stop jpush yun*/
	public void stopPush () {
		JPushInterface.stopPush(doctor);
	}
	
	/** logout */
	@SuppressLint("NewApi")
	public void exitLogin(Activity activity) {
		Intent intent = new Intent();
		intent.setAction("com.galriza.doctor.service.forground");
		// setPackage makes the intent explicit to this app's service so that stopService can
		// target it.
		intent.setPackage(getPackageName());
		stopService(intent);
		// 停止推送
		stopPush();
		
		// isLogin is set to false before the login screen is started.
		SharedPreferences sp = activity.getSharedPreferences("doctor_user", MODE_PRIVATE);
		sp.edit().putBoolean("isLogin", false).commit();
		// 移除用户信息 
		doctor.setUserInfo(null);
		Intent intent1 = new Intent(activity, LoginActivity.class);
		activity.startActivity(intent1);
		// The slide animation applies to the transition just started.
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		
		// 请求退出登录
		HttpRequestAPI.exitLogin(response);
		
		//断开融云服务器链接 
		if(RongIM.getInstance() != null){
			// Disconnects, then logs out; the saved IM token is cleared only when an IM instance
			// exists.
			RongIM.getInstance().disconnect();
			RongIM.getInstance().logout();
			sp.edit().putString("Token", "").commit();
		}
		
		//移除activity
		for (Activity ac : list) {
			// LoginActivity instances are kept, including the one just started if it is already
			// listed.
			if (!ac.getClass().equals(LoginActivity.class)) {
				//使用接口兼容
				if (Build.VERSION.SDK_INT >= 17) {
					// isDestroyed exists only from API 17, so newer devices skip activities that
					// are already destroyed.
					if(!ac.isDestroyed()){
						ac.finish();
					}
				} else {
					// Older devices cannot ask whether an activity is destroyed, so every listed
					// activity is finished.
					if (ac != null) {
						ac.finish();
					}
				}
			}
		}
		//取消所有自己发过的通知
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Removes every notification this app has posted.
		manager.cancelAll();
	}

	
}
