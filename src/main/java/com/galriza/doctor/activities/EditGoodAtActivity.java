/*
 * Edits the doctor's speciality text, prefilled from the cached profile. Tapping the right-hand
 * title-bar item sends it through HttpRequestAPI.updateUserInfo with all other cached profile
 * fields, and the cached speciality is replaced only after the server reports success.
 */
package com.galriza.doctor.activities;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galriza.doctor.BaseActivity;
import com.galriza.doctor.DoctorApplication;
import com.galriza.doctor.R;
import com.galriza.doctor.network.HttpRequestAPI;
import com.galriza.module.utils.ToastUtil;
import com.gartenix.lib.http.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class EditGoodAtActivity extends BaseActivity implements OnClickListener{

	private EditText et_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_good_at);
		initView();
	}

	private void initView() {
		View iv_back = findViewById(R.id.btn_back);
		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		TextView tv_right = (TextView)findViewById(R.id.tv_right);
		// The right-hand title-bar item is made visible here to act as the submit button handled
		// under R.id.tv_right.
		tv_right.setVisibility(View.VISIBLE);
		tv_title.setText("医生擅长 ");
		et_content = (EditText)findViewById(R.id.et_good_at);
		et_content.setText(DoctorApplication.doctor.getUserInfo().speciality);
		iv_back.setOnClickListener(this);
		tv_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.tv_right:
				String speciality = et_content.getText().toString()
						.trim();
				// Whitespace-only input trims to empty and stops here without a request.
				if (speciality == null || "".equals(speciality)) {
					ToastUtil.showToast(this, "请输入您的简介信息!");
					break;
				}
				// The auth value comes from getAuth() and the speciality is the last profile
				// argument; all other fields are resent from the cache.
				HttpRequestAPI.updateUserInfo(null, String.valueOf(DoctorApplication.doctor
								.getUserInfo().unit), DoctorApplication.doctor
								.getUserInfo().title, DoctorApplication.doctor
								.getUserInfo().province, DoctorApplication.doctor
								.getUserInfo().city, DoctorApplication.doctor
								.getUserInfo().district, DoctorApplication.doctor
								.getUserInfo().address, DoctorApplication.doctor
								.getUserInfo().introduce,getAuth(),DoctorApplication.doctor.getUserInfo().latitude,DoctorApplication.doctor.getUserInfo().longitude, speciality,
						responseHandler);

				break;
		}
	}
	JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {

		public void onSuccess(JSONObject response) {
			try {
				int line = response.getInt("line");
				// Success is a "line" of 1; any other value, or an unreadable "line", falls
				// through to the failure toast below.
				if (line == 1) {
					Toast.makeText(EditGoodAtActivity.this, "修改成功!",
							Toast.LENGTH_SHORT).show();
					DoctorApplication.doctor.getUserInfo().speciality = et_content.getText().toString().trim();
					EditGoodAtActivity.this.finish();
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Toast.makeText(EditGoodAtActivity.this, "修改失败！", Toast.LENGTH_SHORT)
					.show();
		}
	};
}
