/*
 * Collects the second registration step: an ID number, a certificate type and number, and photos
 * of both documents, each taken with the camera or picked from the gallery. Values live in a
 * SharedPreferences file named after the current user's id, so initData can refill the form on a
 * later visit. The flag field records which of the two images the next picture is for. It is set
 * before the picker popup opens, and it is saved across recreation together with the camera output
 * path, so onActivityResult can send the returned picture to the right ImageView and preference
 * key. Finishing validates every field, and only then writes them with a "second" marker and
 * returns RESULT_OK.
 */
package com.galriza.doctor.activities.module.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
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
import com.galriza.doctor.utils.IdCardUtil;
import com.gartenix.lib.util.ImageUtil;

import java.io.File;
import java.io.IOException;

/**
 * Description: 补全资料第二步
 */
public class CompleteInfoSecondActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText et_id_card; // 身份证
	private ImageView iv_id_card; // 上传证件
	private Spinner spinner; // 选择资格证
	private EditText et_ct_card; // 资格证编号
	private ImageView iv_ct; // 上传资格证
	private View ct_number_view; // 资格证编号layout
	private Button btn_finish; // 完成按钮
	private SharedPreferences sp;
	private PopupWindow pw;
	/**
	 * Becomes true only once an ID image path has been stored, or a stored path is found on disk;
	 * save() refuses to finish while it is false.
	 */
	private boolean isUploadIDcard = false; // 是否上传身份证
	private boolean isUploadCTcard = false; // 是否上传资格证
	/**
	 * Tells onActivityResult which slot the next picture belongs to; onClick sets it before the
	 * popup is shown, so it must not change while the camera or gallery is open.
	 */
	private boolean flag = false; // 判断证件资格证，true为证件
	/**
	 * Camera output file created in photo(); request code 1 reads it back instead of reading the
	 * result Intent.
	 */
	private String path;
	/**
	 * Spinner position of the certificate type: save() rejects 0, and 3 hides and clears the
	 * certificate number field.
	 */
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_complete_info_second);
		// 获取SharedPreferences
		String account = DoctorApplication.doctor.getUserInfo().user_id + "";
		// The file name is the user id as text, for example user 42 uses file "42", and
		// CompleteInfoThirdActivity opens the same file.
		sp = getSharedPreferences(account, Context.MODE_PRIVATE);
		// 拍照时界面被重建，取回照片路径和所选证件
		if (savedInstanceState != null) {
			path = savedInstanceState.getString("path");
			flag = savedInstanceState.getBoolean("flag");
		}
		// 初始化view
		initView();
		hideKeyboard();
		// 是否已保存信息
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("path", path);
		outState.putBoolean("flag", flag);
	}

	private void initData() {
		String idcode = sp.getString("idcode", "");
		String ctcode = sp.getString("ctcode", "");
		// save() stores cttype as text such as "2"; when nothing has been saved yet it falls back
		// to 0, the position save() rejects.
		type = Integer.parseInt(sp.getString("cttype", "0"));
		spinner.setSelection(type);
		et_id_card.setText(idcode);
		et_ct_card.setText(ctcode);
		String path_idcard = sp.getString("path_idcard", "");
		// A saved path counts as uploaded only if the file still exists; if the photo was deleted,
		// the flag stays false and the user must choose again.
		if (!TextUtils.isEmpty(path_idcard)) {
			File file = new File(path_idcard);
			if (file.exists()) {
				iv_id_card.setImageBitmap(ImageUtil.createBitmap(path_idcard));
				isUploadIDcard = true;
			}
		}
		String path_ctcard = sp.getString("path_ctcard", "");
		if (!TextUtils.isEmpty(path_ctcard)) {
			File file = new File(path_ctcard);
			if (file.exists()) {
				iv_ct.setImageBitmap(ImageUtil.createBitmap(path_ctcard));
				isUploadCTcard = true;
			}
		}
	}

	private void initView() {
		ImageView iv_back = (ImageView) findViewById(R.id.btn_back);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("身份认证");
		et_id_card = (EditText) findViewById(R.id.et_id_card);
		iv_id_card = (ImageView) findViewById(R.id.iv_upload_idcard);
		spinner = (Spinner) findViewById(R.id.spinner);
		et_ct_card = (EditText) findViewById(R.id.et_ct_card);
		iv_ct = (ImageView) findViewById(R.id.iv_ct);
		btn_finish = (Button) findViewById(R.id.btn_finish);
		ct_number_view = findViewById(R.id.ct_number_view);

		iv_back.setOnClickListener(this);
		iv_id_card.setOnClickListener(this);
		iv_ct.setOnClickListener(this);
		btn_finish.setOnClickListener(this);

		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				type = position;
				// Position 3 needs no certificate number, so the field is emptied and hidden;
				// save() also skips the number check for this type.
				if (type == 3) {
					et_ct_card.setText("");
					ct_number_view.setVisibility(View.GONE);
				} else {
					ct_number_view.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back: // 返回
			this.finish();
			break;
		case R.id.iv_upload_idcard: // 上传证件
			hideKeyboard();
			// Marks the upcoming picture as the ID image before the popup lets the user start the
			// camera or gallery.
			flag = true;
			popupWindow();
			break;
		case R.id.iv_ct: // 上传资格证
			hideKeyboard();
			flag = false;
			popupWindow();
			break;
		case R.id.btn_finish: // 完成
			save();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) { // resultCode==-1的时候说明正常
			// Request code 1 comes from photo() and 2 from the gallery button in
			// MyOnClickListener; any other code is ignored.
			switch (requestCode) {
			case 1: // 相机界面正确回传
				// The camera wrote straight into the file at path through EXTRA_OUTPUT, so the
				// data Intent is not used here.
				Bitmap bitmap = ImageUtil.createBitmap(path);
				if (flag) { // 选择证件上传
					iv_id_card.setImageBitmap(bitmap);
				} else { // 选择资格证
					iv_ct.setImageBitmap(bitmap);
				}
				Editor editor = sp.edit();
				if (flag) {// 证件
					editor.putString("path_idcard", path);
					editor.commit();
					isUploadIDcard = true;
				} else {// 资格证
					editor.putString("path_ctcard", path);
					editor.commit();
					isUploadCTcard = true;
				}
				break;
			case 2: // 相册界面正确回传
				// 获得图片路径
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				// A null cursor or an empty row set shows a toast and leaves both upload flags and
				// stored paths unchanged.
				if (cursor == null || !cursor.moveToFirst()) {
					if (cursor != null) {
						cursor.close();
					}
					Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
					break;
				}
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String path_gal = cursor.getString(columnIndex);
				cursor.close();

				if (flag) { // 证件
					// 显示图片到ImageView中
					Bitmap bitmap_gal = ImageUtil.createBitmap(path_gal);
					iv_id_card.setImageBitmap(bitmap_gal);
				} else { // 资格证
					Bitmap bitmap_gal = ImageUtil.createBitmap(path_gal);
					iv_ct.setImageBitmap(bitmap_gal);
				}
				Editor editor_gal = sp.edit();
				if (flag) { // 证件
					editor_gal.putString("path_idcard", path_gal);
					editor_gal.commit();
					isUploadIDcard = true;
				} else { // 资格证
					editor_gal.putString("path_ctcard", path_gal);
					editor_gal.commit();
					isUploadCTcard = true;
				}
				System.out.println(path + "----------保存路径2");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 保存
	 */
	private void save() {
		// The checks run in a fixed order and stop at the first failure with a single toast: empty
		// ID, ID rejected by IdCardUtil, missing certificate number unless type is 3, missing ID
		// image, missing certificate image, then type 0. Nothing is written until every check
		// passes.
		String idcode = et_id_card.getEditableText().toString();
		String ctcode = et_ct_card.getEditableText().toString();

		if ("".equals(idcode)) {
			Toast.makeText(this, "请输入身份证", Toast.LENGTH_SHORT).show();
		} else if (!IdCardUtil.isIDCard(idcode)) {
			Toast.makeText(this, "身份证输入有误", Toast.LENGTH_SHORT).show();
		} else if (type != 3 && TextUtils.isEmpty(ctcode)) {
			Toast.makeText(this, "请输入资格证编号", Toast.LENGTH_SHORT).show();
		} else if (!isUploadIDcard) {
			Toast.makeText(this, "请输上传身份证", Toast.LENGTH_SHORT).show();
		} else if (!isUploadCTcard) {
			Toast.makeText(this, "请输上传资格证书", Toast.LENGTH_SHORT).show();
		} else if (type == 0) {
			Toast.makeText(this, "请选择证书类型", Toast.LENGTH_SHORT).show();
		} else {
			Editor editor = sp.edit();
			editor.putString("idcode", idcode);
			editor.putString("ctcode", ctcode);
			editor.putString("cttype", type + "");
			editor.putBoolean("second", true);
			// commit writes synchronously, so the values are on disk before RESULT_OK reaches the
			// caller.
			editor.commit();
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
	
	private void hideKeyboard(){
		try {
			// getCurrentFocus() returns null when no view has focus; the exception that follows is
			// swallowed, so the call then does nothing.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}
	
	/**
	 * 弹出popupwindow
	 */
	private void popupWindow() {
		View mainview = getLayoutInflater().inflate(
				R.layout.popup_window_menu, null);

		// A new popup is built on every tap, and pw always points to the latest one, which the
		// menu buttons dismiss.
		pw = new PopupWindow(mainview);
		// 加载布局
		LinearLayout ll = (LinearLayout) mainview
				.findViewById(R.id.ll_menu);
		Animation menuAnimation = AnimationUtils.loadAnimation(this,
				R.anim.header_icon_menu_push_bottom_in);
		// 获取动画并设置动画播放的监听
		menuAnimation
				.setAnimationListener(new Animation.AnimationListener() {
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
		// 播放动画
		ll.setAnimation(menuAnimation);
		// 取得焦点
		pw.setWidth(LayoutParams.MATCH_PARENT);
		pw.setHeight(LayoutParams.MATCH_PARENT);
		pw.setFocusable(true);
		pw.setBackgroundDrawable(new ColorDrawable());
		// The popup fills the screen; et_id_card only supplies the window token needed to show it.
		pw.showAtLocation(et_id_card, Gravity.TOP, 0, 0);
		Button btn_local_picture = (Button) mainview
				.findViewById(R.id.btn_local_picture);
		Button btn_take_photo = (Button) mainview
				.findViewById(R.id.btn_take_photo);
		Button btn_cancel = (Button) mainview
				.findViewById(R.id.btn_cancel);
		// One listener serves all three menu buttons and tells them apart by view id.
		MyOnClickListener myClick = new MyOnClickListener();
		btn_local_picture.setOnClickListener(myClick);
		btn_take_photo.setOnClickListener(myClick);
		btn_cancel.setOnClickListener(myClick);
	}

	/**
	 * pw监听事件
	 */
	private class MyOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_local_picture: // 本地图库选择照片
				Intent local = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// Request code 2 routes the picked image to the gallery branch of
				// onActivityResult.
				startActivityForResult(local, 2);
				pw.dismiss();
				break;
			case R.id.btn_take_photo: // 点击开始拍照
				photo();
				pw.dismiss();
				break;
			case R.id.btn_cancel: // 取消
				pw.dismiss();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 开启照相界面
	 */
	public void photo() {
		// 创建Intent，照相的Intent
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 定义文件保存的路径和文件名
		String saveDic = Environment.getExternalStorageDirectory() + "/photo/";
		// 判断文件夹是否存在，没有文件新建文件夹
		File fDic = new File(saveDic);
		// mkdir creates only the last directory, so this relies on external storage already
		// existing.
		if (!fDic.exists())
			fDic.mkdir();
		// 生成文件
		File f = new File(saveDic, String.valueOf(System.currentTimeMillis())
				+ ".jpg");
		// The file name comes from the current time in milliseconds, so a clash is unlikely but is
		// still handled by deleting first.
		if (f.exists())
			f.delete();
		try {
			f.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "保存图片失败：" + e.getMessage(), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// path is set only after the file was created; on failure the camera is not started and
		// the earlier path stays.
		path = f.getPath();
		// 将文件转换成Uri
		Uri u = Uri.fromFile(f);
		// 指定拍照保存路径
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, u);
		// 返回照片的Intent
		startActivityForResult(openCameraIntent, 1);
	}
}
