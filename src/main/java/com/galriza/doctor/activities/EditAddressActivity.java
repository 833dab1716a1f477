/*
 * Lets the doctor change the practice address. Province, city and district are picked through
 * SelectedAddressActivity and the street detail is typed in. On finish, LBSUtils geocodes the
 * address before the whole profile is sent through HttpRequestAPI.updateUserInfo. Region names
 * arrive as intent extras, while their ids start from the cached DoctorApplication user info, and
 * both are replaced as picks come back in onActivityResult. The cached profile is written only
 * after the server reports success, so a failed geocode or request leaves it as it was.
 */
package com.galriza.doctor.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.galriza.doctor.BaseActivity;
import com.galriza.doctor.DoctorApplication;
import com.galriza.doctor.R;
import com.galriza.doctor.network.HttpRequestAPI;
import com.galriza.doctor.utils.LBSUtils;
import com.gartenix.lib.http.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class EditAddressActivity extends BaseActivity implements
		OnClickListener {

	private ImageView mBackBtn;
	private TextView mFinishBtn;
	private TextView mTxSheng, mTxShi, mTxXian;
	private EditText mEdAddress;
	/**
	 * Display names of the three region levels, kept beside the ids because the names build the
	 * geocoding query and the labels while the ids go to the server.
	 */
	private String province_name;
	private String city_name;
	private String area_name;
	/**
	 * Region ids sent to the server; a null or empty value means that level is still unchosen,
	 * which blocks saving.
	 */
	private String province_id;
	private String city_id;
	private String area_id;
	private String mAddress;
	/**
	 * Geocoded coordinates as decimal strings, set in the geocode callback and copied into the
	 * cached profile on success.
	 */
	private String latitude;
	private String longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_address_layout);
		initViews();
		initEvents();
		// initViews must run before initDatas, which writes into the views it looks up.
		initDatas();
	}

	private void initEvents() {
		mBackBtn.setOnClickListener(this);
		mFinishBtn.setOnClickListener(this);
		findViewById(R.id.rl_sheng).setOnClickListener(this);
		findViewById(R.id.rl_shi).setOnClickListener(this);
		findViewById(R.id.rl_qu).setOnClickListener(this);
	}

	private void initViews() {
		mBackBtn = (ImageView) findViewById(R.id.btn_back);
		mFinishBtn = (TextView) findViewById(R.id.btn_finish);
		mTxSheng = (TextView) findViewById(R.id.tx_sheng);
		mTxShi = (TextView) findViewById(R.id.tx_shi);
		mTxXian = (TextView) findViewById(R.id.tx_qu);
		mEdAddress = (EditText) findViewById(R.id.ed_address);
	}

	private void initDatas() {
		// Callers must start this screen with the three name extras, since getExtras() is read
		// without a check.
		province_name = getIntent().getExtras().getString("sheng");
		city_name = getIntent().getExtras().getString("shi");
		area_name = getIntent().getExtras().getString("xian");
		// The literal text "null" is treated like a missing value, so it never appears as a label.
		if (!TextUtils.isEmpty(province_name) && !province_name.equals("null")) {
			mTxSheng.setText(province_name + "");
		} else {
			mTxSheng.setText("");
		}
		if (!TextUtils.isEmpty(city_name) && !city_name.equals("null")) {
			mTxShi.setText(city_name + "");
		} else {
			mTxShi.setText("");
		}
		if (!TextUtils.isEmpty(area_name) && !area_name.equals("null")) {
			mTxXian.setText(area_name + "");
		} else {
			mTxXian.setText("");
		}
		mEdAddress.setText(DoctorApplication.doctor.getUserInfo().address);
		// Ids come from the cached profile rather than the intent, so labels and ids only match if
		// the caller passed the matching names.
		province_id = DoctorApplication.doctor.getUserInfo().province;
		city_id = DoctorApplication.doctor.getUserInfo().city;
		area_id = DoctorApplication.doctor.getUserInfo().district;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_finish:
			SharedPreferences sp = this.getSharedPreferences("doctor_user", 0);
			String auth = sp.getString("auth", "");
			mAddress = mEdAddress.getText().toString().trim();
			// Checks run in the order province, city, district, detail text; the first gap shows
			// its prompt and nothing is sent.
			if (province_id == null || province_id.equals("")) {
				Toast.makeText(EditAddressActivity.this, "请选择所在省份",
						Toast.LENGTH_SHORT).show();
			} else if (city_id == null || city_id.equals("")) {
				Toast.makeText(EditAddressActivity.this, "请选择所在城市",
						Toast.LENGTH_SHORT).show();
			} else if (area_id == null || area_id.equals("")) {
				Toast.makeText(EditAddressActivity.this, "请选择所在地区",
						Toast.LENGTH_SHORT).show();
			} else if (mAddress == null || mAddress.equals("")) {
				Toast.makeText(EditAddressActivity.this, "请输入详细地址",
						Toast.LENGTH_SHORT).show();
			} else {
				// municipalities are geocoded with the province name as the city
				String simple_city_name=city_name;
				if(province_name.contains("北京")||province_name.contains("天津")||province_name.contains("上海")||province_name.contains("重庆")){
					simple_city_name=province_name;
				}
				// The query is the city (or municipality) plus the district name joined directly
				// to the typed detail; for example, district "X" and detail "Y 1" give "XY 1". The
				// result arrives later in the listener below.
				LBSUtils.getCodeFromAddr(simple_city_name,
						area_name + mAddress,
						new OnGetGeoCoderResultListener() {

							@Override
							public void onGetReverseGeoCodeResult(
									ReverseGeoCodeResult result) {

							}

							@Override
							public void onGetGeoCodeResult(GeoCodeResult result) {
								// A null location means the address could not be resolved, so the
								// user is told and no update request is made.
								if (result.getLocation() == null) {
									Toast.makeText(EditAddressActivity.this, "无法定位该地址，请检查后重试",
											Toast.LENGTH_SHORT).show();
									return;
								}
								latitude = result.getLocation().latitude + "";
								longitude = result.getLocation().longitude + "";
								// updateUserInfo takes the whole profile, so the unedited fields
								// are resent from the cache; only the region ids, detail text and
								// coordinates are new.
								HttpRequestAPI
										.updateUserInfo(
												null,
												String.valueOf(DoctorApplication.doctor
														.getUserInfo().unit),
												DoctorApplication.doctor
														.getUserInfo().title,
												province_id,
												city_id,
												area_id,
												mAddress,
												DoctorApplication.doctor
														.getUserInfo().introduce,
												auth,
												result.getLocation().latitude
														+ "",
												result.getLocation().longitude
														+ "",
												DoctorApplication.doctor
														.getUserInfo().speciality,
												responseHandler);
							}
						});
			}
			break;
		case R.id.rl_sheng:
			// Each level opens the same picker with its own tag and request code. The city and
			// district pickers also get the parent id, which may be empty if the level above has
			// not been chosen.
			Intent shengIntent = new Intent(EditAddressActivity.this,
					SelectedAddressActivity.class);
			shengIntent.putExtra("tag", 100);
			startActivityForResult(shengIntent, 10);
			break;
		case R.id.rl_shi:
			Intent shiIntent = new Intent(EditAddressActivity.this,
					SelectedAddressActivity.class);
			shiIntent.putExtra("tag", 101);
			shiIntent.putExtra("father", province_id);
			startActivityForResult(shiIntent, 11);
			break;
		case R.id.rl_qu:
			Intent xianIntent = new Intent(EditAddressActivity.this,
					SelectedAddressActivity.class);
			xianIntent.putExtra("tag", 102);
			xianIntent.putExtra("father", city_id);
			startActivityForResult(xianIntent, 12);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The level is chosen by result code, not request code: 200 carries a province, 300 a city
		// and 400 a district, each with "id" and "name" extras.
		if (resultCode == 200) {
			if (data != null && data.getExtras() != null) {
				// Picking the same province again changes nothing. A different id clears the city,
				// district and typed detail, so no child region from the old province survives.
				if (!TextUtils.equals(province_id, data.getExtras().getString("id"))) {
					city_id = "";
					city_name = "";
					area_id = "";
					area_name = "";
					province_id = data.getExtras().getString("id");
					province_name = data.getExtras().getString("name");
					mTxSheng.setText(province_name);
					mTxShi.setText("");
					mTxXian.setText("");
					mEdAddress.setText("");
				}
			}
		} else if (resultCode == 300) {
			if (data != null && data.getExtras() != null) {
				// A new city clears only the district; the typed detail is kept.
				if (!TextUtils.equals(city_id, data.getExtras().getString("id"))) {
					area_id = "";
					area_name = "";
					city_id = data.getExtras().getString("id");
					city_name = data.getExtras().getString("name");
					mTxShi.setText(city_name);
				}
			}
		} else if (resultCode == 400) {
			if (data != null && data.getExtras() != null) {
				// The district is the lowest level, so it is stored with no comparison and nothing
				// below it to clear.
				area_id = data.getExtras().getString("id");
				area_name = data.getExtras().getString("name");
				mTxXian.setText(area_name);
			}
		}
	}

	JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
		// A "line" of 1 marks success; only then are the new values copied into the shared cached
		// profile and the screen closed.
		public void onSuccess(JSONObject response) {
			try {
				int line = response.getInt("line");
				if (line == 1) {
					Toast.makeText(EditAddressActivity.this, "修改成功！",
							Toast.LENGTH_SHORT).show();
					DoctorApplication.doctor.getUserInfo().province = province_id;
					DoctorApplication.doctor.getUserInfo().city = city_id;
					DoctorApplication.doctor.getUserInfo().district = area_id;
					DoctorApplication.doctor.getUserInfo().latitude= latitude;
					DoctorApplication.doctor.getUserInfo().longitude= longitude;
					DoctorApplication.doctor.getUserInfo().address = mAddress;
					EditAddressActivity.this.finish();
				} else {
					Toast.makeText(EditAddressActivity.this, "修改失败！",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// A response without an integer "line" ends here, with no toast and the screen
				// left open.
				e.printStackTrace();
			}
		}
	};
}
