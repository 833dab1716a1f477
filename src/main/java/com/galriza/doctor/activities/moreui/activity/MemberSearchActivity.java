/*
 * Runs a live member search and lists the matches. Each non-empty change to the search box sends
 * one request with the "auth" token, page 1 and page size 100. The intent's "flag" extra chooses
 * between HttpRequestAPI.getMyPatient and getPatientList. Both use mHandler, which rebuilds
 * mDataList from the reply's data.data array and tells PatientAdapter to redraw. Tapping a row
 * opens FuruiWebActivity on HttpManager.eYishengHtmlApi plus that row's memberUrl. initView
 * creates mDataList and mAdapter, so it must run before the watcher or any reply can touch them.
 */
package com.galriza.doctor.activities.moreui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galriza.doctor.BaseActivity;
import com.galriza.doctor.R;
import com.galriza.doctor.activities.FuruiWebActivity;
import com.galriza.doctor.data.model.MyPatient;
import com.galriza.doctor.data.model.Ncd;
import com.galriza.doctor.network.HttpManager;
import com.galriza.doctor.network.HttpRequestAPI;
import com.galriza.module.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private EditText et_content;
	private SharedPreferences spf;
	private ListView list;
	/**
	 * Stays 1, because nothing in this class changes it, so every search asks only for the first
	 * page.
	 */
	private int currentPage = 1;
	/**
	 * Sent as the page size with page 1, so one search asks for up to 100 matches.
	 */
	private String pageSize = "100";
	private List<MyPatient> mDataList;
	private PatientAdapter mAdapter;
	private boolean flag;//为true时搜索我的会员，否则搜索患者列表
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_search);
		// With no "flag" extra on the intent this defaults to true, which selects the getMyPatient
		// search.
		flag = getIntent().getBooleanExtra("flag", true);
		// Every request reads the token from this store under "auth"; if it is missing, an empty
		// string is sent.
		spf = getSharedPreferences("doctor_user", 0);
		initView();
	}

	/**
	 * Sends a request on every keystroke that leaves the box non-empty, so typing "ab" sends a
	 * search for "a" and then one for "ab". Clearing the box sends nothing and leaves the last
	 * results on screen. The keyword is trimmed, so text of only spaces still sends a search with
	 * an empty keyword.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (!TextUtils.isEmpty(s)) {
				if(flag){
					HttpRequestAPI.getMyPatient(mHandler,
							spf.getString("auth", ""), currentPage+"",  pageSize,et_content.getText().toString().trim());
				}else {
					HttpRequestAPI.getPatientList(spf.getString("auth", ""), currentPage+"",  pageSize+"",et_content.getText().toString().trim(), mHandler);
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	private JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			// Cleared before the status check, so a reply whose status is not "ok" leaves the list
			// empty.
			mDataList.clear();
			try {
				if (response.getString("status").equals("ok")) {
					// If "data" is missing, getJSONObject throws, and control goes to the catch
					// below.
					JSONArray arr = response.getJSONObject("data").getJSONArray("data");
					if (arr != null && arr.length() != 0) {
						for (int i = 0; i < arr.length(); i++) {
							MyPatient _patient = new MyPatient();
							JSONObject obj = arr.getJSONObject(i);
							// Optional fields are copied only when present; otherwise the model
							// keeps its own default.
							if(obj.has("avatar")){
								_patient.setAvatar(obj.getString("avatar"));
							}
							if(obj.has("end_time")){
								_patient.setEnd_time(obj.getString("end_time"));
							}
							
							if(obj.has("gender")){
								_patient.setGender(obj.getString("gender"));
							}
							if(obj.has("realname")){
								_patient.setRealname(obj.getString("realname"));
							}
							
							if(obj.has("user_id")){
								_patient.setUser_id(obj.getString("user_id"));
							}
							if(obj.has("age")){
								// The server's "age" value is stored through setBirth, and getView
								// appends it after the gender text.
								_patient.setBirth(obj.getString("age"));
							}
							
							if(obj.has("memberUrl")){
								_patient.setMemberUrl(obj.getString("memberUrl"));
							}
							// This field is read without a has check, so a row that lacks it
							// throws JSONException. Rows already added stay in mDataList, and the
							// catch shows the error toast.
							_patient.setCommunicate_status(obj.getString("communicate_status"));
							if(obj.has("ncd_data")){
								// Each ncd entry must carry name, ncd_id and symptom_info; a
								// missing key throws and ends parsing the same way.
								JSONArray ncd_data = obj.getJSONArray("ncd_data");
								List<Ncd> _list = new ArrayList<Ncd>();
								for(int j=0;j<ncd_data.length();j++){
									JSONObject _obj = ncd_data.getJSONObject(j);
									Ncd _ncd = new Ncd();
									_ncd.setName(_obj.getString("name"));
									_ncd.setNcd_id(_obj.getString("ncd_id"));
									_ncd.setSymptom_info(_obj.getString("symptom_info"));
									_list.add(_ncd);
								}
								_patient.setNcd_data(_list);
							}
							
							mDataList.add(_patient);
						}
					}
				}
				// Runs for both the ok and not-ok branches, so the cleared or refilled list is
				// always redrawn.
				mAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
				mAdapter.notifyDataSetChanged();
				ToastUtil.showToast(MemberSearchActivity.this, "服务器异常");
			}
		}

		@Override
		public void onFailure(Throwable error) {
			ToastUtil.showToast(MemberSearchActivity.this, "服务器异常");
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list has no header rows added, so the click position indexes mDataList directly.
		MyPatient patient = (MyPatient)mAdapter.getItem(position);
		String url = patient.getMemberUrl();
		// A member URL that is empty or the literal text "null" makes the tap do nothing.
		if(TextUtils.isEmpty(url)||url.equals("null")){
			return;
		}
		// Joined to HttpManager.eYishengHtmlApi by plain string concatenation.
		url = HttpManager.eYishengHtmlApi + url;
		Intent intent = new Intent(this,FuruiWebActivity.class);
		intent.putExtra("title", "我的会员");
		intent.putExtra("loadURL", url);
		startActivity(intent);
		
	}
	
	private void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("会员搜索");
		et_content = (EditText) findViewById(R.id.name);
		list = (ListView) findViewById(R.id.lv_result);
		ImageView iv_back = (ImageView) findViewById(R.id.btn_back);
		
		// The watcher is attached before mDataList and mAdapter exist, but no text can change
		// until after initView returns.
		et_content.addTextChangedListener(textWatcher);
		mDataList = new ArrayList<MyPatient>();
		mAdapter = new PatientAdapter();
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private class PatientAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled rows through the ViewHolder stored in the view tag. Every branch below
		 * sets each view, so no value from an earlier row is left behind.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MemberSearchActivity.this).inflate(
						R.layout.listitem_my_patient_layout, parent, false);
				holder.img_photo = (ImageView) convertView
						.findViewById(R.id.photo);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.name);
				holder.tv_gender = (TextView) convertView
						.findViewById(R.id.gender);
				holder.tv_ncd = (TextView) convertView.findViewById(R.id.ncd);
				holder.iv_not_communicate = (ImageView) convertView.findViewById(R.id.iv_not_communicate);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MyPatient patient = (MyPatient)mDataList.get(position);
			String name = patient.getRealname();
			String gender = patient.getGender();
			String avatar =patient.getAvatar();
			String birth = patient.getBirth();
			List<Ncd> ncdList = patient.getNcd_data();
			String communicate_status = patient.getCommunicate_status();
			
			// Only the exact status "0" shows the not-communicating marker; any other value, or
			// none, hides it.
			if(!TextUtils.isEmpty(communicate_status)){
				if("0".equals(communicate_status)){
					holder.iv_not_communicate.setVisibility(View.VISIBLE);
				}else {
					holder.iv_not_communicate.setVisibility(View.GONE);
				}
			}else{
				holder.iv_not_communicate.setVisibility(View.GONE);
			}
			
			// The server may send the literal text "null", which is treated the same as no name.
			if(!TextUtils.isEmpty(name)&&!name.equals("null")){
				holder.tv_name.setText(name);
			}else {
				holder.tv_name.setText("");
			}
			
			// Gender "1" gives "男" and "2" gives "女", each followed by two spaces. For example,
			// gender "1" with age "45" shows "男  45". Any other gender code shows only the age.
			String _genderStr = "";
			if("1".equals(gender)){
				_genderStr = _genderStr + "男  ";
			}else if("2".equals(gender)){
				_genderStr = _genderStr + "女  ";
			}
			if(!TextUtils.isEmpty(birth)&&!birth.equals("null")){
				Log.d("MemberSearchActivity", "birth:" + birth);
				_genderStr = _genderStr + birth;
			}
			
			
			holder.tv_gender.setText(_genderStr);

			// At most three entries are shown, each as name plus "(symptom)" when symptom info is
			// non-empty. A newline follows every entry except the third. So entries A and B with
			// symptom "x" give "A\nB(x)\n", with a trailing newline.
			String ncdStr = "";
			if (ncdList != null && ncdList.size() != 0) {
				for (int i = 0; i < ncdList.size() && i != 3; i++) {
					ncdStr = ncdStr + ncdList.get(i).getName();
					if(!TextUtils.isEmpty(ncdList.get(i).getSymptom_info())){
						ncdStr = ncdStr +"("+ ncdList.get(i).getSymptom_info()+")";
					}
					if (i != 2) {
						ncdStr = ncdStr + "\n";
					}
				}
			}
			holder.tv_ncd.setText(ncdStr);

			// Empty or literal "null" avatar URLs skip loading and go straight to the default
			// photo below.
			if (!TextUtils.isEmpty(avatar) && !avatar.equals("null")) {
				ImageLoader.getInstance().displayImage(avatar, holder.img_photo,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								if (view != null) {
									((ImageView) view).setImageBitmap(null);
									((ImageView) view)
											.setImageResource(R.drawable.user_header_photo);
								}
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								if (loadedImage != null) {
									// 从loadedImage中得到圆形头像
									Bitmap btm = Bitmap.createScaledBitmap(loadedImage,(int)getResources().getDimension(R.dimen.photo_height),(int)getResources().getDimension(R.dimen.photo_height), false);
									Bitmap btm1 = ImageUtil.toRoundBitmapWithBorder(btm,
											btm.getWidth() / 2, -1);
									// createScaledBitmap can return the same bitmap when the size
									// already matches. Only a distinct scaled copy is recycled,
									// after the round bitmap has been made from it.
									if (btm != loadedImage) {
										btm.recycle();
									}
									((ImageView) view).setImageBitmap(null);
									((ImageView) view).setImageBitmap(btm1);
								} else {
									((ImageView) view).setImageBitmap(null);
									((ImageView) view)
											.setImageResource(R.drawable.user_header_photo);
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								if (view != null) {
									((ImageView) view).setImageBitmap(null);
									((ImageView) view)
											.setImageResource(R.drawable.user_header_photo);
								}
							}
						});
			} else {
				// Cleared first so an image from a recycled row does not linger before the default
				// resource is set.
				holder.img_photo.setImageBitmap(null);
				holder.img_photo.setImageResource(R.drawable.user_header_photo);
			}
			
			return convertView;
		}
		
		private  class ViewHolder{
			ImageView img_photo;
			TextView tv_name;
			TextView tv_gender;
			TextView tv_ncd;
			ImageView iv_not_communicate;
		}
		
	}
	
}
