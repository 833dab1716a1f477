/*
 * Shows and edits the signed-in doctor's profile, taking every field from
 * DoctorApplication.doctor's user info; onResume refills the views each time, and a background
 * thread looks up the province, city and district names through a content provider before joining
 * them on the UI thread. A new avatar comes either from a camera shot cropped to 100x100 or from a
 * path another screen leaves in DoctorApplication.headPath. Both routes clear isSave and show the
 * image through ImageLoader and imgLoaderListener. Leaving by the back button or the back key goes
 * through check(), which offers to upload a pending avatar. The upload handler then updates the
 * stored avatar, the local user table and the RongIM cache before closing.
 */
package com.galriza.doctor.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galriza.doctor.BaseActivity;
import com.galriza.doctor.DoctorApplication;
import com.galriza.doctor.R;
import com.galriza.doctor.activities.module.register.TagActivity;
import com.galriza.doctor.activities.moreui.activity.BindCardActivity;
import com.galriza.doctor.activities.photo.PhotoChooseActivity;
import com.galriza.doctor.data.db.CommonDaoMaster;
import com.galriza.doctor.data.db.DBUtil;
import com.galriza.doctor.data.db.UserDao;
import com.galriza.doctor.data.model.Tag;
import com.galriza.doctor.data.model.User;
import com.galriza.doctor.data.model.UserInfo;
import com.galriza.doctor.network.HttpRequestAPI;
import com.galriza.doctor.utils.FileUtils;
import com.galriza.doctor.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.ImageUtil;
import com.gartenix.lib.util.L;
import com.gartenix.lib.util.ToastUtils;

import io.rong.imkit.RongIM;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的信息
 * 
 */
public class MyInfoActivity extends BaseActivity implements OnClickListener {
	private ImageView mBackView;
	private TextView mTitleView;

	private ImageView my_pic;
	private TextView tvAddress, tvNickName;
	private TextView tvDetail, tvDanWei, tv_bind_card;
	private TextView tvWork, tvPhone, tv_tag,tv_good_at;

	/**
	 * Region names filled by the background lookup in initData and passed as extras to
	 * EditAddressActivity; they stay null until a matching row is found, and they keep the last
	 * value found across resumes.
	 */
	private String sheng, shi, xian;

	/** 头像选取 开始 */
	private Dialog uploadDialog;
	/**
	 * Request codes for the camera and crop steps; the tag screen uses 100, so onActivityResult
	 * can tell the three results apart by requestCode.
	 */
	private static final int TAKE_PICTURE = 0;
	private DisplayImageOptions options;
	private static final int CROP_PICTURE = 1;
	/** 头像选取 结束 */
	private PopupWindow pw;
	/**
	 * True while no avatar change is pending. A picked image or a started crop sets it to false, a
	 * failed crop or a successful upload sets it back, and check() reads it to decide whether to
	 * prompt.
	 */
	private boolean isSave = true;
	// 保存用户的头像
	private String headPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		initViews();
		initEvents();
		// mTitleView and options must be ready here because onResume, which runs after onCreate,
		// uses both in initData and in the ImageLoader calls.
		mTitleView = (TextView) findViewById(R.id.tv_title);
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new FadeInBitmapDisplayer(100))
				.build();
		initView();

	}

	private void initEvents() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.my_pic).setOnClickListener(this);
		findViewById(R.id.address_layout).setOnClickListener(this);
		findViewById(R.id.detail_layout).setOnClickListener(this);
		findViewById(R.id.bank_card_layout).setOnClickListener(this);

	}

	private void initViews() {
		mBackView = (ImageView) findViewById(R.id.btn_back);
		my_pic = (ImageView) findViewById(R.id.my_pic);
		tv_bind_card = (TextView) findViewById(R.id.tv_bank_card);
		tvDetail = (TextView) findViewById(R.id.tv_detail);
		tvDanWei = (TextView) findViewById(R.id.tv_danwei);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		tvWork = (TextView) findViewById(R.id.tv_work);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		tvNickName = (TextView) findViewById(R.id.tv_nickname);

	}

	/**
	 * The tag row opens TagActivity with request code 100; a result of 200 carrying a "tags"
	 * string is shown in onActivityResult. The good-at row expects no result: a change appears
	 * because onResume reruns initData, which reads speciality.
	 */
	private void initView() {
		View view_tag = this.findViewById(R.id.detail_layout_tag);
		tv_tag = (TextView) this.findViewById(R.id.tv_detail_tag);
		view_tag.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyInfoActivity.this,TagActivity.class);
				startActivityForResult(intent,100);
			}
		});
		View view_good = this.findViewById(R.id.rl_good_at);
		tv_good_at = (TextView) this.findViewById(R.id.tv_good_at);
		view_good.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(MyInfoActivity.this,EditGoodAtActivity.class);
				startActivity(in);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A non-empty shared headPath means an image was picked elsewhere. It is moved into this
		// activity and reset to "" so a later resume does not load it again, and isSave false
		// marks it as pending. Otherwise the stored avatar URL is loaded, if there is one.
		if (!DoctorApplication.headPath.equals("")) {
			headPath = DoctorApplication.headPath;
			DoctorApplication.headPath = "";
			isSave = false;

			ImageLoader.getInstance().loadImage("file://" + headPath, options,
					imgLoaderListener);

		} else {
			if( DoctorApplication.doctor.getUserInfo().avatar!=null&&
					!DoctorApplication.doctor.getUserInfo().avatar.equals("")){
			ImageLoader.getInstance().loadImage(DoctorApplication.doctor.getUserInfo().avatar, options,
					imgLoaderListener);
			}

		}
		// Runs on every resume, so edits made in the child screens (address, introduction,
		// good-at, bank card) show up on return.
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Each text field treats an empty value or the literal string "null" as missing and shows ""
	 * or a placeholder instead (no introduction yet, no bank card bound yet); a grade of "0"
	 * leaves tvWork as it was.
	 */
	private void initData() {
		mTitleView.setText("我的信息");
		if(!TextUtils.isEmpty(DoctorApplication.doctor.getUserInfo().speciality)&&
				!DoctorApplication.doctor.getUserInfo().speciality.equals("null")){
			tv_good_at.setText(""+DoctorApplication.doctor.getUserInfo().speciality);
		}else{
			tv_good_at.setText("");
		}
		tvNickName.setText(DoctorApplication.doctor.getUserInfo().realname);
		// Only tags whose mark is "1" are listed; see getSelectedNames.
		String tagname = getSelectedNames(DoctorApplication.doctor.getUserInfo().tags);
		tv_tag.setText(tagname);

		if(!TextUtils.isEmpty(DoctorApplication.doctor.getUserInfo().unit_name)&&
				!DoctorApplication.doctor.getUserInfo().unit_name.equals("null")){
			tvDanWei.setText(""+DoctorApplication.doctor.getUserInfo().unit_name);
		}else{
			tvDanWei.setText("");
		}
		if(!TextUtils.isEmpty(DoctorApplication.doctor.getUserInfo().introduce)&&
				!DoctorApplication.doctor.getUserInfo().introduce.equals("null")){
			tvDetail.setText(DoctorApplication.doctor.getUserInfo().introduce);
		}else{
			tvDetail.setText("暂无简介");
		}

		if (!TextUtils.isEmpty(DoctorApplication.doctor.getUserInfo().grade)&&
				!DoctorApplication.doctor.getUserInfo().grade.equals("0")) {
			tvWork.setText(DoctorApplication.doctor.getUserInfo().grade);
		}
		if(!TextUtils.isEmpty(DoctorApplication.doctor.getUserInfo().bank_card_no)&&
				!DoctorApplication.doctor.getUserInfo().bank_card_no.equals("null")){

			// The card number is shown through Utils.formatBankCardString, with a single space
			// passed as the separator.
			tv_bind_card.setText(Utils.
					formatBankCardString(DoctorApplication.doctor.getUserInfo().bank_card_no," "));
		}else{
			tv_bind_card.setText("还未绑定银行卡");
		}

		if(!TextUtils.isEmpty(DoctorApplication.doctor.getUserInfo().mobile)&&
				!DoctorApplication.doctor.getUserInfo().mobile.equals("null")){
			tvPhone.setText("" + DoctorApplication.doctor.getUserInfo().mobile);

		}else{
			tvPhone.setText("");
		}

		// The three provider queries run off the main thread. Their results go into the sheng, shi
		// and xian fields, which the runOnUiThread block then reads. If a cursor has several rows,
		// the last row wins; an empty cursor leaves the previous value.
		new Thread(new Runnable() {
			@Override
			public void run() {

				Cursor cursor =

				getContentResolver().query(DBUtil.CONTENT_URI_PROVINCE, null,
						"provinceID=?",
						new String[] { DoctorApplication.doctor.getUserInfo().province }, null);
				Cursor cursor_shi = getContentResolver().query(DBUtil.CONTENT_URI_CITY, null,
						"cityID=?",
						new String[] { DoctorApplication.doctor.getUserInfo().city }, null);
				Cursor cursor_xian = getContentResolver().query(DBUtil.CONTENT_URI_AREA, null,
						"areaID=?",
						new String[] { DoctorApplication.doctor.getUserInfo().district }, null);

				if (cursor != null) {
					if (cursor.getCount() != 0) {
						while (cursor.moveToNext()) {
							sheng = cursor.getString(cursor.getColumnIndex("province"));
							if(TextUtils.isEmpty(sheng)||sheng.equals("null")){
								sheng="";
							}

						}
					}

				}
				if (cursor != null && cursor.isClosed() == false) {
					cursor.close();
				}
				if (cursor_shi != null) {
					if (cursor_shi.getCount() != 0) {
						while (cursor_shi.moveToNext()) {
							shi = cursor_shi.getString(cursor_shi.getColumnIndex("city"));
							if(TextUtils.isEmpty(shi)||shi.equals("null")){
								shi="";
							}
						}
					}

				}
				if (cursor_shi != null && cursor_shi.isClosed() == false) {
					cursor_shi.close();
				}


				if (cursor_xian != null) {
					if (cursor_xian.getCount() != 0) {
						while (cursor_xian.moveToNext()) {
							xian = cursor_xian.getString(cursor_xian.getColumnIndex("area"));
							if(TextUtils.isEmpty(xian)||xian.equals("null")){
								xian="";
							}
						}
					}

				}
				if (cursor_xian != null && cursor_xian.isClosed() == false) {
					cursor_xian.close();
				}
				// Joins province, city, district and street address in that order with no
				// separators, skipping empty or "null" parts; for example, sheng "A", shi null,
				// xian "C" and address "D" give "ACD".
				runOnUiThread(new Runnable() {
					public void run() {
						String homeAddress = "";
						if(!TextUtils.isEmpty(sheng)&&!sheng.equals("null")){
							homeAddress += sheng;
						}
						if(!TextUtils.isEmpty(shi)&&!shi.equals("null")){
							homeAddress += shi;
						}

						if(!TextUtils.isEmpty(xian)&&!xian.equals("null")){
							homeAddress += xian;
						}

						if(!TextUtils.isEmpty(DoctorApplication.doctor.getUserInfo().address)&&
								!DoctorApplication.doctor.getUserInfo().address.equals("null")){
							homeAddress += DoctorApplication.doctor.getUserInfo().address;
						}
						tvAddress.setText(homeAddress);
					}
				});

			}

		}).start();

	}

	@Override
	public void onClick(View v) {
		// The back button goes through check() rather than finish() so that a pending avatar
		// triggers the save prompt; the address row hands the current region names to the editor.
		switch (v.getId()) {
		case R.id.btn_back:
			check();
			break;

		case R.id.my_pic:
			popupWindow();
			break;
		case R.id.address_layout:
			Intent intent = new Intent(this, EditAddressActivity.class);
			intent.putExtra("sheng", sheng);
			intent.putExtra("shi", shi);
			intent.putExtra("xian", xian);
			startActivity(intent);

			break;

			case R.id.bank_card_layout:

			Intent cardIntent = new Intent(this, BindCardActivity.class);
			startActivity(cardIntent);
			break;

		case R.id.detail_layout:
			startActivity(new Intent(this, EditDetailActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * The transition is overridden after super.finish(), so every exit path, including the
	 * finish() calls inside check() and the upload handler, uses the slide animation.
	 */
	@Override
	public void finish() {
		super.finish();
		// 第一个是跳入效果，第二个是要关闭的activity的退出效果
		this.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_right_out);
	}


	/** 以下为头像选取代码 生成 路径 **/
	// 照片  将存到本地的路径
	private String path = "";

	// 照相获取图片
	public void photo() {
		// 利用系统自带的相机应用:拍照

		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes into a new empty jpg under /photo/ on external storage, named by the
		// current time in milliseconds. Its path is kept in path so that onActivityResult can pass
		// the same file to the crop step. mkdir creates only the last directory level.
		String saveDic = Environment.getExternalStorageDirectory()+ "/photo/";
		File file = new File(saveDic);
		if (!file.exists()) {
			file.mkdir();
		}
		File file1 = new File(saveDic, System.currentTimeMillis()+".jpg");
		if (file1.exists()) {
			file1.delete();
		}

		// If the file cannot be created, the error message is shown in a toast and the camera is
		// never started.
		try {
			file1.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "保存图片失败："+e.getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		path = file1.getPath();
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file1));
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {


		// The tag result is checked before the switch. Its result code 200 is not RESULT_OK (-1),
		// so it then falls through to default.
		if(requestCode==100&&resultCode==200){
			tv_tag.setText(data.getStringExtra("tags"));
		}

		switch (resultCode) {
		case RESULT_OK:
			// After the camera returns, the crop action is asked for a 1:1 crop of the file at
			// path, output at 100x100 and returned as a bitmap in the "data" extra. isSave is
			// cleared as soon as the crop starts; the CROP_PICTURE branch sets it back to true if
			// no bitmap comes back.
			if (requestCode == TAKE_PICTURE) {
				// 加载文件
				Uri imgUri = Uri.parse("file://" + path);

				if (imgUri != null) {
					// 转向裁切界面
					Intent intent = new Intent();
					intent.setAction("com.android.camera.action.CROP");

					intent.setDataAndType(imgUri, "image/*");
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 100);
					intent.putExtra("outputY", 100);
					intent.putExtra("return-data", true);
					startActivityForResult(intent, CROP_PICTURE);
					isSave = false;

				}
			} else if (requestCode == CROP_PICTURE) {// 取得裁剪后的图片

				// A null "data" bitmap ends the step with a toast and resets isSave, so leaving
				// the screen no longer prompts.
				Bitmap bmap = data.getParcelableExtra("data");
				if (bmap == null) {
					Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
					isSave = true;
					break;
				}

				// The cropped bitmap is written as a timestamped PNG. headPath is set before
				// writing so that it names this new file for the later upload; for PNG the quality
				// value of 100 is ignored because the format is lossless.
				String rotatedImageDir = Environment
						.getExternalStorageDirectory().toString()
						+ File.separator
						+ "ZhongYiBang" + File.separator + "RotaedImages"
						+ File.separator;
				FileUtils.createFileDir(rotatedImageDir);
				String mRealAlbumImagePath = rotatedImageDir
						+ System.currentTimeMillis() + ".png";
				headPath = mRealAlbumImagePath;
				FileOutputStream foutput = null;
				try {
					// 普通方式保存图片
					foutput = new FileOutputStream(
							mRealAlbumImagePath);
					bmap.compress(Bitmap.CompressFormat.PNG, 100, foutput);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(this, "保存图片失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
					isSave = true;
				} finally {
					// The preview loads only once the stream has been opened and closed. When the
					// FileOutputStream constructor throws, foutput stays null and nothing is
					// loaded.
					if (foutput != null) {
						try {
							foutput.close();
							ImageLoader.getInstance().loadImage(
									"file://" + mRealAlbumImagePath, options,
									imgLoaderListener);

						} catch (IOException e) {

							e.printStackTrace();
						}
					}
				}

			}
			break;

		default:
			break;
		}
	}


	// 修改图片大小
	public Bitmap revitionImageSize(Context context, String path)
			throws IOException {

		// Finds the smallest shift i at which both bounds fit within 500 and decodes with
		// inSampleSize 2^i. For example, 3000x2000 fails at i=0 (3000x2000), i=1 (1500x1000) and
		// i=2 (750x500), then fits at i=3 (375x250), giving a sample size of 8. Bounds are read
		// from the file FileUtils.newImagePath returns, which also becomes headPath; the full
		// decode reads the path argument.
		String rotatedImageDir = Environment.getExternalStorageDirectory()
				.toString()
				+ File.separator
				+ "ZhongYiBang"
				+ File.separator
				+ "RotaedImages" + File.separator;
		FileUtils.createFileDir(rotatedImageDir);
		String mRealAlbumImagePath = FileUtils.newImagePath(context, path,rotatedImageDir);
		headPath = mRealAlbumImagePath;
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(
				new File(mRealAlbumImagePath)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int i = 0;

		while (true) {
			if ((options.outWidth >> i <=500)
					&& (options.outHeight >> i <=500)) {

				break;
			}

			i += 1;
		}


		BufferedInputStream in1 = new BufferedInputStream(new FileInputStream(
				new File(path)));
		options.inSampleSize = (int) Math.pow(2.0D, i);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(in1, null, options);

		return bitmap;
	}

	/**
	 * 照片旋转的角度
	 * 
	 * @param bm
	 * @param orientationDegree
	 * @return
	 */
	public static Bitmap adjustPhotoRotation(Bitmap bm, final int orientationDegree) {

		// Rotates around the bitmap's centre with filtering; if the platform runs out of memory,
		// null is returned instead of a bitmap.
		Matrix m = new Matrix();
		m.setRotate(orientationDegree, (float) bm.getWidth() / 2,
				(float) bm.getHeight() / 2);
		Bitmap bitmap = null;
		try {
			 bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), m, true);
		} catch (OutOfMemoryError e) {
			return bitmap;
		}

		return bitmap;
	}

	/**
	 * Builds a square canvas whose side is my_pic's height and draws a rounded rectangle with
	 * radius half the side, that is, a circle. SRC_IN then draws the source scaled into the same
	 * square, so only the pixels inside the circle survive.
	 */
	public Bitmap toRoundBitmap(Bitmap bitmap) {
		int w = my_pic.getHeight();
		int h = my_pic.getHeight();
		Bitmap backgroundBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(backgroundBmp);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		RectF rect = new RectF(0, 0, w, h);
		canvas.drawRoundRect(rect, w / 2, h / 2, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, null, rect, paint);
		return backgroundBmp;

	}


	/**
	 * With a pending avatar, "cancel" closes the screen without uploading. "Save" reads the auth
	 * token from the "doctor_user" preferences, shows a progress dialog that the user cannot
	 * close, and sends headPath along with the profile fields already held. The screen stays open
	 * until mRespondHandler reports the result.
	 */
	private void check() {
		if (!isSave) {
			new AlertDialog.Builder(this)
					.setMessage("\r\n是否保存头像？\r\n")
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									finish();

								}
							})
					.setPositiveButton("保存",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									SharedPreferences preferences = getSharedPreferences(
											"doctor_user", MODE_PRIVATE);
									String auth = preferences.getString("auth",
											"");
									uploadDialog = ToastUtils.showToastDialogNoClose(MyInfoActivity.this, "正在上传头像...请稍后",1, true);
									HttpRequestAPI.updateUserInfo(headPath,
											String.valueOf(DoctorApplication.doctor.getUserInfo().unit),
											DoctorApplication.doctor.getUserInfo().title,
											DoctorApplication.doctor.getUserInfo().province,
											DoctorApplication.doctor.getUserInfo().city,
											DoctorApplication.doctor.getUserInfo().district,
											DoctorApplication.doctor.getUserInfo().address,
											DoctorApplication.doctor.getUserInfo().introduce,
											auth,
											DoctorApplication.doctor.getUserInfo().latitude,
											DoctorApplication.doctor.getUserInfo().longitude,
											DoctorApplication.doctor.getUserInfo().speciality,mRespondHandler);
								}
							}).show();
		} else {
			finish();
		}

	}

	/**
	 * On status "ok", the local avatar becomes the saved file and is persisted. The cached User
	 * row for this user id is deleted from the local database, the RongIM user cache is refreshed
	 * with the new name and avatar URI, and the screen closes. Any other status keeps isSave
	 * false, so going back prompts again. The dialog is dismissed before parsing, so a
	 * JSONException only gets printed.
	 */
	JsonHttpResponseHandler mRespondHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			L.d(response.toString());

			uploadDialog.dismiss();
			try {
				if (response.getString("status").equals("ok")) {
					DoctorApplication.doctor.getUserInfo().avatar = "file://" + headPath;
					UserInfo.saveUser();
					Toast.makeText(MyInfoActivity.this,
							R.string.modified_success, Toast.LENGTH_SHORT).show();
					UserDao userDao = CommonDaoMaster.getDefaultDaoSession(MyInfoActivity.this).getUserDao();
					User user = userDao.queryBuilder().where(UserDao.Properties.UserId.eq(DoctorApplication.doctor.getUserInfo().user_id+"")).unique();
					if(user!=null){
						userDao.delete(user);
					}
					  io.rong.imlib.model.UserInfo  userinfo = new io.rong.imlib.model.UserInfo(DoctorApplication.doctor.getUserInfo().user_id+"",
							  DoctorApplication.doctor.getUserInfo().realname,
							  Uri.parse(DoctorApplication.doctor.getUserInfo().avatar));
					  RongIM.getInstance().refreshUserInfoCache(userinfo);
					isSave = true;
					finish();
				} else {
					Toast.makeText(MyInfoActivity.this, R.string.modified_fail,
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Both failure overloads show the failure toast and dismiss the progress dialog, leaving
		// the avatar pending.
		public void onFailure(Throwable e, JSONObject errorResponse) {
			Toast.makeText(MyInfoActivity.this, R.string.modified_fail,
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			uploadDialog.dismiss();
			Log.d("MyInfoActivity", errorResponse.toString() + "");
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Toast.makeText(MyInfoActivity.this, R.string.modified_fail,
					Toast.LENGTH_SHORT).show();
			uploadDialog.dismiss();

		}
	};

	/**
	 * The back key takes the same save-prompt path as the back button.
	 */
	@Override
	public void onBackPressed() {

		check();
	}

	/**
	 * A full-screen popup that shows itself at the bottom of iv as soon as it is built. Its camera
	 * button starts photo(), its album button opens PhotoChooseActivity, and each button dismisses
	 * the popup.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent, ImageView iv) {

			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));

			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(iv, Gravity.BOTTOM, 0, 0);
			update();

			Button btnCamera = (Button) view.findViewById(R.id.item_popupwindows_camera);
			btnCamera.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// 拍照变头像

					photo();
					dismiss();

				}
			});
			Button btnPhoto = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			btnPhoto.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					// 相册选择图片
					Intent intent = new Intent(MyInfoActivity.this,PhotoChooseActivity.class);
					startActivity(intent);
					dismiss();

				}
			});
			Button btnCancel = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			btnCancel.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					dismiss();

				}
			});

		}
	}

	/**
	 * Every avatar load, whether from the stored URL or from a local file, ends here. The image is
	 * scaled to a square of the img_size_72dp dimension without filtering and turned into a round
	 * bitmap with a white border of half its width. The intermediate bitmap is recycled only when
	 * createScaledBitmap made a new one, because it returns the source itself when the size
	 * already matches.
	 */
	private ImageLoadingListener imgLoaderListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			Log.e("MyInfoActivity", "失败了");
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

			L.d("mAvatar.getMeasuredHeight():" + my_pic.getMeasuredHeight());

			if(loadedImage!=null){
				Bitmap btm = Bitmap.createScaledBitmap(loadedImage,(int)getResources().getDimension(R.dimen.img_size_72dp),
						(int)getResources().getDimension(R.dimen.img_size_72dp), false);
				Bitmap btm1 = ImageUtil.toRoundBitmapWithBorder(btm, btm.getWidth() / 2,Color.WHITE);
				if (btm != loadedImage) {
					btm.recycle();
				}

				my_pic.setImageBitmap(null);
			my_pic.setImageBitmap(btm1);}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	/**
	 * 显示选择头像方式
	 */
	private void popupWindow()
	{
		// 获取自定义布局文件的视图
		View mainview = getLayoutInflater().inflate(R.layout.popup_window_menu, null);

		// A full-screen popup anchored at the top of the title view with a plain ColorDrawable
		// background. The menu layout ll is made visible when its slide-in-from-bottom animation
		// starts.
		pw = new PopupWindow(mainview);

		final LinearLayout ll = (LinearLayout) mainview.findViewById(R.id.ll_menu);


		// 获取菜单从底部弹入的动画
		Animation menuAnimation = AnimationUtils.loadAnimation(this,
				R.anim.header_icon_menu_push_bottom_in);
		menuAnimation.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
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

		pw.setWidth(LayoutParams.MATCH_PARENT);
		pw.setHeight(LayoutParams.MATCH_PARENT);
		pw.setFocusable(true);
		pw.setBackgroundDrawable(new ColorDrawable());
		pw.showAtLocation(mTitleView, Gravity.TOP, 0, 0);


		Button btn_local_picture = (Button)mainview.findViewById(R.id.btn_local_picture);
		Button btn_take_photo = (Button)mainview.findViewById(R.id.btn_take_photo);
		Button btn_cancel = (Button)mainview.findViewById(R.id.btn_cancel);

		MyOnClickListener myClick = new MyOnClickListener();
		btn_local_picture.setOnClickListener(myClick);
		btn_take_photo.setOnClickListener(myClick);
		btn_cancel.setOnClickListener(myClick);
	}

	/**
	 * "Local picture" opens PhotoChooseActivity with startActivity, so no result returns here: a
	 * picked path can reach this screen only through DoctorApplication.headPath, which onResume
	 * reads. "Take photo" dismisses the menu before starting the camera.
	 */
	private class MyOnClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btn_local_picture:
				Intent intent = new Intent(MyInfoActivity.this, PhotoChooseActivity.class);
				startActivity(intent);
				pw.dismiss();
				break;
			case R.id.btn_take_photo:
				pw.dismiss();
				photo();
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
	 * 这里放 他的标签
	 * **/
	private String getSelectedNames(List<Tag> list) {
		// Appends the title of each tag marked "1", each followed by two spaces, so the result
		// keeps trailing spaces; for example, [A marked "1", B marked "0", C marked "1"] gives "A
		// C  ". A null list gives "".
		if(list!=null){
		StringBuilder ids = new StringBuilder();

		for (Tag ds : list) {
			if ("1".equals(ds.getMark())) {
				ids.append(ds.getTitle());
				ids.append("  ");

			}
		}

		return ids.toString();
		}
		else{
			return "";
		}
	}

}
