/*
 * Runs one screen for either new-user registration or password recovery, chosen by the intent's
 * "mode" extra. Both flows check the form fields locally, call the network API, and let anonymous
 * JSON handlers react to the server's "status" field. Asking for a code by SMS or voice locks both
 * code buttons and starts a 60-second countdown whose finish unlocks them. An SMS broadcast
 * receiver takes the first run of four or more digits from incoming messages and posts it through
 * a Handler into the code field. A successful registration opens a success screen for result, and
 * its answer is passed back to the caller with the entered phone and password.
 */
package com.galriza.doctor.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galriza.doctor.BaseActivity;
import com.galriza.doctor.R;
import com.galriza.doctor.activities.module.register.RegisterSuccessActivity;
import com.galriza.doctor.network.CommonAPI;
import com.galriza.doctor.network.HttpRequestAPI;
import com.galriza.module.utils.ToastUtil;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.ToastUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册和找回密码界面
 */
public class RegisterOrFindPwdActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mBackView;
	private TextView mTitleView;
	private EditText mPhoneView;
	private EditText mCodeView;
	private EditText mNameView;
	private View mSexView;
	private EditText mPwdView;
	private EditText mConfirmPwdView;
	private EditText mSuggestPhone;

	private Button mSendCodeButton;
	private Button mSendCodeVoice;
	private Button mFinishButton;
	private String mode;
	private CountDownTimer mTimer;
	private CountDownTimer mVoiceTimer;
	/**
	 * Countdown length and tick interval in milliseconds: 60000 / 1000 gives sixty one-second
	 * ticks, shared by both code timers.
	 */
	private final long TOTAL_TIME = 60000;
	private final long SINGLE_TIME = 1000;
	/**
	 * Receiver and filter are kept as fields so onDestroy can unregister the same instance that
	 * initEvents registered.
	 */
	private SmsBroadcastReceiver smsReceiver;
    private IntentFilter smsFilter;
    private EditText et_invite_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Views must be bound before initDatas and initEvents, which set text, visibility and
		// listeners on them; initDatas also builds the timers that getCode starts and onDestroy
		// cancels.
		this.setContentView(R.layout.activity_registerorfindpwd_layout);
		initViews();
		initDatas();
		initEvents();
	}

	private void initEvents() {
		smsFilter = new IntentFilter();
		smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// The highest int priority ranks this receiver ahead of lower-priority receivers of the
		// same SMS broadcast.
		smsFilter.setPriority(Integer.MAX_VALUE);
		smsReceiver = new SmsBroadcastReceiver();
		this.registerReceiver(smsReceiver, smsFilter);

		mFinishButton.setOnClickListener(this);
		mSendCodeButton.setOnClickListener(this);
		mSendCodeVoice.setOnClickListener(this);
		mBackView.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(smsReceiver);
		mTimer.cancel();
		mVoiceTimer.cancel();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 is the one the register handler uses to open the success screen. An
		// answer of "yes" returns result 101, any other value, including a missing extra, returns
		// 102; both carry the trimmed phone and password.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			String value = data.getStringExtra("information");
			if ("yes".equals(value)) {
				Intent result = new Intent();
				result.putExtra("username", mPhoneView.getText().toString().trim());
				result.putExtra("password", mPwdView.getText().toString().trim());
				RegisterOrFindPwdActivity.this.setResult(101, result);
				finish();
			} else {
				Intent result = new Intent();
				result.putExtra("username", mPhoneView.getText().toString().trim());
				result.putExtra("password", mPwdView.getText().toString().trim());
				RegisterOrFindPwdActivity.this.setResult(102, result);
				finish();
			}
		}
	}

	private void initDatas() {
		// 获得模式..
		mode = this.getIntent().getStringExtra("mode");
		// Forget mode hides the four registration-only fields (name, sex, suggested phone, invite
		// code); any other value keeps the registration labels.
		if (mode.equals("forget")) {
			mNameView.setVisibility(View.GONE);
			mSexView.setVisibility(View.GONE);
			mSuggestPhone.setVisibility(View.GONE);
			et_invite_code.setVisibility(View.GONE);
			mTitleView.setText("找回密码");
			mFinishButton.setText("完成");
		} else {
			mTitleView.setText("新用户注册");
			mFinishButton.setText("完成注册");
		}
		// 获取验证码倒计时
		mTimer = new CountDownTimer(TOTAL_TIME, SINGLE_TIME) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division drops the fraction, so 45500 ms left shows "45秒".
				mSendCodeButton.setText(millisUntilFinished / 1000 + "秒");

			}

			@Override
			public void onFinish() {
				// Restores both buttons and their backgrounds, undoing the lock that getCode
				// applied for an SMS request.
				mSendCodeButton.setEnabled(true);
				mSendCodeVoice.setClickable(true);
				mSendCodeVoice.setBackgroundResource(R.drawable.login_btn_bg);
				mSendCodeButton.setBackgroundResource(R.drawable.login_btn_bg);
				mSendCodeButton.setTextColor(Color.parseColor("#ffffff"));
				mSendCodeButton.setText("短信证码");
			}
		};

		// 语音验证码计时
		mVoiceTimer = new CountDownTimer(TOTAL_TIME, SINGLE_TIME) {
			@Override
			public void onTick(long millisUntilFinished) {
				mSendCodeVoice.setText(millisUntilFinished / 1000 + "秒");
			}

			@Override
			public void onFinish() {

				// The voice timer also unlocks the SMS button, since getCode locks both buttons
				// whichever type was asked for.
				mSendCodeButton.setEnabled(true);
				mSendCodeVoice.setClickable(true);
				mSendCodeButton.setBackgroundResource(R.drawable.login_btn_bg);
				mSendCodeVoice.setTextColor(Color.parseColor("#ffffff"));
				mSendCodeVoice.setBackgroundResource(R.drawable.login_btn_bg);
				mSendCodeVoice.setText("语音验证");
			}
		};
	}

	private void initViews() {
		mPhoneView = (EditText) this.findViewById(R.id.phone);
		mCodeView = (EditText) this.findViewById(R.id.code);
		mNameView = (EditText) this.findViewById(R.id.name);
		mSexView = this.findViewById(R.id.ra_sex);
		mPwdView = (EditText) this.findViewById(R.id.pwd);
		RadioButton rb = ((RadioButton) this.findViewById(R.id.man));
		// Preselects one option so the sex group always has a checked choice.
		rb.setChecked(true);
		mConfirmPwdView = (EditText) this.findViewById(R.id.comfirepwd);

		mTitleView = (TextView) this.findViewById(R.id.tv_title);
		mBackView = (ImageView) this.findViewById(R.id.btn_back);
		mSendCodeButton = (Button) this.findViewById(R.id.sendCode);
		mFinishButton = (Button) this.findViewById(R.id.btn_nextstep);
		mSuggestPhone = (EditText) this.findViewById(R.id.suggest);
		mSendCodeVoice = (Button) this.findViewById(R.id.sendCodeVoice);
		et_invite_code = (EditText) this.findViewById(R.id.et_invate_code);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_nextstep:
			// A mode other than "register" or "forget" makes the finish button do nothing.
			if (mode.equals("register")) {
				register(); // 注册
			} else if (mode.equals("forget")) {
				resetPwd(); // 重置密码
			}
			break;
		case R.id.sendCode:
			// "1" and "2" are the type values sent to the server and also decide which timer
			// getCode starts.
			getCode("1");// 短信验证
			break;
		case R.id.sendCodeVoice:
			getCode("2");// 语音验证
			break;
		}
	}

	/**
	 * Loading dialog shown by register and dismissed by registerHandler on both success and
	 * failure.
	 */
	private Dialog dialog;

	/**
	 * 注册
	 */
	private void register() {

		String _telephone = mPhoneView.getText().toString().trim();
		String _verify = mCodeView.getText().toString().trim();
		String _name = mNameView.getText().toString().trim();
		String _password = mPwdView.getText().toString().trim();
		String _confirmPassword = mConfirmPwdView.getText().toString().trim();
		// The suggested phone is optional and is passed on without any check.
		String _suggest = mSuggestPhone.getText().toString().trim();
		// The invite code is read without trimming, so only a truly empty field is rejected.
		String invite_code = et_invite_code.getEditableText().toString();

		// Checks run in order and stop at the first failing field with a toast; the request is
		// sent only when every check passes.
		if (TextUtils.isEmpty(_telephone)) {
			ToastUtil.showToast(this, "请输入您的手机号码");
		} else if (TextUtils.isEmpty(_verify)) {
			ToastUtil.showToast(this, "请输入您收到的验证码");
		} else if (TextUtils.isEmpty(_name)) {
			ToastUtil.showToast(this, "请输入您的姓名");
		} else if (!Pattern.compile("^[\u4e00-\u9fff]+$").matcher(_name).matches() || _name.length() < 2) {
			ToastUtil.showToast(this, "请输入正确的姓名");
		} else if (TextUtils.isEmpty(_password)) {
			ToastUtil.showToast(this, "请输入您的密码");
		} else if (_password.length() < 6 || _password.length() > 12) {
			ToastUtil.showToast(this, "密码不能小于6位");
		} else if (TextUtils.isEmpty(_confirmPassword)) {
			ToastUtil.showToast(this, "请再次输入您的密码");
		} else if (!_password.equals(_confirmPassword)) {
			ToastUtil.showToast(this, "两次输入的密码不一致");
		} else if (TextUtils.isEmpty(invite_code)) {
			ToastUtil.showToast(this, "当前为邀请注册制,请填写邀请码");
		} else {
			HttpRequestAPI.register(_name, _telephone, _verify, _password, invite_code, _suggest, registerHandler);
			// The dialog is created right after the request call and stays up until one of the
			// handler callbacks dismisses it.
			dialog = ToastUtils.showToastDialogNoClose(this, "正在加载...", 1, true);
		}

	}

	public JsonHttpResponseHandler registerHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject response) {
			// Dismissed before the null check, so a null response still clears the loading dialog.
			if (dialog != null) {
				dialog.dismiss();
			}
			if (response != null) {
				try {

					String _status = response.getString("status");
					// Exact, case-sensitive match; success opens the success screen with request
					// code 100, answered in onActivityResult.
					if (_status.equals("success")) {
						Intent intent = new Intent(RegisterOrFindPwdActivity.this, RegisterSuccessActivity.class);
						RegisterOrFindPwdActivity.this.startActivityForResult(intent, 100);
					} else {
						// Otherwise the server's "message" is appended; if that key is absent,
						// getString throws and the catch below shows the plain error toast.
						ToastUtil.showToast(RegisterOrFindPwdActivity.this, "出错了," + response.getString("message"));
					}

				} catch (JSONException e) {
					ToastUtil.showToast(RegisterOrFindPwdActivity.this, "出错了");
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			if (dialog != null) {
				dialog.dismiss();
			}
			ToastUtil.showToast(RegisterOrFindPwdActivity.this, "出错了");
		}
	};

	/**
	 * 获取验证码
	 */
	private void getCode(String smsType) {
		String _phone = mPhoneView.getText().toString().trim();
		if (TextUtils.isEmpty(_phone)) {
			ToastUtil.showToast(this, "请输入您的手机号码");
		} else {
			// Either branch disables the SMS button and makes the voice button unclickable, so
			// neither can be pressed until the started timer finishes; the voice branch also shows
			// the incoming-call notice.
			if ("1".equals(smsType)) {
				mSendCodeButton.setEnabled(false);
				mSendCodeButton.setBackgroundResource(R.drawable.login_btn_bg_enable);
				mSendCodeButton.setTextColor(Color.parseColor("#2886e4"));
				mSendCodeVoice.setBackgroundResource(R.drawable.login_btn_bg_enable);
				mSendCodeVoice.setClickable(false);
				mTimer.start();
			} else {
				mSendCodeButton.setEnabled(false);
				mSendCodeVoice.setClickable(false);
				mSendCodeButton.setBackgroundResource(R.drawable.login_btn_bg_enable);
				mSendCodeVoice.setBackgroundResource(R.drawable.login_btn_bg_enable);
				mSendCodeVoice.setTextColor(Color.parseColor("#2886e4"));
				mVoiceTimer.start();
				alertDialog();
			}
			// The request is sent after the buttons are locked, and the countdown runs its full
			// length whatever the server replies.
			CommonAPI.getVerifyCodeDoctor(smsType, _phone, mVerifyHandler);
		}
	}

	public JsonHttpResponseHandler mVerifyHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject response) {
			if (response != null) {
				try {

					String _status = response.getString("status");
					// Compared case-insensitively, so "SUCCESS" also counts as sent.
					if (_status.toLowerCase().equals("success")) {
						ToastUtil.showToast(RegisterOrFindPwdActivity.this, "验证码已发送至您的手机，请注意查收");
					} else {
						ToastUtil.showToast(RegisterOrFindPwdActivity.this, "出错了," + response.getString("message"));
					}

				} catch (JSONException e) {
					ToastUtil.showToast(RegisterOrFindPwdActivity.this, "出错了");
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * 重置密码
	 */
	private void resetPwd() {
		String _phone = mPhoneView.getText().toString().trim();
		String _pwd = mPwdView.getText().toString().trim();
		String _conPwd = mConfirmPwdView.getText().toString().trim();
		String _code = mCodeView.getText().toString().trim();
		if (TextUtils.isEmpty(_phone)) {
			ToastUtil.showToast(this, "请输入您的手机号码");
		} else if (TextUtils.isEmpty(_code)) {
			ToastUtil.showToast(this, "请输入您收到的验证码");
		} else if (TextUtils.isEmpty(_pwd)) {
			ToastUtil.showToast(this, "请输入您的密码");
		} else if (_pwd.length() < 6 || _pwd.length() > 12) {
			ToastUtil.showToast(this, "密码不能小于6位");
		} else if (TextUtils.isEmpty(_conPwd)) {
			ToastUtil.showToast(this, "请再次输入您的密码");
		} else if (!_pwd.equals(_conPwd)) {
			ToastUtil.showToast(this, "两次输入的密码不一致");
		} else {
			CommonAPI.setNewPwd(_phone, _code, _pwd, mSetNewPwdHandler);
		}
	}

	public JsonHttpResponseHandler mSetNewPwdHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			if (response != null) {
				try {

					String status = response.getString("status");
					// The reset call signals success with "ok", compared case-insensitively in the
					// default locale; on success the screen closes.
					if (status.toLowerCase(Locale.getDefault()).equals("ok")) {
						ToastUtil.showToast(RegisterOrFindPwdActivity.this, "密码已经重置成功，请妥善保管");
						RegisterOrFindPwdActivity.this.finish();
					} else {
						ToastUtil.showToast(RegisterOrFindPwdActivity.this, "出错了," + response.getString("message"));
					}

				} catch (JSONException e) {
					ToastUtil.showToast(RegisterOrFindPwdActivity.this, "出错了");
					e.printStackTrace();
				}
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			// What 100 is posted by SmsBroadcastReceiver with the extracted code string in obj;
			// other values are ignored.
			switch (msg.what) {
			case 100:
				String code = (String) msg.obj;
				mCodeView.setText(code);
				break;
			default:
				break;
			}
		}
	};

	private class SmsBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The "pdus" extra holds raw PDUs; each one is parsed and searched separately, so when
			// several yield a code the last one posted ends up in the field.
			Object[] objs = (Object[]) intent.getExtras().get("pdus");
			for (Object obj : objs) {
				byte[] pdu = (byte[]) obj;
				SmsMessage sms = SmsMessage.createFromPdu(pdu);
				String message = sms.getMessageBody();
				Log.d("logo", "message received");
				String from = sms.getOriginatingAddress();
				Log.d("logo", "from     " + from);
				// Messages whose sender address is empty are skipped.
				if (!TextUtils.isEmpty(from)) {
					String code = patternCode(message);
					if (!TextUtils.isEmpty(code)) {

						Message msg = new Message();
						msg.what = 100;
						msg.obj = code;
						// The code reaches the field through mHandler, which processes what 100 by
						// setting the code view's text.
						mHandler.sendMessage(msg);
					}
				}
			}
		}

	}

	private void alertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("众医帮将给您拨打电话，通过语音播报验证码，请注意来电");
		// The button's listener is empty; tapping it only closes the dialog.
		builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.create().show();
	}

	// 从短信内容中提取至少4位的数字验证码
	private String patternCode(String patternContent) {
		String s = null;
		if (!TextUtils.isEmpty(patternContent)) {
			// Takes the first run of four or more consecutive digits: "验证码 123456，5分钟内有效" gives
			// "123456", while "12 34" gives null.
			Pattern p = Pattern.compile("[0-9]{4,}");
			Matcher matcher = p.matcher(patternContent);
			if (matcher.find()) {
				s = matcher.group();
			}
		}
		return s;
	}
}
