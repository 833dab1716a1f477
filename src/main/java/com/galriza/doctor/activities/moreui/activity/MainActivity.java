package com.galriza.doctor.activities.moreui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.galriza.doctor.BaseFragmentActivity;
import com.galriza.doctor.DoctorApplication;
import com.galriza.doctor.R;
import com.galriza.doctor.activities.FuruiWebActivity;
import com.galriza.doctor.activities.module.register.DoctorInfoMainActivity;
import com.galriza.doctor.activities.moreui.fragment.ChatFragment;
import com.galriza.doctor.activities.moreui.fragment.HomeFragment;
import com.galriza.doctor.activities.moreui.fragment.MoreFragment;
import com.galriza.doctor.activities.moreui.fragment.RadomFragment;
import com.galriza.doctor.network.HttpManager;
import com.galriza.doctor.network.HttpRequestAPI;
import com.galriza.doctor.rongcloud.RongIMUtils;
import com.galriza.doctor.utils.DateUtils;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.ValueStorage;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity {

	/** 新消息 **/
	public static final int NEW_CHAT_MSG = 22;
	public static final int NEW_RANDOM_VISIT = 23;
	/** 刷新连接列表 **/
	public static final int REFRESH_CONNECT_LIST = 24;
	public static Handler mHand = null;

	private FragmentTabHost mTabHost = null;
	private View mView = null;
	private TextView mChatNumView;
	private View mVisitView;
	private Dialog dialog;
	private View random_new_icon;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_layout);
		
		Intent intent = new Intent();  
        intent.setAction("com.galriza.doctor.service.forground");  
        intent.setPackage(getPackageName());
        startService(intent);  
        
		initViews();
		initDatas();
		initJPush();
		choosePage();
		jPushClick();
		if(getIntent().getBooleanExtra("isRegister", false)){
			Intent intent1=new Intent(this,DoctorInfoMainActivity.class);
			startActivity(intent1);
		}
		uploadLog();
		
	}

	
	/**
	 * 上传用户使用日志
	 */
	private void uploadLog(){
		
		String today=DateUtils.getCurrentTimeForString("yyyy-MM-dd");
		String lastLoginTime=ValueStorage.getString("login_time", "");
		
		if(!lastLoginTime.equals(today)){
			ValueStorage.put("login_time", today);
			HttpRequestAPI.uploadLog(DoctorApplication.doctor.getAUTH(), new JsonHttpResponseHandler());
		}
		
	}
	/**
	 * 初始化极光推送
	 */
	private void initJPush() {
		JPushInterface.setDebugMode(true);
		JPushInterface.init(getApplicationContext());
		JPushInterface.resumePush(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		HttpRequestAPI.getDoctorRandomList(
				getSharedPreferences("doctor_user", Context.MODE_PRIVATE).getString(
						"auth", ""), mResponseHandler);
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mTabHost != null) {
			mTabHost = null;
		}
		if (mHand != null) {
			mHand.removeCallbacksAndMessages(null);
			mHand = null;
		}
	}

	@Override
	public void onBackPressed() {
		alertDialog();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		choosePage();
	}

	@SuppressLint("HandlerLeak")
	private void initDatas() {

		mVisitView.setVisibility(View.GONE);
		if (RongIMUtils.getInstance().getTotalUnReadMessage() > 0) {
			mChatNumView.setText(RongIMUtils.getInstance().getTotalUnReadMessage()
					+ "");
			mChatNumView.setVisibility(View.VISIBLE);
		} else {
			mChatNumView.setVisibility(View.GONE);
		}

		mHand = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case NEW_CHAT_MSG:
					refreshNumber();
					break;
				case NEW_RANDOM_VISIT:
					mVisitView.setVisibility(View.VISIBLE);
					break;
				case REFRESH_CONNECT_LIST:
					refreshNumber();

					if (mTabHost.getCurrentTab() == 1) {
						List<Fragment> list = getSupportFragmentManager()
								.getFragments();
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).getClass()
									.equals(ChatFragment.class)) {
								ChatFragment chat = (ChatFragment) list.get(i);
								chat.getConversationList();
							}
						}
					}
					break;
				}
			}
		};
	}

	/**
	 * 刷新消息个数
	 */
	private void refreshNumber() {
		int _count = RongIMUtils.getInstance().getTotalUnReadMessage()
				- RongIM.getInstance()
						.getRongIMClient()
						.getUnreadCount(Conversation.ConversationType.PRIVATE,
								"2000");
		if (_count == 0) {
			mChatNumView.setVisibility(View.GONE);
			mChatNumView.setText("");
		} else {
			mChatNumView.setVisibility(View.VISIBLE);
			mChatNumView.setText(_count + "");
		}
	}

	private void choosePage() {
		Log.d("MainActivity", "进来了");
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			String flag = bd.getString("flag");
			Log.d("MainActivity", "进来了啊啊啊" + flag);
			if ("1".equals(flag)) {
				mTabHost.setCurrentTab(1);
			} else if ("3".equals(flag)) {
				mTabHost.setCurrentTab(2);
			}
		}
	}

	public void changePage(int i) {
		mTabHost.setCurrentTab(i);
	}

	private View getIndicatorView(int id, int layoutId) {

		View v = getLayoutInflater().inflate(layoutId, null);
		TextView tv = (TextView) v.findViewById(R.id.tabText);
		tv.setText(getResources().getString(id));
		if (layoutId == R.layout.table_myfriend) {
			mVisitView = v.findViewById(R.id.new_icon);
		}
		if (layoutId == R.layout.table_myorder) {
			mChatNumView = (TextView) v.findViewById(R.id.chat_num);
		}
		return v;
	}

	private void initViews() {
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mView = getIndicatorView(R.string.tab_home, R.layout.table_home);
		mTabHost.addTab(mTabHost.newTabSpec("main").setIndicator(mView),
				HomeFragment.class, null);

		mView = getIndicatorView(R.string.tab_chat, R.layout.table_myorder);
		mTabHost.addTab(mTabHost.newTabSpec("report").setIndicator(mView),
				ChatFragment.class, null);

		mView = getIndicatorView(R.string.tab_random, R.layout.table_myfriend);
		random_new_icon = mView.findViewById(R.id.new_icon);
		mTabHost.addTab(mTabHost.newTabSpec("live").setIndicator(mView),
				RadomFragment.class, null);

		mView = getIndicatorView(R.string.tab_more, R.layout.table_owncenter);
		mTabHost.addTab(mTabHost.newTabSpec("store").setIndicator(mView),
				MoreFragment.class, null);
	}

	/**
	 * 退出提示框
	 */
	private void alertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确定退出?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				if (dialog != null) {
					dialog.dismiss();
				}
				moveTaskToBack(false);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		dialog = builder.create();
		dialog.show();
	}

	private void jPushClick() {
		if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null
					&& bundle.containsKey(JPushInterface.EXTRA_NOTIFICATION_TITLE)) {
				@SuppressWarnings("unused")
				String title = bundle
						.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
				@SuppressWarnings("unused")
				String alertMessage = bundle.getString(JPushInterface.EXTRA_ALERT);
				String ext = bundle.getString(JPushInterface.EXTRA_EXTRA);

				try {

					JSONObject jsonObject = new JSONObject(ext);
					String myvalue = jsonObject.getString("type");
					Intent intent = null;
					if (myvalue.equals("2125") || myvalue.equals("2126")
							|| myvalue.equals("2127") || myvalue.equals("2005")) {
						intent = new Intent(this, FuruiWebActivity.class);
						intent.putExtra("contentType", 2);
						intent.putExtra("loadURL", HttpManager.eYishengHtmlApi
								+ HttpManager.MY_MESSAGE);
						intent.putExtra("title", "系统消息");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					} else if (myvalue.equals("2128")) {
						intent = new Intent(this, MainActivity.class);
						intent.putExtra("flag", "1");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					} else if (myvalue.equals("2130")) {
						Intent intentPatientList = new Intent(this,
								PatientListActivity.class);
						intentPatientList.putExtra("from", "h5");
						startActivity(intentPatientList);
					}
					if (intent != null)
						startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private JsonHttpResponseHandler mResponseHandler = new JsonHttpResponseHandler() {
		public void onSuccess(JSONObject response) {
			try {
				if (response.getString("status").equals("ok")) {
					random_new_icon.setVisibility(View.VISIBLE);
				} else {
					random_new_icon.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};
}
