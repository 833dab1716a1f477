/*
 * Collects a doctor's profile (avatar, title, work region and unit, optional home region,
 * self-introduction) and keeps it in a SharedPreferences file named after the user id. initData
 * restores earlier values from that file. onClick opens the region picker, the unit list or the
 * avatar menu. onActivityResult routes each reply by request code and result code. Picking a work
 * province opens the city picker, and picking a city opens the district picker; choosing a
 * district then triggers a network request whose handler fills the unit names and ids. save checks
 * the fields in a fixed order and writes everything only when all checks pass.
 */
package com.galriza.doctor.activities.module.register;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galriza.doctor.BaseActivity;
import com.galriza.doctor.DoctorApplication;
import com.galriza.doctor.R;
import com.galriza.doctor.activities.SelectedAddressActivity;
import com.galriza.doctor.network.HttpRequestAPI;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.ImageUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompleteInfoFristActivity extends BaseActivity implements OnClickListener{
	private TextView tv_sheng,tv_sheng_home, tv_shi,tv_shi_home, tv_qu,tv_qu_home,tv_unit;
	private EditText et_address, et_introduce, et_address_home;
	/**
	 * Ids and names of the work region as returned by the picker. An empty id for one level stops
	 * onClick from opening the next level's picker. unit_id and work_place are alternatives: save
	 * accepts either one being non-empty.
	 */
	private String province_id, province_name, city_id, city_name, area_id, area_name, unit_id,unit_name,work_place;
	/**
	 * Home-region fields stay null until a home province is first picked; save writes the home
	 * keys only when province_id_home is non-null.
	 */
	private String province_id_home, province_name_home, city_id_home, city_name_home, area_id_home, area_name_home,home_place;
	private Spinner spinner,sp_unit;
	/**
	 * Spinner position of the chosen title. Position 0 counts as nothing chosen, and save rejects
	 * it.
	 */
	private int zhicheng_type = 0;
	/**
	 * Per-user preferences file opened in onCreate; initData reads it, and save and sentPicToNext
	 * write to it.
	 */
	private SharedPreferences sp;
	private PopupWindow pw;
	private ImageView iv_header;
	/**
	 * Set only when a saved avatar file still exists on load or a cropped image was written to
	 * disk; save stops while this is false.
	 */
	private boolean isHeaderSelected;
	/**
	 * Path of the file created in photo() for the camera to fill; read back when request code 1
	 * returns.
	 */
	private String path;
	/**
	 * Parallel to data: data holds the unit names shown in the list and ids[i] is the id of
	 * data.get(i). The position returned by the unit list indexes this array.
	 */
	private String[] ids;
	private ArrayList<String> data = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.complete_info_frist_activity);
		// The user id becomes the preferences file name, so each account keeps its own saved
		// draft.
		String account = ""+ DoctorApplication.doctor.getUserInfo().user_id;
		sp = getSharedPreferences(account,MODE_PRIVATE);
		
		// initView must run first, because initData writes into the views it looks up.
		initView();
		initData();
	}
	private void initData(){
		
		// The title is stored as a string; the default "0" restores spinner position 0, the
		// unchosen state.
		zhicheng_type = Integer.parseInt(sp.getString("zhicheng","0"));
		spinner.setSelection(zhicheng_type);
		
		
		province_id = sp.getString("workprovince", "");
		city_id = sp.getString("workcity", "");
		area_id = sp.getString("workarea", "");
		work_place = sp.getString("workaddress", "");
		
		unit_name = sp.getString("unit_name", "");
		unit_id = sp.getString("unitid", "");
		// A saved free-text work address wins: the text box is shown and the unit picker hidden.
		// Otherwise the picker shows the saved unit name, if there is one.
		if(!TextUtils.isEmpty(work_place)){
			et_address.setVisibility(View.VISIBLE);
			et_address.setText(work_place);
			tv_unit.setVisibility(View.GONE);
		}else{
			et_address.setVisibility(View.GONE);
			tv_unit.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(unit_name)){
				tv_unit.setText(unit_name);
			}
		}
		

		province_name = sp.getString("workprovince_name", "");
		city_name= sp.getString("workcity_name", "");
		area_name= sp.getString("workarea_name", "");
		// Only the province name is tested; the city and district names are copied even when
		// empty.
		if(!TextUtils.isEmpty(province_name)){
			tv_sheng.setText(province_name);
			tv_shi.setText(city_name);
			tv_qu.setText(area_name);
		}
		
		
		 String header = sp.getString("header", "");
		 // The avatar is restored only if the stored path still points to an existing file;
		 // otherwise isHeaderSelected stays false and save will ask for an avatar.
		 if(!TextUtils.isEmpty(header)){
			 File file = new File(header);
			 if(file.exists()){
				 iv_header.setImageBitmap(ImageUtil.createBitmap(header));
				 isHeaderSelected = true;
			 }
		 }
		 
		 String introduce = sp.getString("introduce", "");
		 et_introduce.setText(introduce);
		 
		 
	}
	private void initView(){
		ImageView iv_back = (ImageView) findViewById(R.id.btn_back);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("个人信息");
		
		iv_header = (ImageView) findViewById(R.id.iv_upload_header);
		tv_sheng = (TextView) findViewById(R.id.tv_sheng);
		tv_sheng_home = (TextView) findViewById(R.id.tv_sheng_home);
		tv_shi = (TextView) findViewById(R.id.tv_shi);
		tv_shi_home = (TextView) findViewById(R.id.tv_shi_home);
		tv_qu = (TextView) findViewById(R.id.tv_qu);
		tv_qu_home = (TextView) findViewById(R.id.tv_qu_home);
		
		et_address = (EditText) findViewById(R.id.et_address);
		et_address_home = (EditText) findViewById(R.id.et_home_address);
		Button button = (Button) findViewById(R.id.btn_finish);
		
		et_introduce = (EditText) findViewById(R.id.et_user_info);
		tv_unit = (TextView)findViewById(R.id.tv_unit);
		tv_unit.setOnClickListener(this);
		
		spinner = (Spinner) findViewById(R.id.spinner);
		sp_unit = (Spinner) findViewById(R.id.sp_unit);
		// Keeps zhicheng_type equal to the spinner's current position, which is what save checks
		// and stores.
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				zhicheng_type = position;

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		iv_header.setOnClickListener(this);
		tv_sheng.setOnClickListener(this);
		tv_sheng_home.setOnClickListener(this);
		tv_shi.setOnClickListener(this);
		tv_shi_home.setOnClickListener(this);
		tv_qu.setOnClickListener(this);
		tv_qu_home.setOnClickListener(this);
		button.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		// Work-region pickers use request code 100 and home-region pickers use 200, so
		// onActivityResult knows which fields to update. The extra "tag" 100, 101 or 102 selects
		// the province, city or district level, and "father" carries the parent id.
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_finish:	
			save();
			break;
		
		case R.id.tv_sheng_home:
			Intent intent_sheng_home = new Intent(CompleteInfoFristActivity.this,
					SelectedAddressActivity.class);
			intent_sheng_home.putExtra("tag", 100);
			startActivityForResult(intent_sheng_home, 200);
			break;
		case R.id.tv_shi_home:
			// The city and district pickers need a parent id, so the tap does nothing until the
			// level above has been chosen.
			if (!TextUtils.isEmpty(province_id_home)) {
				Intent intent5 = new Intent(CompleteInfoFristActivity.this,
						SelectedAddressActivity.class);
				intent5.putExtra("tag", 101);
				intent5.putExtra("father", province_id_home);
				startActivityForResult(intent5, 200);
			}
			break;
		case R.id.tv_qu_home:
			if (!TextUtils.isEmpty(city_id_home)) {
				Intent intent6 = new Intent(CompleteInfoFristActivity.this,
						SelectedAddressActivity.class);
				intent6.putExtra("tag", 102);
				intent6.putExtra("father", city_id_home);
				startActivityForResult(intent6, 200);
			}
			break;
		case R.id.iv_upload_header:
			//关闭软键盘
			hideKeyboard();
			popupWindow();
			break;
		case R.id.tv_sheng:
			Intent intent = new Intent(CompleteInfoFristActivity.this,
					SelectedAddressActivity.class);
			intent.putExtra("tag", 100);
			startActivityForResult(intent, 100);
			break;
		case R.id.tv_shi:
			if (!TextUtils.isEmpty(province_id)) {
				Intent intent2 = new Intent(CompleteInfoFristActivity.this,
						SelectedAddressActivity.class);
				intent2.putExtra("tag", 101);
				intent2.putExtra("father", province_id);
				startActivityForResult(intent2, 100);
			}
			break;
		case R.id.tv_qu:
			if (!TextUtils.isEmpty(city_id)) {
				Intent intent3 = new Intent(CompleteInfoFristActivity.this,
						SelectedAddressActivity.class);
				intent3.putExtra("tag", 102);
				intent3.putExtra("father", city_id);
				startActivityForResult(intent3, 100);
			}
			break;
		case R.id.tv_unit:
			//单位选择
			if(data.size()==0){
				Toast.makeText(CompleteInfoFristActivity.this, "没有可选择的单位", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent in = new Intent(this,UnitListActivity.class);
			in.putStringArrayListExtra("data", data);
			startActivityForResult(in, 300);
			break;
		}
	}
	
	/**
	 * Checks run in this order: avatar, work region, introduction, title, then unit or address.
	 * The first failure shows a toast and returns, and nothing is written.
	 */
	private void save(){
		work_place = et_address.getEditableText().toString();
		home_place = et_address_home.getEditableText().toString();
		String introduce = et_introduce.getEditableText().toString();
		if(!isHeaderSelected){
			 Toast.makeText(CompleteInfoFristActivity.this, "请上传头像",
	                    Toast.LENGTH_SHORT).show();
			 return;
		}
		 
		// All three work region names must be non-empty. For example, if a province and city are
		// chosen but no district, area_name is "" and the else branch shows its toast.
		if(!TextUtils.isEmpty(province_name) && !TextUtils.isEmpty(city_name) && !TextUtils.isEmpty(area_name) ){
			if(TextUtils.isEmpty(introduce)){
				Toast.makeText(this, "个人简介不能为空", Toast.LENGTH_SHORT).show();
			}else{
				if(zhicheng_type==0){
					Toast.makeText(this, "请选择你的职称", Toast.LENGTH_SHORT).show();
				}else{
					// Either a unit picked from the list or a typed work address satisfies this
					// check.
					if(TextUtils.isEmpty(unit_id) && TextUtils.isEmpty(work_place)){
						Toast.makeText(this, "请填写单位名称", Toast.LENGTH_SHORT).show();
						return;
					}
					Editor editor = sp.edit();
					editor.putString("zhicheng",zhicheng_type+"");
					editor.putString("workprovince", province_id);
					editor.putString("workcity", city_id);
					editor.putString("workarea", area_id);
					editor.putString("unitid", unit_id);
					
					editor.putString("unit_name", unit_name);
					editor.putString("workaddress", work_place);
					
					editor.putString("workprovince_name", province_name);
					editor.putString("workcity_name", city_name);
					editor.putString("workarea_name", area_name);
					
					editor.putString("introduce", introduce);
					// Home keys are written only after a home province has been picked; otherwise
					// the values already stored under those keys are left unchanged.
					if(province_id_home != null){// 选择了居住地
						editor.putString("province", province_id_home);
						editor.putString("city", city_id_home);
						editor.putString("area", area_id_home);
						editor.putString("province_name", province_name_home);
						editor.putString("city_name", city_name_home);
						editor.putString("area_name", area_name_home);
						editor.putString("address", home_place);
					}
					editor.putBoolean("frist", true);
					// commit writes synchronously, so the values are stored before RESULT_OK
					// reaches the caller.
					editor.commit();
					
					setResult(RESULT_OK);
					finish();
				}			
			}
		}else{
			Toast.makeText(this, "工作单位不能为空", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Three separate checks follow: RESULT_OK for the photo request codes 1 to 3, then region
		// replies for request codes 100 and 200, where the picker's result code 200, 300 or 400
		// means province, city or district, and finally the unit list under code 300.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
	           //拍照获取图片
	            case 1:
	                // The camera reply carries no URI, so one is rebuilt from the file path
	                // recorded in photo().
	                Uri imgUri1 = Uri.parse("file://"+path);
	                if (imgUri1 != null) {
	                    startPhotoZoom(imgUri1);
	                }
	                break;
	            // 从相册获取图片
	            case 2:
	            	// A gallery pick returns the chosen image's URI in the reply data.
	            	Uri uri = data.getData();
	                  if (uri != null) {
	                      startPhotoZoom(uri);
	                  }
	                break;
	            //返回头像
	            case 3:
	            	// The crop screen returns the bitmap itself in the reply extras.
	            	sentPicToNext(data);
	                break;
	        }
		}
			
		// 省
				if (requestCode == 100) {
					if (resultCode == 200) {
						if(data != null && data.getExtras() != null){
							// City and district are cleared only when the province actually
							// changes; picking the same province again keeps them. After a change,
							// the city picker opens at once to continue the chain.
							if(!TextUtils.equals(province_id, data.getExtras().getString("id"))){
								city_id = "";
								city_name = "";
								area_id = "";
								area_name = "";
								province_id = data.getExtras().getString("id");
								province_name = data.getExtras().getString("name");
								
								tv_sheng.setText(province_name);
								tv_shi.setText("市");
								tv_qu.setText("县/区");
								// An empty province id ends the chain before the city picker would
								// open.
								if(TextUtils.isEmpty(province_id)){
									return;
								}
								Intent intent2 = new Intent(CompleteInfoFristActivity.this,SelectedAddressActivity.class);
								intent2.putExtra("tag", 101);
								intent2.putExtra("father", province_id);//上个界面传过来的id
								startActivityForResult(intent2, 100); 			
							}
						}			
					} else if (resultCode == 300) {
						if(data != null && data.getExtras() != null){
							// Same rule one level down: a changed city clears the district and
							// opens the district picker.
							if(!TextUtils.equals(city_id, data.getExtras().getString("id"))){
								area_id = "";
								area_name = "";
								city_id = data.getExtras().getString("id");
								city_name = data.getExtras().getString("name");
								
								tv_shi.setText(city_name);
								
								if(TextUtils.isEmpty(city_id)){
									return;
								}
								Intent intent3 = new Intent(CompleteInfoFristActivity.this,SelectedAddressActivity.class);
								intent3.putExtra("tag", 102);
								intent3.putExtra("father", city_id);
								startActivityForResult(intent3, 100);
							}
						}		
					} else if (resultCode == 400) {
						if(data != null && data.getExtras() != null){
							area_id = data.getExtras().getString("id");
							area_name = data.getExtras().getString("name");
							tv_qu.setText(area_name);
							
							//当选择了区县，执行单位的网络请求
							this.data.clear();
							ids=null;
							unit_id = "";
							tv_unit.setText("选择单位");
							HttpRequestAPI.getUnitHospital(getSharedPreferences("doctor_user", MODE_PRIVATE).getString("auth", ""),area_id,mUnitHospitalHandler);
						}
					}
				}
				
				
				// 居住地  省
				if (requestCode == 200) {
					if (resultCode == 200) {
						if(data != null && data.getExtras() != null){
							// Home picks use the same reset rule but do not chain; the user opens
							// each next level by tapping it.
							if(!TextUtils.equals(province_id_home, data.getExtras().getString("id"))){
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
						}			
					} else if (resultCode == 300) {
						if(data != null && data.getExtras() != null){
							if(!TextUtils.equals(city_id_home, data.getExtras().getString("id"))){
								area_id_home = "";
								area_name_home = "";
								city_id_home = data.getExtras().getString("id");
								city_name_home = data.getExtras().getString("name");
								
								tv_shi_home.setText(city_name_home);
							}
						}		
					} else if (resultCode == 400) {
						if(data != null && data.getExtras() != null){
							area_id_home = data.getExtras().getString("id");
							area_name_home = data.getExtras().getString("name");
							tv_qu_home.setText(area_name_home);
						}
					}
				}
				
				//单位申请返回值
				if(resultCode == RESULT_OK && requestCode == 300){
					String unit = data.getStringExtra("unit");
					// The fixed "other unit" label switches to the free-text address and clears
					// the unit. Any other choice shows the unit, looks up its id by the returned
					// position, and clears the typed address so only one of the two is saved.
					if("其他单位".equals(unit)){
						tv_unit.setVisibility(View.GONE);
						et_address.setVisibility(View.VISIBLE);
						unit_id="";
						unit_name = "";
					}else{
						tv_unit.setVisibility(View.VISIBLE);
						et_address.setVisibility(View.GONE);
						tv_unit.setText(unit);
						unit_id = ids[data.getIntExtra("position", 0)];
						unit_name = unit;
						et_address.setText("");
					}
				}
	}
	private void hideKeyboard(){
		try{
			InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		        // The flag value 2 is InputMethodManager.HIDE_NOT_ALWAYS. Any exception, such as
		        // having no focused view, is ignored, and the avatar menu still opens.
		        imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 2);
		}catch(Exception e){}
	}
	/**
	 * Shows a full-screen, focusable popup with the local-picture, take-photo and cancel buttons.
	 * The background drawable lets the popup close on outside touches or the back key. The
	 * animation listener makes the menu panel visible when the slide-in starts.
	 */
	private void popupWindow(){
		View mainview = this.getLayoutInflater().inflate(R.layout.popup_window_menu,null);
		pw = new PopupWindow(mainview);
		final LinearLayout ll = (LinearLayout) mainview.findViewById(R.id.ll_menu);
		Animation menuAnimation = AnimationUtils.loadAnimation(this, R.anim.header_icon_menu_push_bottom_in);
		menuAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				ll.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		ll.setAnimation(menuAnimation);
		
		pw.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		pw.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		pw.setFocusable(true);
		pw.setBackgroundDrawable(new ColorDrawable());
		pw.showAtLocation(iv_header, Gravity.TOP, 0,0);
		
		Button btn_local_picture = (Button) mainview.findViewById(R.id.btn_local_picture);
		Button btn_take_photo = (Button) mainview.findViewById(R.id.btn_take_photo);
		Button btn_cancel = (Button) mainview.findViewById(R.id.btn_cancel);

		MyOnClickListener myClick = new MyOnClickListener();
		btn_local_picture.setOnClickListener(myClick);
		btn_take_photo.setOnClickListener(myClick);
		btn_cancel.setOnClickListener(myClick);	
	}
	 //裁剪图片
    private void startPhotoZoom(Uri uri) {
        // 调用系统中自带的图片剪裁
        Intent intent = new Intent("com.android.camera.action.CROP");
        // 设置数据类型为图像
        intent.setDataAndType(uri, "image/*");
        // 设置可裁剪
        intent.putExtra("crop", "true");// 可裁剪
        // 裁剪框比例
        intent.putExtra("aspectX", 1);
        // A 1:1 ratio keeps the crop box square for the avatar.
        intent.putExtra("aspectY", 1);
        // 裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", 100);
        // The crop result is scaled to 100 by 100 pixels.
        intent.putExtra("outputY", 100);
        // With return-data true, the cropped bitmap comes back in the extras under "data", which
        // sentPicToNext reads.
        intent.putExtra("return-data", true);
        System.out.println("22================");
        startActivityForResult(intent, 3);
    }
    //将Bitmap写入文件，并显示为头像
	private void sentPicToNext(Intent picdata) {
		// The bitmap is shown at once, then written as a JPEG at quality 80 under a timestamp name
		// in external storage. Only after a successful write is the path stored under "header" and
		// isHeaderSelected set.
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap photo = (Bitmap) bundle.getParcelable("data"); // 这里直接从返回来的数据中获取bitmap数据,我这里只是个头像
			if(photo!=null){
				iv_header.setImageBitmap(photo);
				 SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmss");
                 String name = format.format(new Date());
				String fileNmae = Environment.getExternalStorageDirectory().toString() + File.separator + "dong/image/" + name + ".jpg";
				File myCaptureFile = new File(fileNmae);
				// The labelled block lets the unmounted-storage branch break out, skipping the
				// preference write and the flag, so the image is shown but save will still ask for
				// an avatar.
				end:
				try {
					// 判断SDcard是否存在
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						// 判断文件夹是否存在
						if (!myCaptureFile.getParentFile().exists()) {
							// 文件夹不存在，新建
							myCaptureFile.getParentFile().mkdirs();
						}
						// 地址以及文件名同的文件，后面新建的会自动覆盖掉之前的
						// 写入到file文件中
						BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
						photo.compress(Bitmap.CompressFormat.JPEG, 80, bos);// 80 为压缩质量
						bos.flush();
						bos.close();
					} else {
						Toast toast = Toast.makeText(CompleteInfoFristActivity.this, "保存失败，SD卡无效", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						break end;
					}
					Editor editor = sp.edit();
					editor.putString("header", fileNmae);
					editor.commit();
					isHeaderSelected = true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
    /**
     * Creates an empty file named by the current milliseconds, records its path and passes its URI
     * as EXTRA_OUTPUT so the camera writes the photo there; the reply arrives as request code 1.
     * If the file cannot be created, a toast is shown and the camera is not started.
     */
    public void photo(){
    	Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String saveDic = Environment.getExternalStorageDirectory()+"/photo/";
        File file = new File(saveDic);
        if (!file.exists()) {
            file.mkdir();
        }
        File file1=new File(saveDic, String.valueOf(System.currentTimeMillis()) + ".jpg");
        if (file1.exists()) {
            file1.delete();
        }
        try {
			file1.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "保存图片失败："+e.getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
        path=file1.getPath();
        Uri imageUri = Uri.fromFile(file1);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, 1);
    }
	/**
	 * Handles the popup's buttons; each one dismisses the popup, and local picture and take photo
	 * also start their image request.
	 */
	private class MyOnClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_local_picture:
                // Opens the gallery on external images; the reply arrives as request code 2.
                Intent local = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(local, 2);
                pw.dismiss();
				break;
			case R.id.btn_take_photo:
                photo();
				pw.dismiss();
				break;
			case R.id.btn_cancel:
				pw.dismiss();
				break;
			default:
				break;
			}
		}
		
	}
	/**
	 * On a "success" status, resets the unit state, shows the picker and fills data and ids from
	 * the data.info array so that the i-th name pairs with the i-th id. Any other status empties
	 * both and shows the free-text address box instead, so without a unit list the user types the
	 * workplace.
	 */
	JsonHttpResponseHandler mUnitHospitalHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			if (response == null) {
				return;
			}
			try {
				// 响应处理
				if ("success".equals(response.getString("status"))) {	
					data.clear();
					ids = null;
					unit_id = "";
					tv_unit.setVisibility(View.VISIBLE);
					tv_unit.setText("选择单位");
					et_address.setVisibility(View.GONE);
					
					JSONArray arr = response.getJSONObject("data").getJSONArray("info");
					int len = arr.length();
					ids = new String[len];
					for(int i=0;i<len;i++){
						JSONObject obj = arr.getJSONObject(i);
						String name = obj.getString("name");
						data.add(name);
						ids[i] = obj.getString("id");
					}
				}else{
					data.clear();
					ids = null;
					unit_id = "";
					tv_unit.setVisibility(View.GONE);
					et_address.setVisibility(View.VISIBLE);
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFailure(Throwable e) {
			e.toString();
		}
	};
}
