/*
 * Collects a phone number and password, checks that neither is empty and sends them with
 * EyishengAPI.login; the register and forgot-password links open RegisterOrFindPwdActivity in
 * "register" or "forget" mode. A successful login runs three handlers in turn. mLoginHandler saves
 * auth, user_id, isLogin and last_login_time to the "doctor_user" preferences, passes auth to
 * DoctorApplication.doctor, then sends the token and user-info requests together. mTokenHandler
 * caches the IM token and connects, and mUserHandler caches the profile under "user_<id>", loads
 * it and opens MainActivity. When registration returns 101 or 102, the screen replays the login
 * click with the returned credentials.
 */
package com.galriza.doctor.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.galriza.doctor.BaseActivity;
import com.galriza.doctor.DoctorApplication;
import com.galriza.doctor.R;
import com.galriza.doctor.activities.moreui.activity.MainActivity;
import com.galriza.doctor.data.model.UserInfo;
import com.galriza.doctor.network.EyishengAPI;
import com.galriza.doctor.network.HttpRequestAPI;
import com.galriza.doctor.rongcloud.RongIMUtils;
import com.galriza.module.utils.ToastUtil;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.ValueStorage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号密码登录；注册、找回密码入口
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText mPhone;
    private EditText mPassword;
    /** 注册后选择了完善资料：登录后打开医生资料 */
    private boolean mIsRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mPhone = (EditText) findViewById(R.id.phone);
        mPassword = (EditText) findViewById(R.id.password);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);
        findViewById(R.id.forget).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // The phone number is trimmed but the password is not, so spaces typed in a
                // password are sent as typed.
                String phone = mPhone.getText().toString().trim();
                String password = mPassword.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showToast(this, "请输入手机号");
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtil.showToast(this, "请输入密码");
                } else {
                    EyishengAPI.login(phone, password, mLoginHandler);
                }
                break;
            case R.id.register:
                // The registration screen reports back through its result code, which
                // onActivityResult reads to decide whether to log in.
                startActivityForResult(new Intent(this, RegisterOrFindPwdActivity.class).putExtra("mode", "register"), 100);
                break;
            case R.id.forget:
                // Started without a result, so after a password reset the user logs in by hand.
                startActivity(new Intent(this, RegisterOrFindPwdActivity.class).putExtra("mode", "forget"));
                break;
        }
    }

    /** 注册完成带回账号密码并登录：101 登录后完善资料，102 直接进入应用 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, including a cancel, leaves the form unchanged.
        if (resultCode == 101 || resultCode == 102) {
            mPhone.setText(data.getStringExtra("username"));
            mPassword.setText(data.getStringExtra("password"));
            mIsRegister = resultCode == 101;
            // Goes through the normal button path, so the same empty-field checks apply and the
            // request is sent at once.
            onClick(findViewById(R.id.btn_login));
        }
    }

    private final JsonHttpResponseHandler mLoginHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                // A status other than "ok" shows the server's message and stores nothing, so the
                // user stays on this screen.
                if (!"ok".equals(response.getString("status"))) {
                    ToastUtil.showToast(LoginActivity.this, response.getString("message"));
                    return;
                }
                JSONObject data = response.getJSONObject("data");
                String auth = data.getString("auth");
                SharedPreferences sp = getSharedPreferences("doctor_user", MODE_PRIVATE);
                // commit() writes synchronously, so the saved login is on disk before the
                // follow-up requests are sent.
                sp.edit().putString("auth", auth).putInt("user_id", data.getInt("user_id"))
                        .putBoolean("isLogin", true).putLong("last_login_time", System.currentTimeMillis()).commit();
                DoctorApplication.doctor.setAUTH(auth);
                // Both requests take auth directly and do not wait for each other; their replies
                // can arrive in either order, so MainActivity may open before the IM connection is
                // up.
                HttpRequestAPI.getToken(auth, mTokenHandler);
                HttpRequestAPI.getUserInfo(mUserHandler, auth);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            ToastUtil.showToast(LoginActivity.this, "网络错误,请检查网络设置");
        }
    };

    private final JsonHttpResponseHandler mTokenHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                // The token is read from data.token; a parse failure only prints the stack, and
                // login continues without IM.
                String token = response.getJSONObject("data").getString("token");
                RongIMUtils.cacheToken(LoginActivity.this, token);
                RongIMUtils.getInstance().connect(token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private final JsonHttpResponseHandler mUserHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                // Unlike the login reply, user_id here is read from the top level of the response.
                int userId = response.getInt("user_id");
                DoctorApplication.doctor.setStatus(response.getString("status"));
                // The profile JSON is cached before loadLoginUser is called with the same id.
                ValueStorage.put("user_" + userId, response.toString());
                UserInfo.loadLoginUser(userId);
                startActivity(new Intent(LoginActivity.this, MainActivity.class).putExtra("isRegister", mIsRegister));
                // Finishing removes the login screen from the back stack once MainActivity is
                // started.
                finish();
            } catch (JSONException e) {
                // A missing field keeps the user here with a prompt to log in again.
                ToastUtil.showToast(LoginActivity.this, "发生未知错误，请重新登录");
            }
        }
    };
}
