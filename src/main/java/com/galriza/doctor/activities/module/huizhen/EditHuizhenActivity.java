/*
 * Lets the user fill in and submit a consultation form. It restores a draft from SharedPreferences
 * and loads departments, job titles, and patient and doctor details from the server. It also lets
 * the user add photos and voice clips. Each photo or recording is uploaded first; only when its
 * upload handler gets status "ok" is it shown and added to the shared lists and maps that pair
 * local paths with remote paths. The back button and system back save the draft as comma-joined
 * strings, which initData splits again on the next visit. Submitting sends the text, department
 * id, remote voice paths, durations and image paths; for reason_type "1" a second request follows
 * and then a web page opens.
 */
package com.galriza.doctor.activities.module.huizhen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galriza.doctor.BaseActivity;
import com.galriza.doctor.DoctorApplication;
import com.galriza.doctor.R;
import com.galriza.doctor.activities.FuruiWebActivity;
import com.galriza.doctor.activities.moreui.activity.ImageShowActivity;
import com.galriza.doctor.network.HttpManager;
import com.galriza.doctor.network.HttpRequestAPI;
import com.galriza.doctor.utils.ImageCompressUtil;
import com.galriza.module.recoed.RecordVoiceActivity;
import com.galriza.module.utils.ScreenUtil;
import com.galriza.module.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//编辑会诊单
public class EditHuizhenActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {
	/**
	 * Department picker; its adapter is set only after the server data arrives in handleData.
	 */
	private Spinner spinner = null;
	private ImageView iv_header_patient, iv_header_doctor, iv_tang;// 病患的头像，医生的头像
	private EditText et_fenxi, et_yaodian, et_wenti;
	private TextView tv_name_patient, tv_gender_old, tv_reason, tv_name_doctor,
			tv_zhicheng, tv_tips;
	/**
	 * Department titles in server order; a list position matches the spinner position, and
	 * keshiMap maps each title to its id.
	 */
	private List<String> list = new ArrayList<String>();// 科室列表
	// 图片和录音的容器
	private LinearLayout ll_container, ll_container_voice;
	/**
	 * reason_type, reason_id and ncd_id come from the Intent, patient_id and doctor_id are filled
	 * from the server reply, and keshiName is set only by onItemSelected.
	 */
	private String reason_type, reason_id, doctor_id, patient_id, ncd_id,
			keshiName;
	/**
	 * Draft store, opened in initData and written by saveCache.
	 */
	private SharedPreferences sp;
	private ScrollView scrollView;
	/**
	 * At most one player is kept; playMedia releases the old one before creating the next.
	 */
	private MediaPlayer mediaPlayer = null;
	/**
	 * imageLocalList and imageRemoteList are parallel: entry i of each belongs to the same photo,
	 * so both are added to and removed from together.
	 */
	private List<String> imageLocalList = new ArrayList<String>();// 图片本地
	private List<String> imageRemoteList = new ArrayList<String>();// 图片网络
	/**
	 * voiceUrl and voiceLength share the same keys, the local recording path; being TreeMaps, both
	 * iterate in key order, so their values line up when joined with getMapValues.
	 */
	private Map<String, String> voiceUrl = new TreeMap<String, String>();// 录音
	private Map<String, String> voiceLength = new TreeMap<String, String>();// 录音时长
	/**
	 * Department title to id, used to send and cache the id of the selected title.
	 */
	private Map<String, String> keshiMap = new HashMap<String, String>();// 科室
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_huizhendan);
		// One set of display options for every image: placeholder while loading, on empty URI and
		// on failure, with memory and disk caching.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.pic_thumb) // 地址为空的默认显示图片
				.showImageOnFail(R.drawable.pic_thumb) // 下载失败显示的图片
				.showStubImage(R.drawable.pic_thumb) // 加载时显示的图片
				.cacheInMemory(true) // 是否需要在内存中缓存
				.cacheOnDisc(true) // 是否需要在本地缓存
				.displayer(new FadeInBitmapDisplayer(100)) // 设置显示动画
				.build();
		// initView must run before initData, which writes into the EditTexts and containers that
		// initView looks up.
		initView();
		initData();
	}

	private void initData() {
		reason_type = getIntent().getStringExtra("reason_type");
		reason_id = getIntent().getStringExtra("reason_id");
		ncd_id = getIntent().getStringExtra("ncd_id");
		from_page = getIntent().getStringExtra("from_page");
		task_type = getIntent().getStringExtra("task_type");
		// Each form gets its own draft file, named by plain concatenation, e.g. reason_type "1"
		// and reason_id "42" open the file "142".
		sp = getSharedPreferences(reason_type + reason_id,
				Context.MODE_PRIVATE);
		// 设置本地缓存
		String summary = sp.getString("summary", "");
		String target = sp.getString("target", "");
		String question = sp.getString("question", "");
		et_fenxi.setText(summary);
		et_yaodian.setText(target);
		et_wenti.setText(question);
		// 语音转换
		String audio_http = sp.getString("audio_http", "");
		String audio_local = sp.getString("audio_local", "");
		String audio_time = sp.getString("audio_time", "");
		// parseList fills voiceUrl and voiceLength from the cached comma strings before any voice
		// rows are built from them.
		parseList(audio_local, audio_http, audio_time);
		String image_local = sp.getString("image_local", "");
		String image_http = sp.getString("image_http", "");
		parseImage(image_local, image_http);
		// 设置已有图片
		if (imageLocalList.size() > 0) {
			// Photo views are rebuilt from the lists parseImage already filled; initImageCache
			// adds no list entries, unlike handleImageSelected.
			for (int i = 0; i < imageLocalList.size(); i++) {
				initImageCache(imageLocalList.get(i), imageRemoteList.get(i),
						ll_container);
			}
		}
		// 设置已有的语音
		if (voiceUrl.size() > 0) {
			// Iterates voiceLength so each row gets its duration; the key is the local path that
			// playback and deletion use.
			Iterator<Map.Entry<String, String>> entries = voiceLength.entrySet()
					.iterator();
			while (entries.hasNext()) {
				Map.Entry<String, String> entry = entries.next();
				System.out.println("Key = " + entry.getKey() + ", Value = "
						+ entry.getValue());
				initVoice(entry.getKey(), entry.getValue(), ll_container_voice);
			}
		}
		// 请求会诊单资料
		HttpRequestAPI.getEditHuizhenInfo(DoctorApplication.doctor.getAUTH(),
				reason_type, reason_id, mRespondHandler);
	}

	// 根据本地存储初始化图片信息
	private void initImageCache(final String local, String http,
			LinearLayout container) {
		// An empty entry, such as one from a blank cached string, produces no view.
		if (!TextUtils.isEmpty(local)) {
			final View view = getLayoutInflater().inflate(
					R.layout.view_huizhen_image, null);
			ImageView iv_image = (ImageView) view
					.findViewById(R.id.iv_huizhendan);
			ImageView iv_delete = (ImageView) view
					.findViewById(R.id.iv_huizhendan_delete);
			iv_image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(EditHuizhenActivity.this,
							ImageShowActivity.class);
					intent.putExtra("remote_url", "file://" + local);
					startActivity(intent);
				}
			});
			// Deleting hides the view instead of removing it, and drops the first entry equal to
			// each path from the two lists, keeping them aligned.
			iv_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					view.setVisibility(View.GONE);
					imageLocalList.remove(local);
					imageRemoteList.remove(http);

				}
			});
			ImageLoader.getInstance().displayImage("file://" + local,
					iv_image, options);
			ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// A 20 px trailing margin separates adjacent thumbnails.
			layoutParams.setMargins(0, 0, 20, 0);
			container.addView(view, layoutParams);
		}
	}

	/**
	 * Splits the cached strings pairwise: "a.jpg,b.jpg" with "r1,r2" gives local [a.jpg, b.jpg]
	 * and remote [r1, r2]; the remote array is read at each index of the local one.
	 */
	private void parseImage(String image_local, String image_http) {
		if (!TextUtils.isEmpty(image_local)) {
			String[] localArr = image_local.split(",");
			String[] httpArr = image_http.split(",");
			for (int i = 0; i < localArr.length; i++) {
				imageLocalList.add(localArr[i]);
				imageRemoteList.add(httpArr[i]);
			}
		}
	}

	/**
	 * Looks up views and routes clicks on the avatars, back, reason, record, photo and commit to
	 * onClick; no data is set here.
	 */
	private void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("会诊单");
		ImageView iv_back = (ImageView) findViewById(R.id.btn_back);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		iv_header_patient = (ImageView) findViewById(R.id.iv_header_patient);
		tv_name_patient = (TextView) findViewById(R.id.tv_name_patient);
		tv_gender_old = (TextView) findViewById(R.id.tv_gender_old);
		tv_reason = (TextView) findViewById(R.id.tv_reason);
		iv_tang = (ImageView) findViewById(R.id.iv_tang);
		// 科室选择
		spinner = (Spinner) findViewById(R.id.spinner);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		iv_header_doctor = (ImageView) findViewById(R.id.iv_header_doctor);
		tv_name_doctor = (TextView) findViewById(R.id.tv_name_doctor);
		tv_zhicheng = (TextView) findViewById(R.id.tv_zhicheng);
		ImageView iv_record = (ImageView) findViewById(R.id.iv_record);
		ImageView iv_photo = (ImageView) findViewById(R.id.iv_photo);
		et_fenxi = (EditText) findViewById(R.id.et_fenxi);
		et_yaodian = (EditText) findViewById(R.id.et_yaodian);
		et_wenti = (EditText) findViewById(R.id.et_wenti);
		ll_container = (LinearLayout) findViewById(R.id.ll_container);
		ll_container_voice = (LinearLayout) findViewById(R.id.ll_voice_container);
		Button btn_commit = (Button) findViewById(R.id.btn_commit);
		iv_header_patient.setOnClickListener(this);
		iv_header_doctor.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		tv_reason.setOnClickListener(this);
		iv_record.setOnClickListener(this);
		iv_photo.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
	}

	private void handleData(JSONObject jsonObject) {
		try {
			// Each department adds its title to the spinner list and a title-to-id entry to
			// keshiMap.
			JSONArray departments = jsonObject.getJSONArray("departments");
			for (int i = 0; i < departments.length(); i++) {
				JSONObject object = departments.getJSONObject(i);
				list.add(object.getString("title"));
				keshiMap.put(object.getString("title"), object.getString("id"));
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, list);
			// 设置下拉列表的风格
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// 将adapter添加到spinner中
			spinner.setAdapter(adapter);
			// The listener is attached after the adapter, and the cached department, if any, is
			// then reselected by the position of its title.
			spinner.setOnItemSelectedListener(this);
			String keshi = sp.getString("keshi", "");
			if (!TextUtils.isEmpty(keshi)) {
				spinner.setSelection(list.indexOf(keshi));
			}
			// 职称列表
			JSONArray gradeArr = jsonObject.getJSONArray("gradeArr");
			List<String> gradeList = new ArrayList<String>();
			for (int i = 0; i < gradeArr.length(); i++) {
				gradeList.add(gradeArr.getString(i));
			}
			// 病人信息
			JSONObject patient = jsonObject.getJSONObject("patient").getJSONObject("info");
			patient_id = patient.getString("user_id");
			String avatar = patient.getString("avatar");
			String gender = patient.getString("gender");
			// org.json returns the text "null" for a JSON null, so that string counts as no
			// avatar; the fallback picture is the man's for gender "1" and the woman's for any
			// other value.
			if (!"null".equals(avatar) && !TextUtils.isEmpty(avatar)) {
				ImageLoader.getInstance().displayImage(avatar,
						iv_header_patient, options);
			} else {
				if ("1".equals(gender)) {
					iv_header_patient
							.setImageResource(R.drawable.petient_default_man_photo);
				} else {
					iv_header_patient
							.setImageResource(R.drawable.patient_default_women_photo);
				}
			}
			tv_name_patient.setText(patient.getString("realname"));
			tv_reason.setText(jsonObject.getJSONObject("patient").getString(
					"reason"));
			// A "null" age is displayed as 0; a numeric age of 14 or less shows the tips label,
			// e.g. "12" shows it and "30" does not.
			String age = patient.getString("age");
			if ("null".equals(age)) {
				age = "0";
			} else {
				int ageNum = Integer.parseInt(age);
				if (ageNum <= 14) {
					tv_tips.setVisibility(View.VISIBLE);
				}
			}
			// Gender "1" selects the male label; any other value, including "null", selects the
			// female label, followed by the age.
			if ("1".equals(gender)) {
				tv_gender_old.setText("男   " + age);
			} else {
				tv_gender_old.setText("女   " + age);
			}
			// The icon shows only when patient has a non-empty ncd_case array.
			if (jsonObject.getJSONObject("patient").has("ncd_case")) {
				JSONArray ncd_array = jsonObject.getJSONObject("patient")
						.getJSONArray("ncd_case");
				if (ncd_array == null) {
					iv_tang.setVisibility(View.GONE);
				} else if (ncd_array.length() > 0) {
					iv_tang.setVisibility(View.VISIBLE);
				} else {
					iv_tang.setVisibility(View.GONE);
				}
			} else {
				iv_tang.setVisibility(View.GONE);
			}
			// 医生信息
			JSONObject doctor = jsonObject.getJSONObject("doctor").getJSONObject("info");
			String avatar_doctor = doctor.getString("avatar");
			ImageLoader.getInstance().displayImage(avatar_doctor,
					iv_header_doctor, options);
			tv_name_doctor.setText(doctor.getString("realname"));
			// Grade "3" selects gradeList.get(2); grade "0", an empty grade or "null" leaves the
			// title unset.
			String grade = doctor.getString("grade");
			if (!"null".equals(grade) && !TextUtils.isEmpty(grade)) {
				int level = Integer.parseInt(grade);
				if (level > 0) {
					tv_zhicheng.setText(gradeList.get(level - 1));
				}
			}
			doctor_id = doctor.getString("user_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Offers two sources: item 0 picks from the gallery with request code 2, and item 1 calls
	 * takePhoto, which uses request code 1; both results arrive in onActivityResult.
	 */
	private void alertSelect() {
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setItems(new String[] { "本地相片", "拍照" },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									Intent local = new Intent(
											Intent.ACTION_PICK,
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
									startActivityForResult(local, 2);
								} else if (1 == which) {
									takePhoto();
								}
							}
						}).create();
		alertDialog.show();
	}

	public void takePhoto() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// Photos go to a photo folder on external storage, each named by the current time in
		// milliseconds plus .jpg.
		String saveDir = Environment.getExternalStorageDirectory()
				+ "/photo/";
		File dir = new File(saveDir);
		if (!dir.exists()) {
			dir.mkdir(); // 创建文件夹
		}
		// 生成照片的名称
		String fname = System.currentTimeMillis() + "";
		File file = new File(saveDir, fname + ".jpg");
		// Any file already at that name is replaced by a fresh empty one for the camera to write
		// into.
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this,
					"保存图片失败：" + e.getMessage(), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// 保存图片的路径
		path = file.getPath();
		// EXTRA_OUTPUT tells the camera app to write the full image to this file URI.
		openCameraIntent.putExtra(
				MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(file));
		startActivityForResult(openCameraIntent, 1);
	}

	// 加载图片
	private void handleImageSelected(final String imagePath,
			final String remoteImage) {
		// Called only after a successful upload; unlike initImageCache it also appends the local
		// and remote paths to the lists, so the count behind the six-photo limit grows.
		if (!TextUtils.isEmpty(imagePath)) {
			final View view = getLayoutInflater().inflate(
					R.layout.view_huizhen_image, null);
			ImageView iv_image = (ImageView) view
					.findViewById(R.id.iv_huizhendan);
			iv_image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(EditHuizhenActivity.this,
							ImageShowActivity.class);
					intent.putExtra("remote_url", "file://" + imagePath);
					startActivity(intent);
				}
			});
			ImageView iv_delete = (ImageView) view
					.findViewById(R.id.iv_huizhendan_delete);
			iv_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					view.setVisibility(View.GONE);
					imageLocalList.remove(imagePath);
					imageRemoteList.remove(remoteImage);
				}
			});
			ImageLoader.getInstance().displayImage("file://" + imagePath,
					iv_image, options);
			ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 20, 0);
			ll_container.addView(view, layoutParams);
			// Both lists are appended at the same index, so saveCache writes matching comma
			// strings.
			imageLocalList.add(imagePath);
			imageRemoteList.add(remoteImage);
		}
	}

	private void handleVoice(final String voicePath, String remoteVoice,
			String time) {
		// Builds one row for a just-uploaded clip and records it in both maps.
		if (!TextUtils.isEmpty(voicePath)) {
			final View view = getLayoutInflater().inflate(
					R.layout.view_huizhendan_record, null);
			ImageView iv_blue = (ImageView) view.findViewById(R.id.iv_blue);
			TextView tv_record_time = (TextView) view
					.findViewById(R.id.tv_record_time);
			tv_record_time.setText(time + "\"");
			ImageView iv_delete_record = (ImageView) view
					.findViewById(R.id.iv_delete_record);
			// The bar grows with duration and is capped at 70% of the screen width, e.g. density 2
			// and 5 seconds give 150 + 2*5*10 = 250 px wide and 2*40 = 80 px high. On a 1080 px
			// screen the cap is 756 px. time must be numeric text, as transTime produces.
			float len = Float.parseFloat(time);
			float density = ScreenUtil.getScreenDensity(this);
			int maxWidth = (int) (ScreenUtil.getScreenWidth(this) * 0.7);
			int width = (int) (150 + density * len * 10);
			int height = (int) (density * 40);
			if (width > maxWidth) {
				width = maxWidth;
			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					width, height);
			iv_blue.setLayoutParams(params);

			iv_blue.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					playMedia(voicePath);
				}
			});
			iv_delete_record.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					view.setVisibility(View.GONE);
					// Keys are local paths, so removing one key drops both the URL and the
					// duration of that clip.
					if (voiceUrl.containsKey(voicePath)) {
						voiceUrl.remove(voicePath);
					}
					if (voiceLength.containsKey(voicePath)) {
						voiceLength.remove(voicePath);
					}
				}
			});
			ll_container_voice.addView(view);
			// The local path is the key, so adding the same path twice keeps one entry.
			voiceUrl.put(voicePath, remoteVoice);
			voiceLength.put(voicePath, time);
		}
	}

	// 播放相应的某一条录音
	private void playMedia(String voicePath) {
		// Any previous player is released first so only one clip plays at a time.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		} else {
			mediaPlayer.release();
			mediaPlayer = null;
			mediaPlayer = new MediaPlayer();
		}
		try {
			// prepare is synchronous, so start follows directly; errors are only printed and
			// nothing plays.
			mediaPlayer.setDataSource(voicePath);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// Releases the player when the clip ends.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});

		} catch (IllegalArgumentException e) {
			Toast.makeText(this, getString(R.string.common_recode_tip_3),
					Toast.LENGTH_SHORT).show();
		} catch (IllegalStateException e) {
			Toast.makeText(this, getString(R.string.common_recode_tip_3),
					Toast.LENGTH_SHORT).show();

		}
	}

	// 加载会诊单资料
	JsonHttpResponseHandler mRespondHandler = new JsonHttpResponseHandler() {
		// Loading dialog shown from onStart until success or either failure callback dismisses it.
		private Dialog dialog;

		@Override
		public void onStart() {
			dialog = ToastUtils.showToastDialogNoClose(
					EditHuizhenActivity.this, "加载中...", 1, true);
		}

		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
				// Only status "ok" leads to handleData with the data object; otherwise the server
				// message is shown.
				if (response.getString("status").equals("ok")) {
					JSONObject jsonObject = response.getJSONObject("data");
					handleData(jsonObject);
				} else {
					ToastUtil.showToast(EditHuizhenActivity.this,
							response.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			if (dialog != null) {
				dialog.dismiss();
			}
			ToastUtil.showToast(EditHuizhenActivity.this, "加载数据出错");
		}

		@Override
		public void onFailure(Throwable error, String content) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// Shows the raw response text after the error prefix.
			ToastUtil.showToast(EditHuizhenActivity.this, "错误：" + content);
		}
	};

	// 把列表用逗号连接成一个字符串
	private String getParamArray(List<String> list) {
		// Joins with commas and no trailing comma, e.g. [a, b, c] gives "a,b,c" and an empty list
		// gives "".
		StringBuilder result = new StringBuilder();
		result.append("");
		int len = list.size();
		if (list != null && len > 0) {
			for (int i = 0; i < len; i++) {
				String temp = list.get(i);
				if (i == len - 1) {
					result.append(temp);
				} else {
					result.append(temp + ",");
				}
			}
		}
		return result.toString();
	}

	/**
	 * Rebuilds the two voice maps from three cached comma strings, pairing them by index: local
	 * "x,y", remote "rx,ry" and times "5,12" give x to rx with 5 and y to ry with 12.
	 */
	private void parseList(String voiceLocal, String voiceHttp,
			String voiceLength) {
		// An empty local string means no cached voices, and the other two strings are not read.
		if (!TextUtils.isEmpty(voiceLocal)) {
			String[] local = voiceLocal.split(",");
			String[] http = voiceHttp.split(",");
			String[] length = voiceLength.split(",");
			for (int i = 0; i < local.length; i++) {
				this.voiceUrl.put(local[i], http[i]);
				this.voiceLength.put(local[i], length[i]);
			}
		}
	}

	// 根据本地缓存初始化录音信息
	private void initVoice(final String localVoice, String time,
			LinearLayout container) {
		// Same row layout and sizing as handleVoice, but the maps are not touched because
		// parseList already filled them.
		final View view = getLayoutInflater().inflate(
				R.layout.view_huizhendan_record, null);
		ImageView iv_blue = (ImageView) view.findViewById(R.id.iv_blue);
		TextView tv_record_time = (TextView) view
				.findViewById(R.id.tv_record_time);
		tv_record_time.setText(time + "\"");
		ImageView iv_delete_record = (ImageView) view
				.findViewById(R.id.iv_delete_record);
		float len = Float.parseFloat(time);
		float density = ScreenUtil.getScreenDensity(this);
		int maxWidth = (int) (ScreenUtil.getScreenWidth(this) * 0.7);
		int width = (int) (150 + density * len * 10);
		if (width > maxWidth) {
			width = maxWidth;
		}
		int height = (int) (density * 40);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, height);
		iv_blue.setLayoutParams(params);
		iv_blue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playMedia(localVoice);
			}
		});
		iv_delete_record.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				view.setVisibility(View.GONE);
				voiceUrl.remove(localVoice);
				voiceLength.remove(localVoice);
			}
		});
		container.addView(view);
	}

	private String transTime(String oldtime) {
		// Converts "h:m:s" to total seconds, e.g. "00:01:05" gives 0*3600 + 1*60 + 5 = 65; the
		// input needs at least three numeric parts.
		String[] times = oldtime.trim().split(":");
		int hour = Integer.parseInt(times[0]);
		int min = Integer.parseInt(times[1]);
		int sec = Integer.parseInt(times[2]);
		int result = hour * 60 * 60 + min * 60 + sec;
		return result + "";
	}

	/**
	 * currentVoice, currentTime and currentImage hold the clip or image being uploaded until its
	 * upload handler reads them; from_page and task_type come from the Intent.
	 */
	private String currentVoice, currentTime, currentImage,from_page,task_type;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored; request code 1 is the camera, 2 the gallery and 3 the
		// recorder.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1: {
				// Compresses the camera file at path and uploads the result; its view is added
				// only in mImageHandler.
				currentImage= ImageCompressUtil.getCompressImage(path);
				HttpRequestAPI.uploadConsultationImage(getAuth(),new File(currentImage), mImageHandler);
			}
				break;
			case 2: {
				// Resolves the picked content URI to a file path through the MediaStore DATA
				// column before compressing.
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String srcPath = cursor.getString(columnIndex);
				cursor.close();
				currentImage= ImageCompressUtil.getCompressImage(srcPath);
				HttpRequestAPI.uploadConsultationImage(getAuth(),new File(currentImage), mImageHandler);
			}
				break;
			case 3: {
				// The recorder returns the file path and an h:m:s time string; the time is kept in
				// seconds for the row width and the cache.
				String name = data.getStringExtra("name");
				String voice_path = data.getStringExtra("path");
				String time = data.getStringExtra("time");
				long size = data.getLongExtra("size", -1);
				currentVoice = voice_path;
				currentTime = transTime(time);
				// Uploads the clip; mAudioHandler later pairs currentVoice with the returned
				// remote path.
				HttpRequestAPI.voicePath(voice_path,
						DoctorApplication.doctor.getAUTH(), mAudioHandler);
			}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Saving before finish keeps the draft for the next opening of the same form.
		case R.id.btn_back: // 保存缓存后返回
			saveCache();
			finish();
			break;
		case R.id.iv_header_patient: // 跳转到病人详情页
			Intent in4 = new Intent(EditHuizhenActivity.this,
					FuruiWebActivity.class);
			// Opens a web page built from the server base URL and patient_id, which is set only
			// after handleData.
			String url4 = HttpManager.eYishengHtmlApi
					+ "/index.php/patient/DoctorViewPatient/patient_id/"
					+ patient_id;
			in4.putExtra("title", "会员详情");
			in4.putExtra("loadURL", url4);
			startActivity(in4);
			break;
		case R.id.iv_header_doctor:// 跳转到医生详情页
			Intent in = new Intent(EditHuizhenActivity.this,
					FuruiWebActivity.class);
			String url1 = HttpManager.eYishengHtmlApi
					+ "/index.php/doctor/otherViewDoctor/user_id/" + doctor_id;
			in.putExtra("title", "医生详情");
			in.putExtra("loadURL", url1);
			startActivity(in);
			break;
		case R.id.iv_record://开始录音
			// A voiceUrl size above 9 means ten recordings are already held, so an eleventh is
			// refused.
			if (voiceUrl.size() > 9) {
				ToastUtil.showToast(EditHuizhenActivity.this, "录音最多10条");
				return;
			}
			Intent intent = new Intent(EditHuizhenActivity.this,
					RecordVoiceActivity.class);
			startActivityForResult(intent, 3);
			break;
		case R.id.iv_photo: //上传图片
			// More than five entries means six photos are held, so a seventh is refused.
			if (imageLocalList.size() > 5) {
				ToastUtil.showToast(EditHuizhenActivity.this, "最多上传6张图片");
				return;
			}
			alertSelect();
			break;
		case R.id.btn_commit://提交会诊单
			String summary = et_fenxi.getEditableText().toString();
			String target = et_yaodian.getEditableText().toString();
			String doctor_question = et_wenti.getEditableText().toString();
			// Key points are checked before the analysis; the question field may be empty.
			if (TextUtils.isEmpty(target)) {
				Toast.makeText(EditHuizhenActivity.this, "会诊要点不能为空",Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(summary)) {
				Toast.makeText(EditHuizhenActivity.this, "病情分析不能为空",Toast.LENGTH_SHORT).show();
				break;
			}
			// Voice paths and durations come from two TreeMaps with the same keys, so their comma
			// lists line up; for images only the remote paths are sent.
			HttpRequestAPI.commitHuizhendan(DoctorApplication.doctor.getAUTH(),
					reason_type, reason_id, patient_id, keshiMap.get(keshiName),
					summary, target, doctor_question,
					getMapValues(voiceUrl), getMapValues(voiceLength),
					getParamArray(imageRemoteList), "",task_type, mCommitHandler);
			boolean isReasonType1 ="1".equals(reason_type);
			break;
		default:
			break;
		}
	}

	/**
	 * System back also saves the draft before leaving.
	 */
	public void onBackPressed() {
		saveCache();
		super.onBackPressed();
	}

	/**
	 * Writes every key initData reads. audio_local holds the map keys, and audio_http and
	 * audio_time the values, all in the same key order, so parseList can re-pair them by index.
	 * commit writes synchronously.
	 */
	private void saveCache() {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("summary", et_fenxi.getEditableText().toString());
		editor.putString("target", et_yaodian.getEditableText().toString());
		editor.putString("question", et_wenti.getEditableText().toString());
		editor.putString("keshi", keshiName);
		editor.putString("keshi_id", keshiMap.get(keshiName));
		editor.putString("audio_http", getMapValues(voiceUrl));
		editor.putString("audio_local", getMapKey(voiceUrl));
		editor.putString("audio_time", getMapValues(voiceLength));
		editor.putString("image_http", getParamArray(imageRemoteList));
		editor.putString("image_local", getParamArray(imageLocalList));
		editor.commit();
	}

	private JsonHttpResponseHandler mAudioHandler = new JsonHttpResponseHandler() {
		private Dialog dialog;

		@Override
		public void onStart() {
			dialog = ToastUtils.showToastDialogNoClose(
					EditHuizhenActivity.this, "正在上传...", 1, true);
		}

		@Override
		public void onSuccess(JSONObject response) {
			if (dialog != null) {
				dialog.dismiss();
			}
			try {
				// On success the remote path is data.relative_file, and the clip is added with the
				// local path and duration stored before the upload.
				if (response != null && response.getString("status").equals("ok")) {
					JSONObject object = response.getJSONObject("data");
					String data = object.getString("relative_file");
					handleVoice(currentVoice, data, currentTime);
					// Scrolls to the bottom, where the new row was added.
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				} else {
					ToastUtil.showToast(EditHuizhenActivity.this, "上传录音失败，请重新录入");
				}
			} catch (JSONException e) {
				ToastUtil.showToast(EditHuizhenActivity.this, "上传录音失败，请重新录入");
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable error) {
			if (dialog != null) {
				dialog.dismiss();
			}
			ToastUtil.showToast(EditHuizhenActivity.this, "上传录音失败，请重新录入");
		}
	};

	private JsonHttpResponseHandler mImageHandler = new JsonHttpResponseHandler() {
		private Dialog dialog;

		@Override
		public void onStart() {
			dialog = ToastUtils.showToastDialogNoClose(
					EditHuizhenActivity.this, "正在上传...", 1, true);
		}

		@Override
		public void onSuccess(JSONObject response) {
			if (dialog != null) {
				dialog.dismiss();
			}
			try {
				if (response != null && response.getString("status").equals("ok")) {
					// Here data is a plain string holding the remote path of the image.
					String data = response.getString("data");
					handleImageSelected(currentImage, data);
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				} else {
					ToastUtil.showToast(EditHuizhenActivity.this,
							"上传图片失败，请重上传");
				}
			} catch (JSONException e) {
				ToastUtil.showToast(EditHuizhenActivity.this,
						"上传图片失败，请重新上传");
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable error) {
			if (dialog != null) {
				dialog.dismiss();
			}
			ToastUtil.showToast(EditHuizhenActivity.this, "上传图片失败，请重新上传");
		}

	};

	private String path;

	/**
	 * Joins the keys in map order with commas; for the TreeMaps this is sorted key order, matching
	 * getMapValues.
	 */
	private String getMapKey(Map<String, String> map) {
		StringBuilder stringBuilder = new StringBuilder();
		Set<String> set = map.keySet();
		List<String> keyList = new ArrayList<String>(set);
		for (int i = 0; i < keyList.size(); i++) {
			if (i == keyList.size() - 1) {
				stringBuilder.append(keyList.get(i));
			} else {
				stringBuilder.append(keyList.get(i)).append(",");
			}
		}
		return stringBuilder.toString();
	}

	/**
	 * Joins the values in the map's key order, e.g. {a: r1, b: r2} gives "r1,r2".
	 */
	private String getMapValues(Map<String, String> map) {
		StringBuilder stringBuilder = new StringBuilder();
		List<String> valueList = new ArrayList<String>(map.values());
		for (int i = 0; i < valueList.size(); i++) {
			if (i == valueList.size() - 1) {
				stringBuilder.append(valueList.get(i));
			} else {
				stringBuilder.append(valueList.get(i)).append(",");
			}
		}
		return stringBuilder.toString();
	}

	// 提交会诊单
	private JsonHttpResponseHandler mCommitHandler = new JsonHttpResponseHandler() {
		// Submit-progress dialog, dismissed on success or failure.
		private Dialog dialog;

		@Override
		public void onStart() {
			dialog = ToastUtils.showToastDialogNoClose(
					EditHuizhenActivity.this, "提交中...", 1, true);
		}

		@Override
		public void onSuccess(JSONObject response) {
			if (dialog != null) {
				dialog.dismiss();
			}
			try {
				if (response != null && response.getString("status").equals("ok")) {
					// For reason_type "1" the submission is followed by an update request, whose
					// handler opens a page and finishes; other types finish at once.
					if ("1".equals(reason_type)) {
						HttpRequestAPI.updatencdtask(getAuth(), patient_id,
								doctor_id, ncd_id, mHandler);
					} else {
						finish();
					}
				} else {
					ToastUtil.showToast(EditHuizhenActivity.this,
							response.getString("message"));
				}
			} catch (JSONException e) {
				ToastUtil.showToast(EditHuizhenActivity.this, "数据异常");
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable error) {
			if (dialog != null) {
				dialog.dismiss();
			}
			ToastUtil.showToast(EditHuizhenActivity.this, "提交失败,请检查一下相关数据");
		}
	};

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The selection is stored as a title; keshiMap turns it into the id that is sent and
		// cached.
		keshiName = list.get(position);
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	/**
	 * Handles the update sent after a reason_type "1" submission; on "ok" it opens a web page and
	 * closes this screen.
	 */
	JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler() {
		private Dialog dialog;

		@Override
		public void onStart() {
			dialog = ToastUtils.showToastDialogNoClose(
					EditHuizhenActivity.this, "加载中...", 1, true);
		}

		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (response.getString("status").equals("ok")) {
					Intent intent = new Intent(EditHuizhenActivity.this,
							FuruiWebActivity.class);
					// from_page "task" opens the follow-up page for patient and doctor; any other
					// value opens the patient detail page with ncd_id.
					if("task".equals(from_page)){
						
						String url = HttpManager.eYishengHtmlApi + "/index.php/flup/ncddetail?id="
								+ patient_id + "&doctor_id=" + doctor_id;
						intent.putExtra("loadURL", url);
						intent.putExtra("title", "慢病随访");
					}else{
						
						String url = HttpManager.eYishengHtmlApi
								+ "/index.php/patient/DoctorViewPatient/patient_id/"
								+ patient_id + "/ncd_id/" + ncd_id+"/redirect/1";
						intent.putExtra("loadURL", url);
						intent.putExtra("title", "慢病详情");
					}
					startActivity(intent);
					finish();
				} else {
					ToastUtil.showToast(EditHuizhenActivity.this,
							response.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			if (dialog != null) {
				dialog.dismiss();
			}
			ToastUtil.showToast(EditHuizhenActivity.this, "加载数据出错");
		}

		@Override
		public void onFailure(Throwable error, String content) {
			if (dialog != null) {
				dialog.dismiss();
			}
			ToastUtil.showToast(EditHuizhenActivity.this, "错误：" + content);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the player held for playback when the screen is destroyed.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
