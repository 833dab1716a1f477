/*
 * Edits the third registration step: bank details, an expertise note, a detailed address and a
 * province/city/area home location. Values are read from and written back to the same per-user
 * SharedPreferences file that CompleteInfoSecondActivity uses. The location is picked one level at
 * a time through SelectedAddressActivity. Each pick uses request code 200 and comes back with
 * result code 200, 300 or 400, and choosing a new parent level clears the levels below it. save()
 * stores every field without checks, sets the "third" marker and returns RESULT_OK.
 */
package com.galriza.doctor.activities.module.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriza.doctor.BaseActivity;
import com.galriza.doctor.DoctorApplication;
import com.galriza.doctor.R;
import com.galriza.doctor.activities.SelectedAddressActivity;

/**
 * Description: 补充资料第三步（编辑个人资料三）
 */
public class CompleteInfoThirdActivity extends BaseActivity implements
		OnClickListener {
	private EditText et_bankname;// 开户行
	private EditText et_bank_branch;// 支行
	private EditText et_card_name; // 银行卡持有人姓名
	private EditText et_card_number;// 卡号
	private EditText et_address; // 详细地址
	private EditText et_good_at; // 擅长
	private TextView tv_sheng_home; // 住家所在地_省
	private TextView tv_shi_home; // 住家所在地_市
	private TextView tv_qu_home; // 住家所在地_区
	private Button button;
	private SharedPreferences sp;
	// 住家所在省市区相关的数据
	private String province_id_home;
	private String city_id_home;
	private String area_id_home;
	private String province_name_home;
	private String city_name_home;
	private String area_name_home;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_info_third);
		// 获取SharedPreferences
		String account = DoctorApplication.doctor.getUserInfo().user_id + "";
		sp = getSharedPreferences(account, Context.MODE_PRIVATE);
		initView();
		initData();
	}

	private void initData() {

		province_id_home = sp.getString("province", "");
		city_id_home = sp.getString("city", "");
		area_id_home = sp.getString("area", "");
		province_name_home = sp.getString("province_name", "");
		city_name_home = sp.getString("city_name", "");
		area_name_home = sp.getString("area_name", "");
		// The province label is shown based on its id, while the city and area labels are shown
		// based on their names; otherwise the layout's placeholder text stays.
		if (!TextUtils.isEmpty(province_id_home)) {
			tv_sheng_home.setText(province_name_home);
		}
		if (!TextUtils.isEmpty(city_name_home)) {
			tv_shi_home.setText(city_name_home);
		}
		if (!TextUtils.isEmpty(area_name_home)) {
			tv_qu_home.setText(area_name_home);
		}

		String address = sp.getString("address", "");
		et_address.setText(address);
		String bankname = sp.getString("bankname", "");
		String bankbranch = sp.getString("bankbranch", "");
		String cardname = sp.getString("cardname", "");
		String cardnumber = sp.getString("cardnumber", "");
		String good = sp.getString("good", "");
		et_bankname.setText(bankname);
		et_bank_branch.setText(bankbranch);
		et_card_name.setText(cardname);
		et_card_number.setText(cardnumber);
		et_good_at.setText(good);
	}

	private void initView() {
		ImageView iv_back = (ImageView) findViewById(R.id.btn_back);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("补充资料");
		et_bankname = (EditText) findViewById(R.id.et_bank_name);
		et_bank_branch = (EditText) findViewById(R.id.et_bank_branch);
		et_card_name = (EditText) findViewById(R.id.et_card_name);
		et_card_number = (EditText) findViewById(R.id.et_card_number);
		tv_sheng_home = (TextView) findViewById(R.id.tv_sheng_home);
		tv_shi_home = (TextView) findViewById(R.id.tv_shi_home);
		tv_qu_home = (TextView) findViewById(R.id.tv_qu_home);
		et_address = (EditText) findViewById(R.id.et_home_address);
		et_good_at = (EditText) findViewById(R.id.et_good_at);
		button = (Button) findViewById(R.id.btn_finish);

		button.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		tv_sheng_home.setOnClickListener(this);
		tv_shi_home.setOnClickListener(this);
		tv_qu_home.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back: // 返回
			this.finish();
			break;
		case R.id.btn_finish: // 完成
			save();
			break;
		case R.id.tv_sheng_home: // 跳转到省市区
			Intent intent_sheng_home = new Intent(this,
					SelectedAddressActivity.class);
			// Taps on province, city and area send tags 100, 101 and 102; the last two also pass
			// the parent id as "father".
			intent_sheng_home.putExtra("tag", 100);
			startActivityForResult(intent_sheng_home, 200);
			break;
		case R.id.tv_shi_home:
			// A city can be chosen only after a province; until then this tap does nothing, just
			// as the area tap waits for a city.
			if (!TextUtils.isEmpty(province_id_home)) {
				Intent intent5 = new Intent(this, SelectedAddressActivity.class);
				intent5.putExtra("tag", 101);
				intent5.putExtra("father", province_id_home);
				startActivityForResult(intent5, 200);
			}
			break;
		case R.id.tv_qu_home:
			if (!TextUtils.isEmpty(city_id_home)) {
				Intent intent6 = new Intent(this, SelectedAddressActivity.class);
				intent6.putExtra("tag", 102);
				intent6.putExtra("father", city_id_home);
				startActivityForResult(intent6, 200);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 200) {
			// Result 200 carries a province. A different id clears the city and area ids and names
			// and resets their labels, so an old city can't stay paired with the new province;
			// choosing the same province again keeps them.
			if (resultCode == 200) {
				if (data != null && data.getExtras() != null
						&& !TextUtils.equals(province_id_home, data.getExtras().getString("id"))) {
					city_id_home = "";
					city_name_home = "";
					area_id_home = "";
					area_name_home = "";
					province_id_home = data.getExtras().getString("id");
					province_name_home = data.getExtras().getString("name");
					tv_sheng_home.setText(province_name_home);
					tv_shi_home.setText("市");
					tv_qu_home.setText("县/区");
				}
			} else if (resultCode == 300) {
				if (data != null && data.getExtras() != null
						&& !TextUtils.equals(city_id_home, data.getExtras().getString("id"))) {
					area_id_home = "";
					area_name_home = "";
					city_id_home = data.getExtras().getString("id");
					city_name_home = data.getExtras().getString("name");
					tv_shi_home.setText(city_name_home);
					tv_qu_home.setText("县/区");
				}
			} else if (resultCode == 400) {
				if (data != null && data.getExtras() != null) {
					area_id_home = data.getExtras().getString("id");
					area_name_home = data.getExtras().getString("name");
					tv_qu_home.setText(area_name_home);
				}
			}
		}
	}

	/**
	 * 保存
	 */
	private void save() {
		// Nothing is validated: empty fields are saved as empty strings, and unchosen location
		// levels are saved as whatever the fields hold.
		String bankname = et_bankname.getEditableText().toString();
		String bankbranch = et_bank_branch.getEditableText().toString();
		String cardname = et_card_name.getEditableText().toString();
		String cardnumber = et_card_number.getEditableText().toString();
		String good = et_good_at.getEditableText().toString();

		Editor editor = sp.edit();
		editor.putString("bankname", bankname);
		editor.putString("bankbranch", bankbranch);
		editor.putString("cardname", cardname);
		editor.putString("cardnumber", cardnumber);
		editor.putString("good", good);
		editor.putString("province", province_id_home);
		editor.putString("city", city_id_home);
		editor.putString("area", area_id_home);
		editor.putString("province_name", province_name_home);
		editor.putString("city_name", city_name_home);
		editor.putString("area_name", area_name_home);
		editor.putString("address", et_address.getEditableText().toString());
		// Marks the third step as done in the shared preferences file, alongside the "second"
		// marker from the previous step.
		editor.putBoolean("third", true);
		editor.commit();
		setResult(Activity.RESULT_OK);
		finish();
	}

}
