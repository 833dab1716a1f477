/*
 * Shows one consultation sheet and lets the referring doctor write and record an interpretation of
 * it. onCreate looks up the views, then the detail request's handler fills the patient,
 * referring-doctor and optional specialist sections and finally loads the locally saved draft.
 * Each new recording comes back from RecordVoiceActivity and is uploaded. When the upload
 * succeeds, it gets a row and an entry in voiceUrl and voiceLength, two TreeMaps keyed by the
 * local file path. Going back saves the text and those maps as comma-joined strings in a
 * per-consultation SharedPreferences file, and the finish button submits them.
 */
package com.galriza.doctor.activities.module.huizhen;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galriza.doctor.BaseActivity;
import com.galriza.doctor.DoctorApplication;
import com.galriza.doctor.R;
import com.galriza.doctor.activities.moreui.activity.ImageShowActivity;
import com.galriza.doctor.network.HttpRequestAPI;
import com.galriza.module.recoed.RecordVoiceActivity;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会诊单详情，由三部分组成：
 * 1、接诊医生表述(接诊医生基本信息、病人信息、会诊目的、会诊单摘要、摘要图片、接诊医生录音)
 * 2、专家意见，专家信息+会诊结果+会诊意见+专家录音
 * 3、接诊医生解读，接诊医生信息+解读文字+解读录音
 */
public class ConsultationReadActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled from the detail response by handleData; names ending in _spec or _2 belong to the
     * specialist and interpretation sections.
     */
    private TextView tv_name_patient, tv_gender_old, tv_reason, tv_keshi, tv_name_doctor, tv_zhicheng, tv_fenxi,
            tv_yaodian, tv_fenxi_spec, tv_yaodian_spec;
    private TextView tv_name_doctor_2,tv_zhicheng_2,tv_name_spec,tv_zhicheng_spec;
    private EditText et_explain;
    /**
     * ll_container takes summary image thumbnails; the three voice containers take recording rows
     * for the referring doctor, the specialist and the interpretation.
     */
    private LinearLayout ll_container, ll_container_spec, ll_container_voice,ll_container_voice_explain,ll_container_voice_spec;
    private ImageView iv_tang, iv_header_patient, iv_header_doctor,iv_header_spec;
    private ImageView iv_header_doctor_2;
    private View ll_yaodian_spec, ll_fenxi_spec;
    private MediaPlayer mediaPlayer;
    private DisplayImageOptions options;
    /**
     * Parallel lists: entry i of audioList is the address of the referring doctor's i-th recording
     * and entry i of audioTimeList is its length as sent by the server.
     */
    private List<String> audioList = new ArrayList<>();
    private List<String> audioTimeList = new ArrayList<>();
    /**
     * Key is the local path of a recording made here, value the server-relative path returned by
     * its upload; voiceLength uses the same keys with the length in seconds. Both are TreeMaps, so
     * their values come out in the same sorted key order, which keeps the i-th address paired with
     * the i-th length when they are joined.
     */
    private Map<String,String> voiceUrl = new TreeMap<>();
    private Map<String,String> voiceLength = new TreeMap<>();
    /**
     * Path and length in seconds of the recording being uploaded, read by mAudioHandler when the
     * upload answers.
     */
    private String currentVoice,currentTime;
    /**
     * Specialist user id and name taken from the detail response, used to open the private chat.
     */
    private String spec_doctor_id,spec_name;
    private String consultation_id;
    /**
     * Preferences file named after the consultation id, so each consultation keeps its own draft.
     */
    private SharedPreferences sp;
    private View ll_explain_text,rl_explain_top,rl_spec;
    // 缓存已读入界面后，返回时才保存，以免空内容覆盖已保存的草稿
    private boolean cacheLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultation_read);
        // 预设头像
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.doctor_default_man_photo)
                .showImageOnFail(R.drawable.doctor_default_man_photo)
                .showStubImage(R.drawable.doctor_default_man_photo).cacheInMemory(true).cacheOnDisc(true)
                .displayer(new FadeInBitmapDisplayer(100)).build();
        // initView has to run first because the detail handler writes into the views it looks up.
        initView();
        initData();
    }

    private void initData() {
        consultation_id= getIntent().getStringExtra("id");
        sp=getSharedPreferences(consultation_id, MODE_PRIVATE);
        // Without an id nothing is requested, so the sections stay as the layout defines them and
        // no draft is loaded.
        if (!TextUtils.isEmpty(consultation_id)) {
            HttpRequestAPI.getConsultationDetail(getAuth(), consultation_id, mResponseHandler);
        }
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("会诊详情");
        ImageView iv_back = (ImageView) findViewById(R.id.btn_back);

        iv_header_patient = (ImageView) findViewById(R.id.iv_header_patient);
        tv_name_patient = (TextView) findViewById(R.id.tv_name_patient);
        tv_gender_old = (TextView) findViewById(R.id.tv_gender_old);
        tv_reason = (TextView) findViewById(R.id.tv_reason);
        iv_tang = (ImageView) findViewById(R.id.iv_tang);

        tv_keshi = (TextView) findViewById(R.id.tv_keshi);
        iv_header_doctor = (ImageView) findViewById(R.id.iv_header_doctor);
        tv_name_doctor = (TextView) findViewById(R.id.tv_name_doctor);
        tv_zhicheng = (TextView) findViewById(R.id.tv_zhicheng);
        tv_fenxi = (TextView) findViewById(R.id.tv_fenxi);
        tv_yaodian = (TextView) findViewById(R.id.tv_yaodian);
        tv_fenxi_spec = (TextView) findViewById(R.id.tv_result_spec);
        tv_yaodian_spec = (TextView) findViewById(R.id.tv_advise_spec);
        ll_fenxi_spec = findViewById(R.id.ll_spec_summary);
        ll_yaodian_spec = findViewById(R.id.ll_advise_spec);
        ll_explain_text = findViewById(R.id.ll_explain_text);
        rl_explain_top = findViewById(R.id.rl_explain_top);
        iv_header_doctor_2 = (ImageView) findViewById(R.id.iv_header_doctor_2);
        tv_name_doctor_2 = (TextView) findViewById(R.id.tv_name_doctor_2);
        tv_zhicheng_2 = (TextView) findViewById(R.id.tv_zhicheng_2);
        et_explain = (EditText) findViewById(R.id.tv_explain);
        ll_container = (LinearLayout) findViewById(R.id.ll_container);
        ll_container_spec = (LinearLayout) findViewById(R.id.ll_container_spec);
        ll_container_voice = (LinearLayout) findViewById(R.id.ll_voice_container);
        ll_container_voice_spec = (LinearLayout) findViewById(R.id.ll_voice_container_spec);
        ll_container_voice_explain= (LinearLayout) findViewById(R.id.ll_voice_container_explain);
        rl_spec = findViewById(R.id.rl_spec);
        iv_header_spec = (ImageView) findViewById(R.id.iv_header_spec);
        tv_name_spec = (TextView) findViewById(R.id.tv_name_spec);
        tv_zhicheng_spec = (TextView) findViewById(R.id.tv_zhicheng_spec);

        findViewById(R.id.btn_finish).setOnClickListener(this);
        findViewById(R.id.iv_record_explain).setOnClickListener(this); // 录音
        findViewById(R.id.iv_comm_spec).setOnClickListener(this); // 沟通

        iv_back.setOnClickListener(this);
    }
    
    @Override
    public void onBackPressed() {
    	// saveCache does nothing until the draft has been loaded, so an early back press leaves
    	// the stored draft untouched.
    	saveCache();
    	super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
        	saveCache();
            finish();
            break;
        case R.id.btn_finish:
            // Only the text is required; with no recordings the two joined strings sent below are
            // empty.
            String doctor_explain = et_explain.getEditableText().toString();
            if (TextUtils.isEmpty(doctor_explain)) {
                Toast.makeText(this, "会诊解读为空，请填写", Toast.LENGTH_SHORT).show();
                return;
            }
            // Sends remote paths and lengths joined in the same key order. On success mHandler
            // closes the screen without calling saveCache, so the stored draft stays as it was
            // last saved.
            HttpRequestAPI.consultationRead(getAuth(), consultation_id, doctor_explain,
                    getMapValues(voiceUrl), getMapValues(voiceLength), mHandler);
            break;
        case R.id.iv_comm_spec:
            // spec_doctor_id is set only after the detail response is parsed, so before that the
            // button does nothing.
            if (!TextUtils.isEmpty(spec_doctor_id)) {
                RongIM.getInstance().startPrivateChat(ConsultationReadActivity.this, spec_doctor_id, spec_name);
            }
            break;
        case R.id.iv_record_explain:
            // With ten recordings already registered the size is 10 and the eleventh is refused;
            // deleting a row removes its entry and frees a slot.
            if (voiceUrl.size()>9) {
                ToastUtil.showToast(ConsultationReadActivity.this, "录音最多10条");
                return;
            }
            Intent intent = new Intent(ConsultationReadActivity.this, RecordVoiceActivity.class);
            // Request code 3 is the one onActivityResult handles.
            startActivityForResult(intent, 3);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 如果从录音界面返回
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 3: // 语音
                // 录音文件名称
                String mName = data.getStringExtra("name");
                // 录音文件的路径
                String path = data.getStringExtra("path");
                String time= data.getStringExtra("time");
                long size = data.getLongExtra("size", -1);
                // Kept in fields because the upload answers asynchronously and mAudioHandler needs
                // both values to build the row.
                currentVoice=path;
                currentTime=transTime(time);
                // The recording joins voiceUrl only after the server returns its relative path; a
                // failed upload leaves nothing registered.
                HttpRequestAPI.voicePath(path, DoctorApplication.doctor.getAUTH(), mAudioHandler);
                break;

            default:
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 将时:分:秒换成总秒数，如01:02:03 换成3723
     * 
     * @param oldtime
     * @return
     */
    private String transTime(String oldtime) {
    	// For example " 00:00:45 " trims to "00:00:45" and gives 0*3600 + 0*60 + 45 = 45. The
    	// input needs at least three colon-separated integer parts.
    	oldtime = oldtime.trim();
        String[] times = oldtime.split(":");
        int hour = Integer.parseInt(times[0]);
        int min = Integer.parseInt(times[1]);
        int sec = Integer.parseInt(times[2]);
        return (hour * 60 * 60 + min * 60 + sec) + "";
    }

    /**
     * 处理一个图片
     * 
     * @param imageUrl
     */
    private void handleImage(final String imageUrl) {
        // One thumbnail in the summary strip; the delete icon is hidden because these images are
        // read-only here.
        View view = getLayoutInflater().inflate(R.layout.view_huizhen_image, null);
        ImageView iv_image = (ImageView) view.findViewById(R.id.iv_huizhendan);
        ImageView delete = (ImageView) view.findViewById(R.id.iv_huizhendan_delete);
        delete.setVisibility(View.GONE);
        iv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 查看大图
                Intent intent = new Intent(ConsultationReadActivity.this, ImageShowActivity.class);
                intent.putExtra("remote_url", imageUrl);
                startActivity(intent);
            }

        });
        // The options fall back to the default doctor photo while loading, for an empty address,
        // and on failure.
        ImageLoader.getInstance().displayImage(imageUrl, iv_image, options);
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        // The 20-pixel right margin spaces the thumbnails apart.
        layoutParams.setMargins(0, 0, 20, 0);
        ll_container.addView(view, layoutParams);
    }

    /**
     * 处理别人录音,远程
     * 
     * @param url
     * @param time
     * @param ll_contain
     */
    private void handleVoice(final String url, String time, LinearLayout ll_contain) {
        // Row for a recording from the server: playable but not deletable, and not added to
        // voiceUrl, so it is never submitted or cached.
        View view = getLayoutInflater().inflate(R.layout.view_huizhendan_record, null);
        ImageView iv_blue = (ImageView) view.findViewById(R.id.iv_blue);
        TextView tv_record_time = (TextView) view.findViewById(R.id.tv_record_time);
        tv_record_time.setText(time + "\"");
        ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete_record);
        iv_delete.setVisibility(View.GONE);
        // 动态获取手机屏幕宽高
        float len = Float.parseFloat(time);
        float density = ScreenUtil.getScreenDensity(ConsultationReadActivity.this);
        int max = (int) (ScreenUtil.getScreenWidth(ConsultationReadActivity.this) * 0.7);
        int pix = (int) (150 + len * density * 10);
        if (pix > max) {
            pix = max;
        }
        // 40 density-independent units, converted to pixels.
        int height = (int) (40 * density);
        iv_blue.setLayoutParams(new RelativeLayout.LayoutParams(pix, height));

        iv_blue.setOnClickListener(new View.OnClickListener() {// 点击播放
            @Override
            public void onClick(View v) {
                // 播放录音
                playMedia(url);
            }
        });
        ll_contain.addView(view);

    }

    /**
     * 处理自己录音，voicePath是本地路径
     * 
     * @param voicePath
     * @param remoteVoice
     * @param time
     */
    private void handleVoice(final String voicePath,String remoteVoice, String time) {
        // An empty local path adds no row and no entry.
        if (!TextUtils.isEmpty(voicePath)) {
            final View view = getLayoutInflater().inflate(R.layout.view_huizhendan_record, null);
            ImageView iv_blue = (ImageView) view.findViewById(R.id.iv_blue);
            TextView tv_record_time = (TextView) view.findViewById(R.id.tv_record_time);
            tv_record_time.setText(time + "\"");
            final ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete_record);

            iv_blue.setOnClickListener(new View.OnClickListener() {// 点击播放
                        @Override
                        public void onClick(View v) {
                            // 播放录音
                            playMedia(voicePath);
                        }
                    });
            iv_delete.setOnClickListener(new View.OnClickListener() {// 删除

                        @Override
                        public void onClick(View v) {
                            // The row is only hidden, not removed from its container; dropping the
                            // map entries is what takes it out of submission, the draft and the
                            // ten-recording count.
                            view.setVisibility(View.GONE);
                            if (voiceUrl.containsKey(voicePath)) {
                                voiceUrl.remove(voicePath);
                            }
                            if (voiceLength.containsKey(voicePath)) {
                                voiceLength.remove(voicePath);
                            }

                        }
                    });
            ll_container_voice_explain.addView(view);
            // Registering here makes the recording part of submission and of the saved draft; a
            // second recording with the same local path replaces the first entry.
            voiceUrl.put(voicePath, remoteVoice);
            voiceLength.put(voicePath, time);
        }
    }

    /**
     * 播放录音文件
     * 
     * @param voicePath
     */
    private void playMedia(String voicePath) {
        // Any earlier player is released first, so only one recording plays at a time.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.release();
            mediaPlayer = null;
            mediaPlayer = new MediaPlayer();
        }
        try {
            // Takes both local paths and remote addresses; remote ones need buffering, hence
            // prepareAsync and starting in onPrepared.
            mediaPlayer.setDataSource(ConsultationReadActivity.this, Uri.parse(voicePath));
            // 网络录音在后台准备，准备好后播放
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // Errors while setting the source are only logged; the completion listener is still
            // attached below.
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 播放结束后释放
        try {
            // The player releases itself when playback ends; the field keeps referring to it until
            // the next playMedia or onDestroy.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });

        } catch (IllegalArgumentException | IllegalStateException e) {
            Toast.makeText(this, getString(R.string.common_recode_tip_3), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the detail request. Each of the three handlers keeps its own dialog, shown in
     * onStart and dismissed on success or failure.
     */
    private JsonHttpResponseHandler mResponseHandler = new JsonHttpResponseHandler() {
        private Dialog dialog;

        @Override
        public void onStart() {
            // 出现对话框
            dialog = ToastUtils.showToastDialogNoClose(ConsultationReadActivity.this, "正在上传...",
                    1, true);
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            if (dialog != null) {
                dialog.dismiss();
            }
            try {
                // Only status "ok" is parsed; any other status shows the server's message.
                if (jsonObject != null && jsonObject.getString("status").equals("ok")) {
                    handleData(jsonObject.getJSONObject("data"));
                } else {
                    ToastUtil.showToast(ConsultationReadActivity.this, jsonObject.getString("message"));
                }
            } catch (JSONException e) {
                ToastUtil.showToast(ConsultationReadActivity.this, "获取数据出错");
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable t) {
            if (dialog != null) {
                dialog.dismiss();
            }
            ToastUtil.showToast(ConsultationReadActivity.this, "获取数据出错啦");
        }
    };
    /**
     * Handles submission of the interpretation text and recordings.
     */
    private JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler() {
        private Dialog dialog;

        @Override
        public void onStart() {
            // 出现对话框
            dialog = ToastUtils.showToastDialogNoClose(ConsultationReadActivity.this, "正在上传...",
                    1, true);
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            if (dialog != null) {
                dialog.dismiss();
            }
            try {
                // On "ok" the result is set to RESULT_OK and the screen closes; otherwise the
                // server's message is shown and the screen stays open.
                if (jsonObject != null && jsonObject.getString("status").equals("ok")) {
                	// 提交成功，返回结果并关闭
                	setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showToast(ConsultationReadActivity.this, jsonObject.getString("message"));
                }
            } catch (JSONException e) {
                ToastUtil.showToast(ConsultationReadActivity.this, "数据出错啦");
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable t) {
            if (dialog != null) {
                dialog.dismiss();
            }
            ToastUtil.showToast(ConsultationReadActivity.this, "提交失败");
        }
    };
    /**
     * Handles the upload of a freshly recorded file started in onActivityResult.
     */
    private JsonHttpResponseHandler mAudioHandler = new JsonHttpResponseHandler() {
        private Dialog dialog;

        @Override
        public void onStart() {
            // 出现对话框
            dialog = ToastUtils.showToastDialogNoClose(ConsultationReadActivity.this, "正在上传...",
                    1, true);
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            if (dialog != null) {
                dialog.dismiss();
            }
            try {
                if (jsonObject != null && jsonObject.getString("status").equals("ok")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    // The server's relative path becomes the value stored against the local path
                    // in voiceUrl.
                    String voice_url = data.getString("relative_file");
                    handleVoice(currentVoice, voice_url, currentTime);
                } else {
                    ToastUtil.showToast(ConsultationReadActivity.this, "上传录音失败，请重新录入");
                }
            } catch (JSONException e) {
                ToastUtil.showToast(ConsultationReadActivity.this, "上传录音失败，请重新录入");
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable t) {
            if (dialog != null) {
                dialog.dismiss();
            }
            ToastUtil.showToast(ConsultationReadActivity.this, "上传录音失败，请重新录入");
        }
    };

    /**
     * map的key用逗号拼成string
     */
    private String getMapKey(Map<String,String> map) {
        // Joins the keys with commas and no trailing comma: keys a and b give "a,b", an empty map
        // gives an empty string. On a TreeMap the keys come out sorted.
        StringBuilder sb = new StringBuilder();
        Set<String> keySet = map.keySet();
        List<String> keyList = new ArrayList<>(keySet);
        for (int i = 0; i < keyList.size(); i++) {
            if (i == keyList.size()-1) {
                sb.append(keyList.get(i));
                continue;
            }
            sb.append(keyList.get(i));
            sb.append(",");
        }
        return sb.toString();
    }
    
    /**
     * Same joining for the values, which follow the map's key order, so {p1=x, p2=y} gives "x,y".
     */
    private String getMapValues(Map<String,String> map) {
        StringBuilder sb = new StringBuilder();
        List<String> valueList = new ArrayList<>(map.values());
        for (int i = 0; i < valueList.size(); i++) {
            if (i == valueList.size()-1) {
                sb.append(valueList.get(i));
                continue;
            }
            sb.append(valueList.get(i));
            sb.append(",");
        }
        return sb.toString();
    }
    /**
     * 处理会诊详情数据
     * 
     * @param jsonObject
     */
    protected void handleData(JSONObject jsonObject) {
        // Fills the sections in order: patient, referring doctor with summary images and
        // recordings, specialist if present, then the interpretation header. initCache runs last,
        // so the draft loads after the detail. Any exception stops the filling where it was thrown
        // and falls through to the catch.
        try {
            // 获取patient
            JSONObject patient = jsonObject.getJSONObject("patient");
            JSONObject patientInfo = patient.getJSONObject("info");
            String photo = patientInfo.getString("avatar");
            String name = patientInfo.getString("realname");
            String gender = patientInfo.getString("gender");
            String old = patientInfo.getString("age");
            // JSONObject.getString returns the text "null" for a JSON null, hence the string
            // comparison; a missing age shows as 0.
            if ("null".equals(old)) {// 年龄为空时特殊处理
                old = "0";
            }
            String reason = jsonObject.getJSONObject("patient").getString("reason");
            // Gender "1" is male; any other value is treated as female.
            boolean isMan = ("1".equals(gender)) ? true : false;

            if (!"null".equals(photo) && !TextUtils.isEmpty(photo)) {
                ImageLoader.getInstance().displayImage(photo, iv_header_patient, options);
            } else {// 默认男女头像
                if (isMan) {
                    iv_header_patient.setImageResource(R.drawable.petient_default_man_photo);
                } else {
                    iv_header_patient.setImageResource(R.drawable.patient_default_women_photo);
                }
            }
            tv_name_patient.setText(name);
            if (isMan) {
                tv_gender_old.setText("男    " + old + "岁");
            } else {
                tv_gender_old.setText("女    " + old + "岁");
            }
            tv_reason.setText(reason);

            // iv_tang is shown only when ncd_case exists and holds at least one entry.
            if (jsonObject.getJSONObject("patient").has("ncd_case")) {
                JSONArray ncd_array = jsonObject.getJSONObject("patient").getJSONArray("ncd_case");
                if (ncd_array == null) {
                    iv_tang.setVisibility(View.GONE);
                } else {
                    if (ncd_array.length() > 0) {
                        iv_tang.setVisibility(View.VISIBLE);
                    } else {
                        iv_tang.setVisibility(View.GONE);
                    }
                }

            } else {
                iv_tang.setVisibility(View.GONE);
            }

            JSONObject doctor = jsonObject.getJSONObject("doctor");
            JSONObject doctorInfo = doctor.getJSONObject("info");
            String header = doctorInfo.getString("avatar");
            String zhicheng = doctorInfo.getString("grade");
            String name_doc = doctorInfo.getString("realname");
            tv_name_doctor.setText(name_doc);
            ImageLoader.getInstance().displayImage(header, iv_header_doctor, options);
            // 职称的几个数据
            JSONArray grades = jsonObject.getJSONArray("gradeArr");
            List<String> zhichengList = new ArrayList<>();
            for (int i = 0; i < grades.length(); i++) {
                zhichengList.add(grades.getString(i));
            }
            // 设置职称
            if (!"null".equals(zhicheng) && !TextUtils.isEmpty(zhicheng)) {
                int num = Integer.parseInt(zhicheng);
                if (num > 0) {
                    tv_zhicheng.setText(zhichengList.get(num - 1));
                }
            }

            // 获取consultation
            JSONObject consultation = jsonObject.getJSONObject("consultation");
            if (consultation.has("department")) {
                String keshi = consultation.getString("department");
                tv_keshi.setText(keshi);
            }

            tv_fenxi.setText(consultation.getString("summary"));
            tv_yaodian.setText(consultation.getString("target"));
            // Read even when no specialist opinion exists yet, so the chat button works either
            // way.
            spec_doctor_id=consultation.getString("specialist_user_id");// 本次专家的id,用于沟通

            // 获取摘要的图片
            JSONArray iamgeArr = consultation.getJSONArray("summary_img");
            List<String> images = new ArrayList<>();
            for (int i = 0; i < iamgeArr.length(); i++) {
                images.add(iamgeArr.getJSONObject(i).getString("src"));
            }
            for (int i = 0; i < images.size(); i++) {
                handleImage(images.get(i));
            }
            // 获取上传的音频,接诊医生的
            JSONArray audio = jsonObject.getJSONObject("doctor").getJSONArray("audio");
            int lenAudio = audio.length();
            for (int i = 0; i < lenAudio; i++) {
                audioList.add(audio.getJSONObject(i).getString("audio"));
                audioTimeList.add(audio.getJSONObject(i).getString("size"));
            }
            for (int i = 0; i < audioList.size(); i++) {
                handleVoice(audioList.get(i), audioTimeList.get(i), ll_container_voice);
            }
            // 判断是否有specialist
            JSONObject specialist = jsonObject.getJSONObject("specialist");
            if (specialist.has("info")) {// 表示获取到专家意见
            	ll_container_spec.setVisibility(View.VISIBLE);// 分隔列表
            	ll_container_voice_spec.setVisibility(View.VISIBLE);
            	rl_spec.setVisibility(View.VISIBLE);// 标题
            	
                ll_fenxi_spec.setVisibility(View.VISIBLE);
                ll_yaodian_spec.setVisibility(View.VISIBLE);
            	
                JSONObject specialistInfo = jsonObject.getJSONObject("specialist").getJSONObject("info");
                // 头像
                ImageLoader.getInstance().displayImage(specialistInfo.getString("avatar"), iv_header_spec, options);
                // 职称
                String spec_zhicheng=specialistInfo.getString("doctor_grade");
                if (!"null".equals(spec_zhicheng) && !TextUtils.isEmpty(spec_zhicheng)) {
                    int num = Integer.parseInt(spec_zhicheng);
                    if (num > 0) {
                        tv_zhicheng_spec.setText(zhichengList.get(num - 1));
                    }
                }
                spec_name=specialistInfo.getString("realname"); // 用于跳转到聊天页
                tv_name_spec.setText(specialistInfo.getString("realname"));
                // The specialist's result and suggestion are read from the consultation object,
                // not from specialist.
                tv_fenxi_spec.setText(consultation.getString("result"));
                tv_yaodian_spec.setText(consultation.getString("suggestion"));
                JSONArray array = specialist.getJSONArray("audio");
                int lenSpec = array.length();
                List<String> specAudio = new ArrayList<>();
                List<String> specAudioTime = new ArrayList<>();
                for (int i = 0; i < lenSpec; i++) {
                    specAudio.add(array.getJSONObject(i).getString("audio"));
                    specAudioTime.add(array.getJSONObject(i).getString("size"));
                }
                for (int i = 0; i < specAudio.size(); i++) {
                    handleVoice(specAudio.get(i), specAudioTime.get(i), ll_container_voice_spec);
                }
            }
            // 显示接诊医生意见
            rl_explain_top.setVisibility(View.VISIBLE);
            ll_explain_text.setVisibility(View.VISIBLE);
            ll_container_voice_explain.setVisibility(View.VISIBLE);
            
            tv_name_doctor_2.setText(name_doc);
            ImageLoader.getInstance().displayImage(header, iv_header_doctor_2, options); // 加载头像
            // 设置职称
            if (!"null".equals(zhicheng) && !TextUtils.isEmpty(zhicheng)) {
                int num = Integer.parseInt(zhicheng);
                if (num > 0) {
                    tv_zhicheng_2.setText(zhichengList.get(num - 1));
                }
            }
            // initCache sets cacheLoaded, which allows saveCache to write from here on.
            initCache();  // 处理缓存数据
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(ConsultationReadActivity.this, "获取数据出错");
            // On a parse error the draft is still loaded so earlier work shows. The check skips a
            // second load when the failure happened inside initCache itself, which would otherwise
            // add duplicate rows.
            if (!cacheLoaded) {
                initCache();
            }
        }

    }
    // 查看界面的缓存
    private void saveCache(){
    	// Writes the text plus three comma-joined strings (local paths, remote paths, lengths),
    	// all in the same key order, so parseList can pair them by position. commit writes
    	// synchronously before the screen closes.
    	if (!cacheLoaded) {
    		return;
    	}
    	String explain=et_explain.getEditableText().toString();
    	SharedPreferences.Editor editor = sp.edit();
        editor.putString("explain", explain);
        editor.putString("audio_local",  getMapKey(voiceUrl));
        editor.putString("audio_http",  getMapValues(voiceUrl));
        editor.putString("audio_time",  getMapValues(voiceLength));
        editor.commit();
    }
    /**
     * 初始化该界面上所有缓存数据
     */
    private void initCache(){
        // Set first, so a failure later in this method still lets saveCache write.
        cacheLoaded = true;
        String explain= sp.getString("explain", "");
        et_explain.setText(explain);
        String audio_http= sp.getString("audio_http", "");
        String audio_local= sp.getString("audio_local", "");
        String audio_time= sp.getString("audio_time", "");
        // parseList adds to the maps, so an upload that finished before the detail arrived stays
        // next to the cached entries.
        parseList(audio_local, audio_http,audio_time);
        // Rows are built from voiceLength, whose keys match voiceUrl, so each cached recording
        // gets one row, in sorted path order.
        if (voiceUrl.size()>0) {
            Iterator<Map.Entry<String, String>> it = voiceLength.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                initVoice(entry.getKey(), entry.getValue(), ll_container_voice_explain);
            }
        }
    }
	/**
	 * 初始化录音的时长，点击，删除和播放
	 */
	private void initVoice(final String localVoice,String time,LinearLayout container) {
	    // Same row as the read-only one, but with delete enabled; playback uses the local path,
	    // not the uploaded copy.
	    final View view = getLayoutInflater().inflate(R.layout.view_huizhendan_record, null);
	    ImageView iv_blue = (ImageView) view.findViewById(R.id.iv_blue);
	    TextView tv_record_time = (TextView) view
	            .findViewById(R.id.tv_record_time);
	    tv_record_time.setText(time + "\"");
	    ImageView iv_delete = (ImageView) view
	            .findViewById(R.id.iv_delete_record);
	    // 动态获取手机屏幕宽高
	    float len = Float.parseFloat(time);
	    float density = ScreenUtil
	            .getScreenDensity(ConsultationReadActivity.this);
	    int max = (int) (ScreenUtil
	            .getScreenWidth(ConsultationReadActivity.this) * 0.7);
	    int pix = (int) (150 + len * density * 10);
	    if (pix > max) {
	        pix = max;
	    }
	    int height = (int) (40 * density);
	    iv_blue.setLayoutParams(new RelativeLayout.LayoutParams(pix, height));

	    iv_blue.setOnClickListener(new View.OnClickListener() {// 点击播放
	        @Override
	        public void onClick(View v) {
	            // 播放录音
	            playMedia(localVoice);
	        }
	    });
	    iv_delete.setOnClickListener(new View.OnClickListener() {// 删除

	        @Override
	        public void onClick(View v) {
	            view.setVisibility(View.GONE);
	            // Removing both entries keeps the two maps holding the same keys.
	            voiceUrl.remove(localVoice);
	            voiceLength.remove(localVoice);
	        }
	    });
	    container.addView(view);
	}
	/**
	 * 将缓存的本地路径、远程路径和时长解析到map中
	 * 
	 * @param ids 本地路径，逗号分隔
	 * @param files 远程路径，逗号分隔
	 * @param titles 时长，逗号分隔
	 */
	private void parseList(String ids, String files, String titles) {
	    // An empty local-path string means no cached recordings. Otherwise the three strings are
	    // split and paired by index, so element i of each belongs to the same recording.
	    if (!TextUtils.isEmpty(ids)) {
	        String[] id = ids.split(",");
	        String[] home_page = files.split(",");
	        String[] lab_test = titles.split(",");
	        for (int i = 0; i < id.length; i++) {
	        	voiceUrl.put(id[i], home_page[i]);
	        	voiceLength.put(id[i], lab_test[i]);
			}
	    }
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases any player still held so playback stops with the screen.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
