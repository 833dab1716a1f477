/*
 * Drives a three-step doctor profile completion screen. Its progress flags and field values live
 * in a SharedPreferences file named after the logged-in user's id. On create it reads the flags
 * "frist", "second" and "third". If none is set, it fetches the doctor's info from the server,
 * copies each filled section into the preferences, downloads the related images to local files and
 * then repaints the rows. Each row opens a step activity for result, and a RESULT_OK reply marks
 * that row done. Submitting runs checkComplete first and, only on a "success" status,
 * completeDoctor with the stored fields and three image files; success there sets the doctor's
 * status to "3" and closes the screen.
 */
package com.galriza.doctor.activities.module.register;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galriza.doctor.BaseActivity;
import com.galriza.doctor.DoctorApplication;
import com.galriza.doctor.R;
import com.galriza.doctor.data.db.DBUtil;
import com.galriza.doctor.network.HttpManager;
import com.galriza.doctor.network.HttpRequestAPI;
import com.galriza.doctor.utils.ImageCompressUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.ImageUtil;
import com.gartenix.lib.util.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back icon, the three rows and the finish button. Its
 * network and image callbacks are held in fields and share the dialog and sp fields with the
 * activity.
 */
public class DoctorInfoMainActivity extends BaseActivity  implements OnClickListener{
	
	
	private ImageView btn_back;
	private View rl_first;
	private View rl_second;
	private View rl_third;
	
	private TextView tv_1;
	private TextView tv_2;
	private TextView tv_3;
	
	private TextView tv_11;
	private TextView tv_22;
	private TextView tv_33;
	
	private Button button;
	
	private ImageView iv_1;
	private ImageView iv_2;
	private ImageView iv_3;
	
	/**
	 * Per-user preferences holding both the step flags and every field sent on submit. It is
	 * opened in onCreate before initView and initData, so every later method expects it to be set.
	 */
	private SharedPreferences sp;
	
	/**
	 * In-memory copies of the "frist", "second" and "third" flags. Only first and second gate the
	 * finish button and commit; third only changes how its row looks.
	 */
	private boolean first;
	private boolean second;
	private boolean third;
	
	/**
	 * Progress dialog created by commit and dismissed by the callbacks that end the submit chain;
	 * it stays null until the first commit.
	 */
	private Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_info_main);
		// The user id becomes the preferences file name, so each account on the device keeps its
		// own saved profile. Appending "" turns the id into a String.
		String account = DoctorApplication.doctor.getUserInfo().user_id+"";
		sp = getSharedPreferences(account, 0);
		// initView must run before initData because initData may call initUI, which writes to the
		// views looked up here.
		initView();
		initData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK leaves the rows and flags unchanged. The request codes
		// 101 to 103 match the ones onClick passes to startActivityForResult.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 101:
				tv_1.setTextColor(Color.parseColor("#377bbd"));
				tv_11.setVisibility(View.GONE);
				iv_1.setImageResource(R.drawable.icon_finish);
				// Only the in-memory flag is set here; this method does not write anything to sp.
				first = true;
				// The button is enabled as soon as both required steps are done, whichever
				// finishes second. For example, after 102 and then 101, it is this branch that
				// enables it.
				if(first && second){
					button.setClickable(true);
					button.setBackgroundResource(R.drawable.login_btn_bg);
					button.setTextColor(Color.WHITE);
				}
				break;
			case 102:
				tv_2.setTextColor(Color.parseColor("#377bbd"));
				tv_22.setVisibility(View.GONE);
				iv_2.setImageResource(R.drawable.icon_finish);
				second = true;
				if(first && second){
					button.setClickable(true);
					button.setBackgroundResource(R.drawable.login_btn_bg);
					button.setTextColor(Color.WHITE);
				}
				break;
			case 103:
				tv_3.setTextColor(Color.parseColor("#377bbd"));
				tv_33.setVisibility(View.GONE);
				iv_3.setImageResource(R.drawable.icon_finish);
				// Finishing step three alone never enables submit, because the check still needs
				// first and second.
				third = true;
				if(first && second){
					button.setClickable(true);
					button.setBackgroundResource(R.drawable.login_btn_bg);
					button.setTextColor(Color.WHITE);
				}
				break;

			default:
				break;
			}
		}
	}

	private void initView() {
		btn_back = (ImageView) findViewById(R.id.btn_back);
		((TextView)findViewById(R.id.tv_title)).setText("完善资料");
		
		rl_first = findViewById(R.id.rl_frist);
		rl_second = findViewById(R.id.rl_second);
		rl_third = findViewById(R.id.rl_third);
		
		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_2 = (TextView) findViewById(R.id.tv_2);
		tv_3 = (TextView) findViewById(R.id.tv_3);
		
		tv_11 = (TextView) findViewById(R.id.tv_11);
		tv_22 = (TextView) findViewById(R.id.tv_22);
		tv_33 = (TextView) findViewById(R.id.tv_33);
		
		iv_1 = (ImageView) findViewById(R.id.iv_go_1);
		iv_2 = (ImageView) findViewById(R.id.iv_go_2);
		iv_3 = (ImageView) findViewById(R.id.iv_go_3);
		
		button = (Button) findViewById(R.id.btn_finish);
		
		btn_back.setOnClickListener(this);
		rl_first.setOnClickListener(this);
		rl_second.setOnClickListener(this);
		rl_third.setOnClickListener(this);
		button.setOnClickListener(this);
	}
	
	private void initData(){
		// "frist" is the key this screen uses for step one everywhere, so initUI and
		// initRemoteData must use the same spelling.
		first =  sp.getBoolean("frist", false);
		second = sp.getBoolean("second", false);
		third  = sp.getBoolean("third", false);
		// The server is asked only when no step is saved locally. If any flag is saved, the local
		// data is shown and the server copy is not fetched.
		if(!first&&!second&&!third){
			// The response arrives asynchronously in mDoctorInfoHandler, which passes it to
			// initRemoteData, and that in turn calls initUI.
			HttpRequestAPI.getDoctorInfo(DoctorApplication.doctor.getAUTH(), mDoctorInfoHandler);
		}else{
			initUI();
		}
	}
	
	/**
	 * Re-reads the flags from sp instead of trusting the fields, because initRemoteData writes
	 * them to sp just before calling this.
	 */
	private void initUI(){
		first =  sp.getBoolean("frist", false);
		second = sp.getBoolean("second", false);
		third  = sp.getBoolean("third", false);
		if(first){
			tv_1.setTextColor(Color.parseColor("#377bbd"));
			tv_11.setVisibility(View.GONE);
			iv_1.setImageResource(R.drawable.icon_finish);
		}
		if(second){
			tv_2.setTextColor(Color.parseColor("#377bbd"));
			tv_22.setVisibility(View.GONE);
			iv_2.setImageResource(R.drawable.icon_finish);
			
		}
		if(third){
			tv_3.setTextColor(Color.parseColor("#377bbd"));
			tv_33.setVisibility(View.GONE);
			iv_3.setImageResource(R.drawable.icon_finish);
		}
		// This only switches the button into its enabled style; it does not set the button's
		// starting look.
		if(first&&second){
			button.setClickable(true);
			button.setBackgroundResource(R.drawable.login_btn_bg);
			button.setTextColor(Color.WHITE);
		}
		// Status "3" overrides the enabled state set just above, so a submitted profile shows the
		// waiting text while that status holds. Calling equals on getStatus() requires it to be
		// non-null.
		if(DoctorApplication.doctor.getStatus().equals("3")){//审核中
			button.setClickable(false);
			button.setText("审核中，请等待");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:				//返回
			finish();
			break;
		case R.id.rl_frist:				//基本信息
			// While the status is "3", each row refuses to open its step, so the saved fields
			// can't change between submission and review.
			if(DoctorApplication.doctor.getStatus().equals("3")){//审核中
				Toast.makeText(DoctorInfoMainActivity.this, "审核中，暂不能修改", 0).show();
				return;
			}
			Intent intent_first = new Intent(this, CompleteInfoFristActivity.class);
			// Request code 101 is matched in onActivityResult to mark row one done.
			startActivityForResult(intent_first, 101);
			break;
		case R.id.rl_second:			//资质认证
			if(DoctorApplication.doctor.getStatus().equals("3")){//审核中
				Toast.makeText(DoctorInfoMainActivity.this, "审核中，暂不能修改", 0).show();
				return;
			}
			Intent intent_second = new Intent(this, CompleteInfoSecondActivity.class);
			startActivityForResult(intent_second, 102);
			break;
		case R.id.rl_third:				//绑定银行
			if(DoctorApplication.doctor.getStatus().equals("3")){//审核中
				Toast.makeText(DoctorInfoMainActivity.this, "审核中，暂不能修改", 0).show();
				return;
			}
			Intent intent_third = new Intent(this, CompleteInfoThirdActivity.class);
			startActivityForResult(intent_third, 103);
			break;
		case R.id.btn_finish:			//提交
			// This flag check is what stops an incomplete submission, whatever the button's
			// clickable state is.
			if(first && second){
				commit();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Asks the server to validate the work address, id number and certificate code before any
	 * files are uploaded. The full upload happens only from checkHanlder after a "success" status.
	 */
	private void commit(){
		dialog = ToastUtils.showToastDialogNoClose(this, "提交中，请等待", 1, true);
		String auth = DoctorApplication.doctor.getAUTH();
		String unit2 = sp.getString("workaddress", "");
		String idcode = sp.getString("idcode", "");
		String ctcode = sp.getString("ctcode", "");
		HttpRequestAPI.checkComplete(auth, unit2, idcode, ctcode, checkHanlder);
	}
	/**
	 * A "success" status moves on to checkSuccessCommit with the dialog still showing. "error"
	 * dismisses the dialog and shows the server's message.
	 */
	JsonHttpResponseHandler checkHanlder = new JsonHttpResponseHandler(){
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			if(response!=null){
				try {
					String status = response.getString("status");
					if("success".equals(status)){
						checkSuccessCommit();
					}else if("error".equals(status)){
						if(dialog!=null){
							dialog.dismiss();
						}
						String data = response.getString("message");
						Toast.makeText(DoctorInfoMainActivity.this, data, 0).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		@Override
		public void onFailure(Throwable error) {
			if(dialog!=null){
				dialog.dismiss();
			}
			Toast.makeText(DoctorInfoMainActivity.this, error.toString(), 0).show();
		}
	};
	
	/**
	 * Gathers every step's saved fields from sp, with missing keys defaulting to empty strings.
	 * The two certificate image paths are checked before the upload request is made.
	 */
	private void checkSuccessCommit(){
		String auth = DoctorApplication.doctor.getAUTH();
		String avartar = sp.getString("header", "");
		File fileHeader = new File(avartar);
		
		String unit = sp.getString("unitid", "");
		String unit2 = sp.getString("workaddress", "");
		
		String province = sp.getString("province", "");
		String city = sp.getString("city", "");
		String district = sp.getString("area", "");
		String address = sp.getString("address", "");
		
		String grade = sp.getString("zhicheng", "");
		String workprovince = sp.getString("workprovince", "");
		String workcity = sp.getString("workcity", "");
		String workarea = sp.getString("workarea", "");
		
		String idcode = sp.getString("idcode", "");
		String great = sp.getString("good", "");
		String path_idcard = sp.getString("path_idcard", "");
		// Both image paths are required: if either is missing, the dialog closes with a message
		// and nothing is uploaded.
		if(TextUtils.isEmpty(path_idcard)){
			if(dialog!=null){
				dialog.dismiss();
			}
			Toast.makeText(DoctorInfoMainActivity.this, "身份证照片为空", 0).show();
			return;
		}
		// The id-card image is decoded through ImageCompressUtil and written back to the same
		// path, so the uploaded file is the processed version and replaces the stored one.
		Bitmap idcard = ImageCompressUtil.getimage(path_idcard);
		ImageUtil.saveBitmap(idcard, path_idcard);
		File fileIdcard = new File(path_idcard);
		String cttype = sp.getString("cttype", "");
		String ctcode = sp.getString("ctcode", "");
		String path_ctcard = sp.getString("path_ctcard", "");
		if(TextUtils.isEmpty(path_ctcard)){
			if(dialog!=null){
				dialog.dismiss();
			}
			Toast.makeText(DoctorInfoMainActivity.this, "资格证照片为空", 0).show();
			return;
		}
		Bitmap ctcard = ImageCompressUtil.getimage(path_ctcard);
		ImageUtil.saveBitmap(ctcard, path_ctcard);
		File fileCtcard = new File(path_ctcard);
		String cardnumber = sp.getString("cardnumber", "");
		String cardname = sp.getString("cardname", "");
		String bankname = sp.getString("bankname", "");
		String bankbranch = sp.getString("bankbranch", "");
		
		String intro = sp.getString("introduce", "");
		
		// The response goes to mHandler, which ends the submit chain.
		HttpRequestAPI.completeDoctor(auth, fileHeader, unit, unit2, province, city, district, address, workprovince, workcity, workarea, grade, idcode, fileIdcard, cttype, ctcode, fileCtcard, cardnumber, cardname, bankname, bankbranch, intro, great, mHandler);
	}
	
	/**
	 * On "success", the status is set to "3" locally, which locks the rows and button as pending
	 * review, and then the activity finishes. Any other status shows the server's message, and a
	 * JSONException shows a generic failure toast.
	 */
	JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler(){
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			if(response!=null){
				try {
					String status = response.getString("status");
					if("success".equals(status)){
						DoctorApplication.doctor.setStatus("3");
						if(dialog!=null){
							dialog.dismiss();
						}
						finish();
					}else{
						if(dialog!=null){
							dialog.dismiss();
						}
						Toast.makeText(DoctorInfoMainActivity.this, response.getString("message"), 0).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(dialog!=null){
						dialog.dismiss();
					}
					Toast.makeText(DoctorInfoMainActivity.this, "提交失败", 0).show();
				}
			}
		}
		@Override
		public void onFailure(Throwable error) {
			if(dialog!=null){
				dialog.dismiss();
			}
			Toast.makeText(DoctorInfoMainActivity.this, error.toString(), 0).show();
			error.toString();
		}
		
	};
	
	/**
	 * Only a "success" response carrying data.info reaches initRemoteData. For a failure or any
	 * other status no row is marked, because initUI is never called.
	 */
	JsonHttpResponseHandler mDoctorInfoHandler = new JsonHttpResponseHandler(){
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			if(response!=null){
				try {
					String status = response.getString("status");
					if("success".equals(status)){
						JSONObject data = response.getJSONObject("data");
						JSONObject info = data.getJSONObject("info");
						initRemoteData(info);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		public void onFailure(Throwable error) {
			error.toString();
		};
	};

	
	/**
	 * Each section is saved only if its key field is non-empty: province2 for step one, id_card_no
	 * for step two and bank_card_no for step three. A JSON key missing from the response throws
	 * JSONException and aborts the rest, including initUI.
	 */
	private void initRemoteData(JSONObject data){
		try {
			String header = data.getString("avatar");
			String workprovince = data.getString("province2");
			String workcity = data.getString("city2");
			String workarea = data.getString("district2");
			String grade = data.getString("grade");
			String introduce = data.getString("introduce");
			String unitid = data.getString("unit");
			String unit_name = data.getString("unit_name");
			if(!TextUtils.isEmpty(workprovince)){
				Editor edit = sp.edit();
				edit.putString("zhicheng", grade);
				edit.putString("workprovince", workprovince);
				edit.putString("workcity", workcity);
				edit.putString("workarea", workarea);
				edit.putString("unitid", unitid);
				edit.putString("unit_name", unit_name);
				edit.putString("introduce", introduce);
				// Ids are turned into display names through the local area tables. Levels 1, 2 and
				// 3 select the province, city and area tables in getAreaNameById.
				edit.putString("workprovince_name", getAreaNameById(1, workprovince));
				edit.putString("workcity_name", getAreaNameById(2, workcity));
				edit.putString("workarea_name", getAreaNameById(3, workarea));
				edit.putBoolean("frist", true);
				edit.commit();
				// The download is asynchronous, so listener1 may store the local path under
				// "header" after initUI has already run. The URL is HttpManager.imageUrl with the
				// server's relative path appended.
				ImageLoader.getInstance().loadImage(HttpManager.imageUrl+header, listener1);
			}
			String idcode = data.getString("id_card_no");
			String path_idcard = data.getString("id_card_img");
			String cttype = data.getString("license_type");
			String path_ctcard = data.getString("license_img");
			String ctcode = data.getString("license_code");
			if(!TextUtils.isEmpty(idcode)){
				Editor edit = sp.edit();
				edit.putString("idcode", idcode);
				edit.putString("ctcode", ctcode);
				edit.putString("cttype", cttype);
				edit.putBoolean("second", true);
				edit.commit();
				// listener2 and listener3 fill "path_idcard" and "path_ctcard" when their
				// downloads finish. Until then, checkSuccessCommit finds those paths empty and
				// refuses to submit.
				ImageLoader.getInstance().loadImage(HttpManager.imageUrl+path_idcard, listener2);
				ImageLoader.getInstance().loadImage(HttpManager.imageUrl+path_ctcard, listener3);
			}
			
			String province = data.getString("province");
			String city = data.getString("city");
			String area = data.getString("district");
			String address = data.getString("address");
			String bankname = data.getString("bank_name");
			String bankbranch = data.getString("bank_card_address");
			String cardname = data.getString("bank_card_host");
			String cardnumber = data.getString("bank_card_no");
			
			if(!TextUtils.isEmpty(cardnumber)){
				Editor edit = sp.edit();
				edit.putString("bankname", bankname);
				edit.putString("bankbranch", bankbranch);
				edit.putString("cardname", cardname);
				edit.putString("cardnumber", cardnumber);
				edit.putString("province", province);
				edit.putString("city", city);
				edit.putString("area", area);
				edit.putString("province_name", getAreaNameById(1, province));
				edit.putString("city_name", getAreaNameById(2, city));
				edit.putString("area_name", getAreaNameById(3, area));
				edit.putString("address", address);
				edit.putBoolean("third", true);
				edit.commit();
			}
			
			// Runs after all the commits above so that it reads the newly written flags.
			initUI();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	ImageLoadingListener listener1 = new ImageLoadingListener(){
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			
		}
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			
		}
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
					// The file name is the current time to the second, with the hour taken from
					// hh, the 12-hour field.
					String time = new SimpleDateFormat("yyyyMMddhhmmss").format(new Date());
					// The avatar is written to external storage, while listener2 and listener3
					// write under the app's private files directory.
					String fileNmae = Environment.getExternalStorageDirectory().toString()+
							File.separator+"dong/image/" + time+".jpg";
					File myCaptureFile = new File(fileNmae);
					// mkdirs creates the dong/image folders on first use; saving the bitmap needs
					// them to exist.
					if(!myCaptureFile.getParentFile().exists()){
						myCaptureFile.getParentFile().mkdirs();
					}
					boolean saveBitmap = ImageUtil.saveBitmap(loadedImage, fileNmae, false);
					// Only a successful save updates "header", so a failed save keeps whatever
					// path was stored before.
					if(saveBitmap){
						sp.edit().putString("header", fileNmae).commit();
					}
		}
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			
		}
	};
	
	ImageLoadingListener listener2 = new ImageLoadingListener(){
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			
		}
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			
		}
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
					String time = new SimpleDateFormat("yyyyMMddhhmmss").format(new Date());
					// The idcard_ prefix keeps this file apart from the ctcard_ files saved to the
					// same folder by listener3.
					String fileNmae = DoctorInfoMainActivity.this.getFilesDir().toString()+
							File.separator+"dong/image/idcard_" + time+".jpg";
					File myCaptureFile = new File(fileNmae);
					if(!myCaptureFile.getParentFile().exists()){
						myCaptureFile.getParentFile().mkdirs();
					}
					boolean saveBitmap = ImageUtil.saveBitmap(loadedImage, fileNmae, true);
					if(saveBitmap){
						// checkSuccessCommit reads this path and reprocesses the file before
						// uploading it.
						sp.edit().putString("path_idcard", fileNmae).commit();
					}
		}
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			
		}
	};
	
	ImageLoadingListener listener3 = new ImageLoadingListener(){
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			
		}
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			
		}
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
					String time = new SimpleDateFormat("yyyyMMddhhmmss").format(new Date());
					String fileNmae = DoctorInfoMainActivity.this.getFilesDir().toString()+
							File.separator+"dong/image/ctcard_" + time+".jpg";
					File myCaptureFile = new File(fileNmae);
					if(!myCaptureFile.getParentFile().exists()){
						myCaptureFile.getParentFile().mkdirs();
					}
					boolean saveBitmap = ImageUtil.saveBitmap(loadedImage, fileNmae, true);
					if(saveBitmap){
						// Stored path later read by checkSuccessCommit as the certificate image to
						// upload.
						sp.edit().putString("path_ctcard", fileNmae).commit();
					}
		}
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	
	/**
	 * Looks up a name by id in one of three content-provider tables, chosen by type (1 province, 2
	 * city, 3 area). If several rows match, the last one wins. No match or an unknown type returns
	 * the initial empty name.
	 */
	private String getAreaNameById(int type, String id){
		Cursor cursor = null;
		String name = "";
		switch (type) {
		case 1:
			cursor = getContentResolver().query(DBUtil.CONTENT_URI_PROVINCE, null, "provinceID=?", new String[]{id}, null);
			if(cursor != null && cursor.getCount()!=0){
				while (cursor.moveToNext()) {
					name = cursor.getString(cursor.getColumnIndex("province"));
				}
			}
			break;
		case 2:
			cursor = getContentResolver().query(DBUtil.CONTENT_URI_CITY, null, "cityID=?", new String[]{id}, null);
			if(cursor != null && cursor.getCount()!=0){
				while (cursor.moveToNext()) {
					name = cursor.getString(cursor.getColumnIndex("city"));
				}
			}
			break;
		case 3:
			cursor = getContentResolver().query(DBUtil.CONTENT_URI_AREA, null, "areaID=?", new String[]{id}, null);
			if(cursor != null && cursor.getCount()!=0){
				while (cursor.moveToNext()) {
					name = cursor.getString(cursor.getColumnIndex("area"));
				}
			}
			break;
		}
		
		// Closes the cursor for whichever branch opened it. The cursor stays null for an unknown
		// type, hence the null check.
		if(cursor!=null && !cursor.isClosed()){
			cursor.close();
		}
		return name;
	}
}
