/*
 * Splash screen that asks the server for the latest doctor-app release, then routes the user to
 * the next screen. checkVersion sends the request, and mResponseHandler then starts
 * DownloadService, shows the showAlert prompt, or falls through to init; each failure in the
 * version check also reaches init. init picks one of three timed routes from stored flags:
 * GuideActivity, LoginActivity, or a re-login with the saved auth string. On the re-login route,
 * mUserInfoHandler chooses between MainActivity and LoginActivity, while mTokenHandler connects
 * the RongIM client alongside it. The fields sp, mVersionInfo and dialog are shared between these
 * callbacks, so each must be set before the handler that reads it runs.
 */
package com.galriza.doctor.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.galriza.doctor.BaseActivity;
import com.galriza.doctor.DoctorApplication;
import com.galriza.doctor.R;
import com.galriza.doctor.activities.moreui.activity.MainActivity;
import com.galriza.doctor.data.model.UserInfo;
import com.galriza.doctor.data.model.VersionInfo;
import com.galriza.doctor.network.CommonAPI;
import com.galriza.doctor.network.HttpRequestAPI;
import com.galriza.doctor.rongcloud.RongIMUtils;
import com.galriza.doctor.service.DownloadService;
import com.galriza.module.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.BuildUtil;
import com.gartenix.lib.util.L;
import com.gartenix.lib.util.NetUtil;
import com.gartenix.lib.util.ToastUtils;
import com.gartenix.lib.util.ValueStorage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动界面：检查版本后跳转到指定界面
 *
 */
public class InHealthLeadActivity extends BaseActivity {
    /**
     * Built only when the server reports a newer version code, and read later by the update button
     * in showAlert, so it is set whenever that dialog exists.
     */
    private VersionInfo mVersionInfo;
    /**
     * Assigned in init from the "doctor_user" preferences and read by init's delayed runnables for
     * the saved auth string and user_id, so init must run before them.
     */
    private SharedPreferences sp;//声明一个Preferences
    private boolean isFirstIn = false;//是否是第一次进入
    String mPhoneNum = null;
    private int modelid = -1;

    /**
     * Handles the version-check reply by comparing the server's apkVersionCode with the installed
     * code: server 12 against installed 11 leads to an update, while 11 or lower goes straight to
     * init.
     */
    private JsonHttpResponseHandler mResponseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(JSONObject response) {
            super.onSuccess(response);
            L.d(response.toString());
            if (dialog != null)
                dialog.dismiss();
            // A missing key in the reply throws JSONException, which is caught below so startup
            // still continues through init.
            try {
                JSONObject jsonObject = response.getJSONObject("android_doctor");
                if (jsonObject.getInt("apkVersionCode") > BuildUtil.getAppVersionCode()) {
                    String des = jsonObject.getString("apkUpdateContent");
                    String app_version = jsonObject.getString("apkVersionName");
                    mVersionInfo = new VersionInfo();
                    mVersionInfo.setUpGradeUrl(jsonObject.getString("apkDownloadUrl"));
                    mVersionInfo.setApkSize(jsonObject.getString("apkSize"));
                    mVersionInfo.setVersion(jsonObject.getString("apkVersionCode"));
                    // 网络类型为1时直接后台下载更新，否则弹框询问
                    if (NetUtil.getNetworkType(InHealthLeadActivity.this) == 1) {
                        Intent it = new Intent(InHealthLeadActivity.this,
                                DownloadService.class);
                        it.putExtra("versionInfo", mVersionInfo);
                        it.putExtra("updateUrl", mVersionInfo.getUpGradeUrl());
                        startService(it);
                        // The download runs in the service, so routing continues at once without
                        // waiting for it.
                        init();
                    } else {
                        // Startup waits here for the user's answer; this branch does not call init
                        // itself.
                        showAlert(app_version, des);
                    }

                } else {
                    init();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                init();
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {

            Toast.makeText(InHealthLeadActivity.this, "网络错误,请检查网络设置", Toast.LENGTH_SHORT).show();
            init();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lead);
        // Routing is gated by the version check: init is only reached from checkVersion, its
        // response handler or the update dialog.
        checkVersion();

        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);
    }

    /**
     * Without a connection the request is not sent and init runs right after the toast, so the
     * offline routes in init stay reachable.
     */
    private void checkVersion() {
        if (NetUtil.isNetworkAvailable(this)) {
            CommonAPI.updateVersion("0", "0", mResponseHandler);
        } else {
            ToastUtil.showToast(InHealthLeadActivity.this, "当前网络未连接，请检查网络设置");
            init();
        }
    }

    /**
     * The title is the latest_version3 string followed by the first argument, which the caller
     * fills with apkVersionName. The update button starts DownloadService with the same extras as
     * the automatic path, while cancel closes the dialog and resumes startup through init.
     */
    protected void showAlert(String versionCode, String des) {
        AlertDialog.Builder alert = new AlertDialog.Builder(InHealthLeadActivity.this);
        alert.setTitle(getResources().getString(R.string.latest_version3) + versionCode)
                .setMessage(getResources().getString(R.string.new_version_hint) + des)
                .setPositiveButton(getResources().getString(R.string.update), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent it = new Intent(InHealthLeadActivity.this, DownloadService.class);
                        it.putExtra("versionInfo", mVersionInfo);
                        it.putExtra("updateUrl", mVersionInfo.getUpGradeUrl());
                        startService(it);
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                init();
            }
        });

        alert.create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Each branch waits on a Handler: 2000 ms for the guide or login screens, and 2000 ms plus
     * 1500 ms before the user-info request on the saved-login path, where finishing this screen is
     * left to mUserInfoHandler.
     */
    private void init() {

        sp = getSharedPreferences("doctor_user", 0);
        modelid = sp.getInt("modelid", -1);
        // 读取需要的数据
        // 使用getBoolean()方法获取值, 第一个参数为存取的键值, 第二个参数为默认值
        isFirstIn = ValueStorage.getBoolean("isFirstIn", true);

        // isFirstIn defaults to true, so a device that never stored the flag always sees
        // GuideActivity first.
        if (isFirstIn) { // 第一次登入
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // 跳转
                    Intent intent = new Intent(InHealthLeadActivity.this, GuideActivity.class);
                    startActivity(intent);
                    // 结束此界面
                    finish();

                    // 设置切换动画，从右边进入，左边退出
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
            }, 2000);

        } else if (checkUserLogin()) { // 已登录且未过期

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Network is checked again after the delay, because it may have changed since
                    // the version check.
                    if (NetUtil.isNetworkAvailable(InHealthLeadActivity.this)) { // 有网络
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // 读取SharedPreferences中需要的数据
                                try {
                                    // The progress dialog stays open until mUserInfoHandler, its
                                    // failure callbacks or onDestroy dismisses it; if creation
                                    // throws, the requests below still go out and dialog keeps its
                                    // earlier value.
                                    dialog = ToastUtils.showToastDialogNoClose(InHealthLeadActivity.this,
                                            getText(R.string.load_user_data).toString(), 1, false);
                                } catch (WindowManager.BadTokenException e) {
                                    /**
                                     * 这个地方一般在页面退出了在创建dialog的时候回报这个异常
                                     */
                                }
                                // Every request here uses the auth string saved in "doctor_user",
                                // sending an empty string if none was stored; the user-info reply
                                // decides the next screen.
                                HttpRequestAPI.getUserInfo(mUserInfoHandler, sp.getString("auth", ""));
                                HttpRequestAPI.uploadDeviceInfo(sp.getString("auth", ""), "1", mEmptyHandler);

                                DoctorApplication.doctor.setAUTH(sp.getString("auth", ""));
                                // 连接融云服务器
                                // 没有缓存token才请求token
                                if (!RongIMUtils.getInstance().checkToken(InHealthLeadActivity.this)) {
                                    HttpRequestAPI.getToken(sp.getString("auth", ""), mTokenHandler);
                                }
                                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                            }
                        }, 1500);

                    } else { // 无网络
                        Toast.makeText(InHealthLeadActivity.this, "没有网络，请检查网络设置！", Toast.LENGTH_SHORT).show();
                        // Offline, the last user is restored locally by user_id; -1 means no id
                        // was saved, so the login screen opens instead.
                        int id = sp.getInt("user_id", -1);
                        if (id != -1) {
                            UserInfo.loadLoginUser(id);
                            UserInfo.saveUser();
                            Intent it = new Intent(InHealthLeadActivity.this, MainActivity.class);
                            startActivity(it);
                        } else {
                            Intent it = new Intent(InHealthLeadActivity.this, LoginActivity.class);
                            startActivity(it);
                        }

                        // Both offline outcomes finish this screen here, unlike the online path.
                        finish();
                    }

                }
            }, 2000);

        } else {

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // 跳转
                    Intent intent = new Intent(InHealthLeadActivity.this, LoginActivity.class);
                    startActivity(intent);
                    // 结束此界面
                    finish();

                    // 设置切换动画，从右边进入，左边退出
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
            }, 2000);
        }
    }

    /**
     * Receives the device-info upload result and ignores it, since onSuccess is empty.
     */
    JsonHttpResponseHandler mEmptyHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(JSONObject response) {

        }
    };
    /**
     * A reply containing a "user_id" key counts as a valid session. Any other reply, and either
     * failure overload, opens LoginActivity with a timeout toast.
     */
    JsonHttpResponseHandler mUserInfoHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(JSONObject response) {

            super.onSuccess(response);
            Log.d("getUserInfo", response.toString());
            if (response != null && response.has("user_id")) {
                try {
                    if (dialog != null)
                        dialog.dismiss();

                    // A missing "status" key throws here and lands in the catch, which opens the
                    // login screen.
                    String status = response.getString("status");

                    SharedPreferences sp = getSharedPreferences("doctor_user", Activity.MODE_PRIVATE);
                    // Each value is committed in its own edit, so the three keys are written one
                    // after another rather than as a single change.
                    sp.edit().putBoolean("isLogin", true).commit();
                    sp.edit().putString("status", status).commit();
                    sp.edit().putInt("user_id", response.getInt("user_id")).commit();
                    // The whole reply is cached under "user_" plus the id, for example "user_42"
                    // for id 42, before loadLoginUser is called with the same id.
                    ValueStorage.put("user_" + response.getInt("user_id"), response.toString());
                    UserInfo.loadLoginUser(response.getInt("user_id"));

                    // The avatar is compared with the literal text "null", not a Java null; only
                    // then is the photo fetched and the RongIM user record filled with the
                    // returned realname and avatar.
                    if ("null".equals(DoctorApplication.doctor.getUserInfo().avatar)) {
                        SharedPreferences spf = DoctorApplication.doctor.getApplicationContext()
                                .getSharedPreferences("doctor_user", Activity.MODE_PRIVATE);
                        HttpRequestAPI.getUserPhoto(
                                String.valueOf(DoctorApplication.doctor.getUserInfo().user_id),
                                spf.getString("auth", ""), new JsonHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(JSONObject response) {

                                        super.onSuccess(response);
                                        if (response != null) {
                                            try {
                                                // Only a "status" of "ok" updates the RongIM record;
                                                // other replies are ignored.
                                                if (response.getString("status").equals("ok")) {

                                                    RongIMUtils.getInstance().insertOrUpdateUserInfo(
                                                            DoctorApplication.doctor.getUserInfo().user_id,
                                                            response.getJSONObject("data").getString("realname"),
                                                            response.getJSONObject("data").getString("avatar"));

                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    };

                                });
                    }

                    // The photo request is asynchronous, so MainActivity opens and this screen
                    // finishes without waiting for it.
                    Intent it = new Intent(InHealthLeadActivity.this, MainActivity.class);
                    startActivity(it);

                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();

                    // Unlike the success branch, this redirect and the ones below do not call
                    // finish().
                    Intent it = new Intent(InHealthLeadActivity.this, LoginActivity.class);
                    startActivity(it);
                    Toast.makeText(InHealthLeadActivity.this, "发生未知错误，请重新登录", Toast.LENGTH_SHORT).show();
                }
            } else {

                Intent it = new Intent(InHealthLeadActivity.this, LoginActivity.class);
                startActivity(it);
                Toast.makeText(InHealthLeadActivity.this, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
            }

        }

        // Both failure overloads act the same way: login screen, timeout toast, and dismissal of
        // the progress dialog.
        @Override
        public void onFailure(Throwable e, JSONObject errorResponse) {

            Intent it = new Intent(InHealthLeadActivity.this, LoginActivity.class);

            startActivity(it);
            Toast.makeText(InHealthLeadActivity.this, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
            if (dialog != null)
                dialog.dismiss();
        }

        @Override
        public void onFailure(Throwable error, String content) {

            Intent it = new Intent(InHealthLeadActivity.this, LoginActivity.class);
            startActivity(it);

            Toast.makeText(InHealthLeadActivity.this, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
            if (dialog != null)
                dialog.dismiss();
        }

    };
    /**
     * Shared by init's delayed runnable, the response handlers and onDestroy; it stays null until
     * init shows the progress dialog.
     */
    private Dialog dialog = null;

    /**
     * 检测用户是否登录，有此号之前的登录记录，且时间不超过15天
     *
     * @return 是否处于有效登录状态
     */
    private boolean checkUserLogin() {

        SharedPreferences sp = getSharedPreferences("doctor_user", Activity.MODE_PRIVATE);
        boolean isLogin = sp.getBoolean("isLogin", false);

        // loadLoginUser runs before the age check, so it also runs for sessions that then count as
        // expired.
        if (isLogin) {
            UserInfo.loadLoginUser(sp.getInt("user_id", -1));
            long lastLoginTime = sp.getLong("last_login_time", 0);
            long currentTime = System.currentTimeMillis();
            // Integer division truncates to whole days: 15 days and 23 hours gives 15 and still
            // passes, while 16 days (1,382,400,000 ms) gives 16 and fails. A missing timestamp
            // reads as 0 and is rejected below.
            long date = (currentTime - lastLoginTime) / 3600 / 1000 / 24; // 计算当前时间和上次登录时间相差多少天数

            // 日期超过15天
            if (lastLoginTime == 0 || date > 15) {
                isLogin = false;
            }
        }

        return isLogin;
    }

    /**
     * Takes data.token from the reply, caches it through RongIMUtils and connects with it; a reply
     * without that path is only logged.
     */
    JsonHttpResponseHandler mTokenHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(JSONObject response) {

            super.onSuccess(response);

            if (response != null) {
                try {
                    String token = response.getJSONObject("data").getString("token");
                    RongIMUtils.cacheToken(InHealthLeadActivity.this, token);
                    RongIMUtils.getInstance().connect(token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps an open progress dialog from outliving the activity when the
        // screen finishes first.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
