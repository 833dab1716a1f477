/*
 * Shows the details of one consultation, fetched by the "id" intent extra, as patient, referring
 * doctor, specialist and doctor-explanation sections. onCreate builds the image options, binds
 * views and click listeners in initView, then initData sends the request. mResponseHandler passes
 * the "data" object to handleData, which fills the views and inflates image and voice rows through
 * handleImage and handleVoice. handleData also stores the ids that onClick later builds web-page
 * URLs and the chat target from. Every voice row plays through the one shared mediaPlayer in
 * playMedia, which onDestroy releases.
 */
package com.galriza.doctor.activities.module.huizhen;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galriza.doctor.BaseActivity;
import com.galriza.doctor.R;
import com.galriza.doctor.activities.FuruiWebActivity;
import com.galriza.doctor.activities.moreui.activity.ImageShowActivity;
import com.galriza.doctor.network.HttpManager;
import com.galriza.doctor.network.HttpRequestAPI;
import com.galriza.module.utils.ScreenUtil;
import com.galriza.module.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.ToastUtils;

import io.rong.imkit.RongIM;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing OnClickListener lets one onClick switch serve all seven clickable views bound in
 * initView.
 */
public class ConsatationDetailActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_header_patient;
	private TextView tv_name_patient;
	private TextView tv_gender_old;
	private TextView tv_reason;
	
	private ImageView iv_tang;
	
	private ImageView iv_header_doctor;
	private TextView tv_name_doctor;
	private TextView tv_zhicheng;
	
	private TextView tv_keshi;
	private TextView tv_fenxi;
	private TextView tv_yaodian;
	private TextView tv_reply_spec;
	private TextView tv_wenti;
	
	private View ll_wenti;
	
	private TextView tv_explain;
	
	private View ll_fenxi_spec;
	private View ll_yaodian_spec;
	private View ll_reply_spec;
	private View ll_explain_text;
	private View rl_explain_top;
	
	//专家
	private View rl_spec;
	private TextView tv_fenxi_spec;
	private TextView tv_yaodian_spec;
	
	private ImageView iv_header_spec;
	private TextView tv_name_spec;
	private TextView tv_zhicheng_spec;
	
	private ImageView iv_header_doctor_2;
	private TextView tv_name_doctor_2;
	private TextView tv_zhicheng_2;
	
	private LinearLayout ll_container;
	private LinearLayout ll_container_spec;
	private LinearLayout ll_container_voice;
	private LinearLayout ll_container_voice_spec;
	private LinearLayout ll_container_voice_explain;

	/**
	 * reason_type, i_id, patient_id, doctor_id and spec_doctor_id are filled in handleData and
	 * read in onClick; until a successful response has been handled they are null.
	 */
	private String reason_type;
	/**
	 * Set only when the patient object carries an "ncd_id" key, so it can stay null even after a
	 * successful load.
	 */
	private String ncd_id;
	private String i_id;
	private String patient_id;
	private String doctor_id;
	
	private String spec_doctor_id;
	
	/**
	 * Assigned only when the consultation status is "4" or "7", so any other status leaves it null
	 * when the chat is opened.
	 */
	private String spec_name;

	/**
	 * Every ImageLoader call passes these options: pic_thumb is shown while loading, on failure
	 * and for an empty URI, images are cached in memory and on disc, and they fade in over 100 ms.
	 */
	private DisplayImageOptions options;
	
	/**
	 * One player shared by all voice rows; playMedia replaces it on each tap and onDestroy
	 * releases whatever is left.
	 */
	private MediaPlayer mediaPlayer;

	/**
	 * audioList and audioTimeList are parallel lists, where index i holds one recording's URL and
	 * its "size" text. handleData appends to both and then renders the whole list.
	 */
	private List<String> audioList=new ArrayList<String>();
	private List<String> audioTimeList=new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consatation_detail);

		// The options are built before initData starts the request because handleImage and
		// handleData pass them to every ImageLoader call.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.pic_thumb)
				.showImageOnFail(R.drawable.pic_thumb)
				.showStubImage(R.drawable.pic_thumb).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new FadeInBitmapDisplayer(100))
				.build();
		initView();

		// The request starts after initView because the response handler writes into the views
		// bound there.
		initData();
	}

	private void initData()
	{
		String id=getIntent().getStringExtra("id");
		// The consultation id from the intent goes out with the getAuth() value; the result
		// arrives through mResponseHandler.
		HttpRequestAPI.getConsultationDetail(getAuth(), id, mResponseHandler);
	}

	private void initView()
	{

		TextView tv_title = (TextView) findViewById(R.id.tv_title);

		tv_title.setText("会诊详情");

		ImageView iv_back = (ImageView) findViewById(R.id.btn_back);

		iv_header_patient=(ImageView)findViewById(R.id.iv_header_patient);
		tv_name_patient=(TextView)findViewById(R.id.tv_name_patient);
		tv_gender_old=(TextView)findViewById(R.id.tv_gender_old);
		tv_reason=(TextView)findViewById(R.id.tv_reason);
		
		iv_tang=(ImageView)findViewById(R.id.iv_tang);
		
		tv_keshi=(TextView)findViewById(R.id.tv_keshi);
		
		iv_header_doctor=(ImageView)findViewById(R.id.iv_header_doctor);
		tv_name_doctor=(TextView)findViewById(R.id.tv_name_doctor);
		tv_zhicheng=(TextView)findViewById(R.id.tv_zhicheng);

		tv_fenxi=(TextView)findViewById(R.id.tv_fenxi);
		tv_yaodian=(TextView)findViewById(R.id.tv_yaodian);
		ll_wenti=findViewById(R.id.ll_question);
		tv_wenti=(TextView)findViewById(R.id.tv_wenti);
		
		tv_fenxi_spec=(TextView)findViewById(R.id.tv_result_spec);
		tv_yaodian_spec=(TextView)findViewById(R.id.tv_advise_spec);
		tv_reply_spec=(TextView)findViewById(R.id.tv_reply_spec);
		
		ll_fenxi_spec=findViewById(R.id.ll_spec_summary);
		ll_yaodian_spec=findViewById(R.id.ll_advise_spec);
		ll_reply_spec=findViewById(R.id.ll_reply_spec);
		ll_explain_text=findViewById(R.id.ll_explain_text);
		rl_explain_top=findViewById(R.id.rl_explain_top);
		
		iv_header_doctor_2=(ImageView)findViewById(R.id.iv_header_doctor_2);
		tv_name_doctor_2=(TextView)findViewById(R.id.tv_name_doctor_2);
		tv_zhicheng_2=(TextView)findViewById(R.id.tv_zhicheng_2);
		tv_explain=(TextView)findViewById(R.id.tv_explain);
		
		ll_container=(LinearLayout)findViewById(R.id.ll_container);
		ll_container_spec=(LinearLayout)findViewById(R.id.ll_container_spec);
		ll_container_voice=(LinearLayout)findViewById(R.id.ll_voice_container);
		ll_container_voice_spec=(LinearLayout)findViewById(R.id.ll_voice_container_spec);
		ll_container_voice_explain=(LinearLayout)findViewById(R.id.ll_voice_container_explain);
		
		//专家
		rl_spec=findViewById(R.id.rl_spec);
		
		iv_header_spec=(ImageView)findViewById(R.id.iv_header_spec);
		tv_name_spec=(TextView)findViewById(R.id.tv_name_spec);
		tv_zhicheng_spec=(TextView)findViewById(R.id.tv_zhicheng_spec);
		
		
		// Only these avatars, the reason text, iv_comm_spec and the back button react to taps; the
		// image and voice rows get their own listeners when they are inflated.
		iv_header_patient.setOnClickListener(this);
		iv_header_doctor_2.setOnClickListener(this);
		iv_header_doctor.setOnClickListener(this);
		iv_header_spec.setOnClickListener(this);
		tv_reason.setOnClickListener(this);
		findViewById(R.id.iv_comm_spec).setOnClickListener(this);
		
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_back:
			finish();
			break;
		case R.id.iv_header_patient:
			Intent patientIntent=new Intent(this,FuruiWebActivity.class);
			// Each profile URL appends an id to HttpManager.eYishengHtmlApi; for example,
			// patient_id "12" gives the base followed by
			// /index.php/patient/DoctorViewPatient/patient_id/12.
			String patientUrl = HttpManager.eYishengHtmlApi +"/index.php/patient/DoctorViewPatient/patient_id/"+ patient_id;
			patientIntent.putExtra("title", "会员详情");
			patientIntent.putExtra("loadURL", patientUrl);
			startActivity(patientIntent);
			break;
		case R.id.tv_reason:
			Intent intent = new Intent(this,FuruiWebActivity.class);
			// A reason_type of "1" opens the patient page redirected with ncd_id, and "2" opens it
			// redirected with i_id (the consultation id).
			if("1".equals(reason_type))
			{

				String ncdUrl = HttpManager.eYishengHtmlApi +"/index.php/patient/DoctorViewPatient/patient_id/"+ patient_id
						+"/ncd_id/"+ncd_id+"/redirect/1";
				intent.putExtra("loadURL", ncdUrl);
				intent.putExtra("title", "慢病随访");
			}else if("2".equals(reason_type)){
				String consultUrl = HttpManager.eYishengHtmlApi + "/index.php/patient/DoctorViewPatient/patient_id/"+patient_id+"/i_id/"+i_id+"/redirect/2";
				intent.putExtra("loadURL", consultUrl);
				intent.putExtra("title", "问诊详情");
			}
			// For any other reason_type the activity is still started, but without a loadURL or
			// title extra.
			startActivity(intent);
			break;
		case R.id.iv_header_doctor:
			Intent doctorIntent=new Intent(this,FuruiWebActivity.class);
			String doctorUrl = HttpManager.eYishengHtmlApi +"/index.php/doctor/otherViewDoctor/user_id/" +doctor_id;
			doctorIntent.putExtra("title", "医生详情");
			doctorIntent.putExtra("loadURL", doctorUrl);
			startActivity(doctorIntent);
			break;
		case R.id.iv_header_spec:
			Intent specIntent=new Intent(this,FuruiWebActivity.class);
			String specUrl = HttpManager.eYishengHtmlApi +"/index.php/specialist/index/user_id/" +spec_doctor_id;
			specIntent.putExtra("title", "医生详情");
			specIntent.putExtra("loadURL", specUrl);
			startActivity(specIntent);
			break;
		case R.id.iv_comm_spec:
			// Opens a RongIM private chat whose target is the specialist's user id, with spec_name
			// as the conversation title.
			RongIM.getInstance().startPrivateChat(this, spec_doctor_id,
					spec_name);
			break;
		case R.id.iv_header_doctor_2:
			Intent doctorIntent2=new Intent(this,FuruiWebActivity.class);
			// Uses the same doctor_id page as iv_header_doctor; the second avatar belongs to the
			// explanation section shown for status "7".
			String doctorUrl2 = HttpManager.eYishengHtmlApi +"/index.php/doctor/otherViewDoctor/user_id/" +doctor_id;
			doctorIntent2.putExtra("title", "医生详情");
			doctorIntent2.putExtra("loadURL", doctorUrl2);
			startActivity(doctorIntent2);
			break;
		}
	}

	/**
	 * Adds one read-only thumbnail to ll_container. The delete icon is hidden, and a tap opens
	 * ImageShowActivity with the URL under "remote_url".
	 */
	private void handleImage(final String imageUrl)
	{
		View view = getLayoutInflater().inflate(R.layout.view_huizhen_image,
				null);
		ImageView iv_image = (ImageView) view
				.findViewById(R.id.iv_huizhendan);
		
		ImageView iv_delete=(ImageView) view
				.findViewById(R.id.iv_huizhendan_delete);
		
		iv_delete.setVisibility(View.GONE);
		
		iv_image.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(ConsatationDetailActivity.this,
						ImageShowActivity.class);

				intent.putExtra("remote_url", imageUrl);
				startActivity(intent);
			}
		});
		
		
		ImageLoader.getInstance().displayImage(imageUrl, iv_image, options);

		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The 20 px right margin leaves a gap after each thumbnail added to ll_container.
		params.setMargins(0, 0, 20, 0);

		ll_container.addView(view, params);
	}
	
	/**
	 * Inflates one voice bubble into the given container with its delete icon hidden. The width
	 * grows with the duration, and a tap hands the URL to playMedia.
	 */
	private void handleVoice(final String url,String time,LinearLayout ll_contain)
	{
		View view = getLayoutInflater().inflate(R.layout.view_huizhendan_record,
				null);
		ImageView iv_blue = (ImageView) view
				.findViewById(R.id.iv_blue);
		
		TextView tv_record_time=(TextView) view
				.findViewById(R.id.tv_record_time);
		
		// The duration is shown followed by a double quote; for example, size "5" shows as 5".
		tv_record_time.setText(time+"\"");
		
		ImageView iv_delete=(ImageView) view
				.findViewById(R.id.iv_delete_record);
		
		iv_delete.setVisibility(View.GONE);
		
		// The size must be numeric text; otherwise parseFloat throws NumberFormatException, which
		// reaches handleData's catch and shows the error toast.
		float len=Float.parseFloat(time);
		float density=ScreenUtil.getScreenDensity(this);
		int maxWidth=(int) (ScreenUtil.getScreenWidth(this)*0.7);
		
		// bubble width grows with the recording length, capped at 70% of the screen
		int width=(int) (150.0F+len*density*10.0F);
		
		// Example: a 5-second clip at density 2 gives 150 + 5*2*10 = 250 px. On a 1080 px wide
		// screen the cap is 756 px, so a 60-second clip is clipped to 756.
		if(width>maxWidth)
		{
			width=maxWidth;
		}
		
		// A fixed 40 dp height, converted to pixels with the same density factor.
		int height=(int) (40.0F*density);
		
		iv_blue.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		
		iv_blue.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				playMedia(url);
			}
		});
		ll_contain.addView(view);
	}
	
	private JsonHttpResponseHandler mResponseHandler = new JsonHttpResponseHandler() {
		private Dialog dialog;

		@Override
		public void onStart() {
			// The loading dialog is kept in the handler's field so that both onSuccess and
			// onFailure can dismiss it.
			dialog = ToastUtils.showToastDialogNoClose(
					ConsatationDetailActivity.this, "加载中...", 1,
					true);
		}

		@Override
		public void onSuccess(JSONObject response) {
			if (dialog != null) {
				dialog.dismiss();
			}
			try {
				// Only a "status" of "ok" hands the "data" object to handleData; any other status
				// shows the server's "message" text as a toast.
				if (null != response
						&& response.getString("status").equals("ok")) {
					handleData(response.getJSONObject("data"));
				} else {
					ToastUtil.showToast(ConsatationDetailActivity.this,
							response.getString("message"));
				}
			} catch (JSONException e) {
				ToastUtil.showToast(ConsatationDetailActivity.this, "数据出错啦");
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable error) {
			if (dialog != null) {
				dialog.dismiss();
			}
			ToastUtil.showToast(ConsatationDetailActivity.this, "数据出错啦");
		}
	};
	
	private void playMedia(String voicePath) {
		// Releasing and replacing the previous player stops any recording still playing, so only
		// one plays at a time.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}else {
			mediaPlayer.release();
			mediaPlayer = null;
			mediaPlayer = new MediaPlayer();
		}
		try {
			// If setDataSource or prepareAsync throws, the exception is only printed and nothing
			// plays.
			mediaPlayer.setDataSource(ConsatationDetailActivity.this, Uri.parse(voicePath));
			// 网络录音在后台准备，准备好后播放
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			// prepareAsync returns at once while the network audio buffers; playback starts in
			// onPrepared.
			mediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// After playback finishes, the completion listener releases that player.
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mediaPlayer) {
							mediaPlayer.release();
						}
					});
		} catch (IllegalArgumentException e) {
			Toast.makeText(ConsatationDetailActivity.this, getString(R.string.common_recode_tip_3), Toast.LENGTH_SHORT).show();
		} catch (IllegalStateException e) {
			Toast.makeText(ConsatationDetailActivity.this, getString(R.string.common_recode_tip_3), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Reads patient, doctor, consultation, specialist and explanation data in that order. Any
	 * exception aborts the rest and shows the error toast, and views filled before the failure
	 * keep their values.
	 */
	protected void handleData(JSONObject jsonObject) {
		try {
			JSONObject patientInfoObject=jsonObject.getJSONObject("patient").getJSONObject("info");
			String avatar=patientInfoObject.getString("avatar");
			String name=patientInfoObject.getString("realname");
			String gender=patientInfoObject.getString("gender");
			String age=patientInfoObject.getString("age");
			
			// With org.json, getString returns the text "null" for a JSON null, so a null age is
			// displayed as 0.
			if("null".equals(age))
			{
				age="0";
			}
			
			String reason=jsonObject.getJSONObject("patient").getString("reason");
			
			boolean isMan;
			// Only gender "1" counts as male; any other value picks the female placeholder and
			// label.
			if("1".equals(gender))
			{
				isMan=true;
			}else {
				isMan=false;
			}
			// A real avatar URL is loaded; an empty or "null" value falls back to the
			// gender-specific default drawable.
			if (!"null".equals(avatar) && !TextUtils.isEmpty(avatar)) {
				ImageLoader.getInstance().displayImage(avatar,
						iv_header_patient, options);
			} else {
				if (isMan) {
					iv_header_patient
							.setImageResource(R.drawable.petient_default_man_photo);
				} else {
					iv_header_patient
							.setImageResource(R.drawable.patient_default_women_photo);
				}
			}
			
			tv_name_patient.setText(name);
			if(isMan)
			{
				tv_gender_old.setText("男    "+age+"岁");
			}else {
				tv_gender_old.setText("女    "+age+"岁");
			}
			
			
			tv_reason.setText(reason);
			
			// iv_tang is visible only when "ncd_case" exists and has at least one entry.
			if (jsonObject.getJSONObject("patient").has("ncd_case")) {
				JSONArray ncd_array=jsonObject.getJSONObject("patient").getJSONArray("ncd_case");
				if (ncd_array==null) {
					iv_tang.setVisibility(View.GONE);
				}else {
					if (ncd_array.length()>0) {
						iv_tang.setVisibility(View.VISIBLE);
					}else {
						iv_tang.setVisibility(View.GONE);
					}
				}
			}else {
				iv_tang.setVisibility(View.GONE);
			}
			
			
			
			JSONObject docInfoObject=jsonObject.getJSONObject("doctor").getJSONObject("info");
			
			String avatar_doc=docInfoObject.getString("avatar");
			String grade=docInfoObject.getString("grade");
			
			String name_doc=docInfoObject.getString("realname");
			
			tv_name_doctor.setText(name_doc);
			ImageLoader.getInstance().displayImage(avatar_doc, iv_header_doctor,
					options);
			// gradeArr maps grade n to gradeList.get(n - 1); for example, grade "2" shows the
			// second entry. Grade 0 leaves the title unchanged, and a grade larger than the array
			// throws into the outer catch.
			JSONArray gradeArr = jsonObject.getJSONArray("gradeArr");
			List<String> gradeList = new ArrayList<String>();
			for (int i = 0; i < gradeArr.length(); i++) {
				gradeList.add(gradeArr.getString(i));
			}
			
			if (!"null".equals(grade) && !TextUtils.isEmpty(grade)) {
				int level_doc = Integer.parseInt(grade);
				if (level_doc > 0) {
					tv_zhicheng.setText(gradeList.get(level_doc - 1));
				}
			}
			
			
			// These ids feed the URLs and chat target built in onClick.
			JSONObject consultation=jsonObject.getJSONObject("consultation");
			reason_type=consultation.getString("reason_type");
			i_id=consultation.getString("id");
			patient_id=consultation.getString("patient_user_id");
			doctor_id=consultation.getString("doctor_user_id");
			
			spec_doctor_id=consultation.getString("specialist_user_id");
			
			if (jsonObject.getJSONObject("patient").has("ncd_id")) {
				ncd_id=jsonObject.getJSONObject("patient").getString("ncd_id");
			}
			String keshi=consultation.getString("department");
			tv_keshi.setText(keshi);
			tv_fenxi.setText(consultation.getString("summary"));
			tv_yaodian.setText(consultation.getString("target"));
			
			String question=consultation.getString("doctor_question");
			
			// The question row is only ever made visible here; an empty or "null" question leaves
			// it as the layout defines it.
			if(!TextUtils.isEmpty(question)&&!"null".equals(question))
			{
				ll_wenti.setVisibility(View.VISIBLE);
				tv_wenti.setText(question);
			}
			
			
			
			String reply=consultation.getString("specialist_reply");
			
			// Each "summary_img" entry is an object whose "src" becomes one thumbnail, added in
			// array order.
			JSONArray iamgeArr=consultation.getJSONArray("summary_img");
			List<String> images=new ArrayList<String>();
			for(int i=0;i<iamgeArr.length();i++)
			{
				images.add(iamgeArr.getJSONObject(i).getString("src"));
			}
			
			for(int i=0;i<images.size();i++)
			{
				handleImage(images.get(i));
			}
			
			// The doctor's recordings go into the audioList and audioTimeList fields and then into
			// ll_container_voice. The render loop walks the whole field list, not just this
			// response's entries.
			JSONArray audio=jsonObject.getJSONObject("doctor").getJSONArray("audio");
			int lenAudio=audio.length();
			for(int i=0;i<lenAudio;i++)
			{
				audioList.add(audio.getJSONObject(i).getString("audio"));
				
				audioTimeList.add(audio.getJSONObject(i).getString("size"));
			}
			for(int i=0;i<audioList.size();i++)
			{
				handleVoice(audioList.get(i), audioTimeList.get(i), ll_container_voice);
			}
			
			
			// "specialist" is required whatever the status; if it is missing, the catch runs
			// before the status checks.
			JSONObject specialist=jsonObject.getJSONObject("specialist");
			
			JSONArray array;
			// Status "4" or "7" reveals the specialist section, and "7" additionally reveals the
			// explanation section below; other statuses leave both at the layout's visibility.
			if("4".equals(consultation.getString("status"))||"7".equals(consultation.getString("status")))
			{
				ll_container_spec.setVisibility(View.VISIBLE);
				ll_container_voice_spec.setVisibility(View.VISIBLE);
				
				rl_spec.setVisibility(View.VISIBLE);
				ll_fenxi_spec.setVisibility(View.VISIBLE);
				ll_yaodian_spec.setVisibility(View.VISIBLE);
				// This shows any non-empty reply, but the check after the specialist fields has
				// the final say and hides it again when the text is "null".
				if(!TextUtils.isEmpty(reply))
				{
					ll_reply_spec.setVisibility(View.VISIBLE);
					tv_reply_spec.setText(reply);
				}
				JSONObject infoSpec=jsonObject.getJSONObject("specialist").getJSONObject("info");
				
				ImageLoader.getInstance().displayImage(infoSpec.getString("avatar"),
						iv_header_spec, options);
				
				String grade_spec=infoSpec.getString("doctor_grade");
				
				if (!"null".equals(grade_spec) && !TextUtils.isEmpty(grade_spec)) {
					int level_spec = Integer.parseInt(grade_spec);
					if (level_spec > 0) {
						tv_zhicheng_spec.setText(gradeList.get(level_spec - 1));
					}
				}
				
				spec_name=infoSpec.getString("realname");
				tv_name_spec.setText(infoSpec.getString("realname"));
				tv_fenxi_spec.setText(consultation.getString("result"));
				tv_yaodian_spec.setText(consultation.getString("suggestion"));
				
				String specialist_reply=consultation.getString("specialist_reply");
				
				if(!TextUtils.isEmpty(specialist_reply)&&!"null".equals(specialist_reply))
				{
					ll_reply_spec.setVisibility(View.VISIBLE);
					tv_reply_spec.setText(specialist_reply);
				}else {
					ll_reply_spec.setVisibility(View.GONE);
				}
				
				// Specialist recordings use local lists and go into ll_container_voice_spec, so
				// they never mix with the doctor's audioList.
				array=specialist.getJSONArray("audio");
				int lenSpec=array.length();
				
				List<String> specAudio=new ArrayList<String>();
				List<String> specAudioTime=new ArrayList<String>();
				for(int i=0;i<lenSpec;i++)
				{
					specAudio.add(array.getJSONObject(i).getString("audio"));
					
					specAudioTime.add(array.getJSONObject(i).getString("size"));
				}
				for(int i=0;i<specAudio.size();i++)
				{
					handleVoice(specAudio.get(i), specAudioTime.get(i), ll_container_voice_spec);
				}
			}
			
			// Status "7" repeats the doctor's name, avatar and grade title in the explanation
			// header, then shows "doctor_explain" and the doctor's "task_audio" recordings.
			if("7".equals(consultation.getString("status")))
			{
				rl_explain_top.setVisibility(View.VISIBLE);
				ll_explain_text.setVisibility(View.VISIBLE);
				ll_container_voice_explain.setVisibility(View.VISIBLE);
				tv_name_doctor_2.setText(name_doc);
				
				ImageLoader.getInstance().displayImage(avatar_doc, iv_header_doctor_2, options);
				
				if (!"null".equals(grade) && !TextUtils.isEmpty(grade)) {
					int level_doc = Integer.parseInt(grade);
					if (level_doc > 0) {
						// Uses the same grade-to-title mapping as the doctor header, so the same
						// index rule and out-of-range behaviour apply.
						tv_zhicheng_2.setText(gradeList.get(level_doc - 1));
					}
				}
				
				tv_explain.setText(consultation.getString("doctor_explain"));
				
				array=jsonObject.getJSONObject("doctor").getJSONArray("task_audio");
				int lenSpec=array.length();
				
				List<String> explainAudio=new ArrayList<String>();
				List<String> explainAudioTime=new ArrayList<String>();
				for(int i=0;i<lenSpec;i++)
				{
					explainAudio.add(array.getJSONObject(i).getString("audio"));
					
					explainAudioTime.add(array.getJSONObject(i).getString("size"));
				}
				for(int i=0;i<explainAudio.size();i++)
				{
					handleVoice(explainAudio.get(i), explainAudioTime.get(i), ll_container_voice_explain);
				}
			}
		} catch (Exception e) {
			// Catching Exception also covers NumberFormatException from grade or size parsing and
			// IndexOutOfBoundsException from gradeList, not just JSONException.
			e.printStackTrace();
			ToastUtil.showToast(ConsatationDetailActivity.this, "数据出错啦");
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the shared player when the activity is destroyed and clears the field.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

}
