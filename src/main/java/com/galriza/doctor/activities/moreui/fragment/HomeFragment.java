/*
 * Drives a doctor's home screen: it shows the doctor's name, round avatar, member and balance
 * figures, a waiting-clinic count, an unread-notification badge and an ad slider, and it lets the
 * doctor switch between online and busy. onCreate prepares preferences, the month formatter and
 * image options. onCreateView builds the view once and runs initViews, initEvents and initDatas in
 * that order, and each onResume refreshes the avatar and the home data into mHandler. The busy
 * switch runs through onClick, mResponseHandler, handleData, alertDialogTip and finally the result
 * handler. That chain shares the isOnline field and the stored "is_busy" flag with onResume and
 * getStatus.
 */
package com.galriza.doctor.activities.moreui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriza.doctor.BaseFragment;
import com.galriza.doctor.DoctorApplication;
import com.galriza.doctor.R;
import com.galriza.doctor.activities.FuruiWebActivity;
import com.galriza.doctor.activities.module.huizhen.ReceiveConsultationActivity;
import com.galriza.doctor.activities.moreui.activity.AcountActivity;
import com.galriza.doctor.activities.moreui.activity.MainActivity;
import com.galriza.doctor.activities.moreui.activity.PatientListActivity;
import com.galriza.doctor.data.model.Advertisment;
import com.galriza.doctor.network.HttpManager;
import com.galriza.doctor.network.HttpRequestAPI;
import com.galriza.doctor.rongcloud.RongIMUtils;
import com.galriza.doctor.utils.JsonUtil;
import com.galriza.doctor.utils.StringUtils;
import com.galriza.doctor.utils.Utils;
import com.galriza.doctor.view.BaseSliderView;
import com.galriza.doctor.view.DefaultSliderView;
import com.galriza.doctor.view.InfiniteIndicatorLayout;
import com.galriza.doctor.view.MyRatingBar;
import com.galriza.module.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.ImageUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tiles and the status icon report clicks through onClick, and ad slides report through
 * onSliderClick.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener,
		BaseSliderView.OnSliderClickListener {

	private ImageView mUserHeadImagView;
	private SharedPreferences spf;
	private TextView mNameView;
	private ImageView iv_online;
	private MyRatingBar mStarBar;
	private TextView tv_mishu_num;
	/**
	 * Tracks the status the icon should show; starts online, is flipped only by result on an "ok"
	 * reply, and is forced back to true by getStatus.
	 */
	private boolean isOnline = true;

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These preferences supply the "auth" token for requests (empty string when absent) and
		// persist the "is_busy" flag between resumes.
		spf = getActivity().getSharedPreferences("doctor_user",
				Context.MODE_PRIVATE);
		// The single M leaves the month unpadded, so March renders as 3 rather than 03 inside the
		// income label.
		sdf = new SimpleDateFormat("yyyy年M月收入");
		// Empty avatar URIs fall back to the launcher icon, and loaded images are cached in memory
		// and on disc and faded in over 100 ms.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(
				R.drawable.ic_launcher).cacheInMemory(true).cacheOnDisc(true)
				.displayer(new FadeInBitmapDisplayer(100)).build();

	}

	private TextView mPatientCount, mMsgNum;

	private TextView mAcountDate;
	private TextView mKnowledgeList, mKnowledgeList2;
	private TextView mEndDate;
	private InfiniteIndicatorLayout mDefaultIndicator;
	private SimpleDateFormat sdf;

	private String current_month_end_num;

	private String new_patient_count;

	/**
	 * Keeps its previous value, initially 0, when a home-data reply has no "balance" key.
	 */
	private int last_month_acount;
	private String patient_count;
	private DisplayImageOptions options;
	private JSONArray knowledge;

	// Retries loading the avatar after a cancelled load
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 100 is the only code handled; onLoadingCancelled is what sends it.
			case 100:
				ImageLoader.getInstance().loadImage(
						DoctorApplication.doctor.getUserInfo().avatar,
						HomeFragment.this.options, imgLoaderListener);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Fills the header from the home-data reply; a missing key makes getString throw, and the
	 * catch then leaves every later view untouched while earlier views keep their new text.
	 */
	private JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			try {
				if (response.getString("status").equals("ok")) {
					int newnumber = RongIMUtils.getInstance()
							.getUnReadCustomMsg();
					// The secretary badge shows the IM unread count only when it is above zero and
					// is hidden otherwise.
					if (newnumber > 0) {
						tv_mishu_num.setVisibility(View.VISIBLE);
						tv_mishu_num.setText(newnumber + "");
					} else {
						tv_mishu_num.setVisibility(View.GONE);
					}
					JSONObject jsonObject = response.getJSONObject("data")
							.getJSONObject("doctorInfo");
					patient_count = jsonObject.getString("patient_count");
					if (jsonObject.has("balance")) {
						last_month_acount = jsonObject.getInt("balance");
					}
					new_patient_count = jsonObject
							.getString("new_patient_count");
					current_month_end_num = jsonObject
							.getString("current_month_end_num");
					knowledge = jsonObject.getJSONArray("health_knowledge");
					String _patientCount = "我的会员数  " + patient_count + "名";
					// Both offsets are measured from the label, so with 12 members the text is 10
					// chars long and chars 7 to 10, the number and 名, get the second colour.
					mPatientCount.setText(Utils.setColorText(_patientCount,
							"#969696", "#f18e19", "我的会员数  ".length(),
							_patientCount.length()));
					// Moving back one month labels the previous month's income, for example May
					// when the device is in June.
					Calendar c = Calendar.getInstance();
					c.add(Calendar.MONTH, -1);
					mAcountDate.setText(sdf.format(c.getTime()));
					String _curMonthAcount = "账户余额: " + last_month_acount + "元";

					String waittingNum = jsonObject
							.getString("waitingInterrogationNum");

					// Replaces the month label just set with the waiting-clinic count, coloured
					// from the number to the end.
					mAcountDate.setText(Utils.setColorText("待接门诊： "
							+ waittingNum + "单", "#969696", "#f18e19",
							"待接门诊： ".length(), ("待接门诊： " + waittingNum + "单")
									.length()));

					mEndDate.setText(Utils.setColorText(_curMonthAcount,
							"#969696", "#f18e19", "账户余额: ".length(),
							_curMonthAcount.length()));
					String s = "即将到期  " + current_month_end_num + "名";

					String num = jsonObject.getString("unreadNotificationNum");
					// An empty value leaves the badge as it was; otherwise e.g. 150 shows "99+",
					// 99 shows "99" and 0 hides it.
					if (!TextUtils.isEmpty(num)) {
						int number = Integer.valueOf(num);

						if (number > 0) {
							mMsgNum.setVisibility(View.VISIBLE);
							if (number > 99) {
								mMsgNum.setText("99+");
							} else {
								mMsgNum.setText(num);
							}
						} else {
							mMsgNum.setVisibility(View.GONE);
						}
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};
	private View mRootView;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The inflated root is kept across view recreation, so lookups, listeners and the ad
		// request run only on the first call.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_home_layout, null);

			initViews(mRootView);
			initEvents(mRootView);
			initDatas();
		}
		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，
		// 要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	/**
	 * Shows the cached real name when present, puts the previous-month label in both header lines
	 * until home data arrives, and requests type "2" ads.
	 */
	private void initDatas() {
		if (!TextUtils.isEmpty(DoctorApplication.doctor.getUserInfo().realname)) {
			mNameView.setText(DoctorApplication.doctor.getUserInfo().realname);
		}
		Calendar c = Calendar.getInstance();

		// Calendar is lenient by default, so in January month 0 minus 1 rolls over to December of
		// the previous year.
		c.set(Calendar.MONTH, c.get(Calendar.MONTH) - 1);
		mAcountDate.setText(sdf.format(c.getTime()));

		mEndDate.setText(sdf.format(c.getTime()));

		HttpRequestAPI.getAdvertisment(spf.getString("auth", ""), "2",
				new JsonHttpResponseHandler() {
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						if (response != null) {
							try {
								if (response.getString("status").equals("ok")) {

									// The "data" field is read as a string and mapped to
									// Advertisment objects before building slides.
									List<Advertisment> _list = JsonUtil
											.convertToObjList(
													response.getString("data"),
													Advertisment.class);
									initAdvertisment(_list);
								}
							} catch (JSONException e) {

								e.printStackTrace();
							}
						}
					}

				});

	}

	/**
	 * Each ad becomes one slide that stores its url and title in the slide's bundle for
	 * onSliderClick. Auto-scroll starts even for an empty list.
	 */
	protected void initAdvertisment(List<Advertisment> _list) {
		Advertisment adv;
		for (Iterator<Advertisment> iterator = _list.iterator(); iterator
				.hasNext();) {
			adv = iterator.next();
			DefaultSliderView textSliderView = new DefaultSliderView(
					getActivity());
			textSliderView.image(adv.getImg_path())
					.setScaleType(BaseSliderView.ScaleType.Fit)
					.setOnSliderClickListener(this);
			textSliderView.getBundle().putString("url", adv.getUrl());
			textSliderView.getBundle().putString("title", adv.getTitle());

			mDefaultIndicator.addSlider(textSliderView);
		}
		mDefaultIndicator
				.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Right_Bottom);
		mDefaultIndicator.startAutoScroll();
	}

	/**
	 * Must run after initViews, because iv_online is only assigned there.
	 */
	private void initEvents(View view) {
		view.findViewById(R.id.caseinfo).setOnClickListener(this);
		view.findViewById(R.id.quotainfo).setOnClickListener(this);
		view.findViewById(R.id.suggestion).setOnClickListener(this);
		view.findViewById(R.id.news).setOnClickListener(this);
		view.findViewById(R.id.rl_msg).setOnClickListener(this);
		iv_online.setOnClickListener(this);

	}

	/**
	 * Every resume reloads the avatar and home data. A stored busy flag means the doctor left
	 * while busy, so the status is reset to online ("1") through getStatus and the doctor is told;
	 * both dialog buttons only dismiss.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!TextUtils.isEmpty(DoctorApplication.doctor.getUserInfo().avatar)) {
			ImageLoader.getInstance().loadImage(
					DoctorApplication.doctor.getUserInfo().avatar, options,
					imgLoaderListener);
		}
		HttpRequestAPI.getHomeData(spf.getString("auth", ""), mHandler);
		boolean isbusy = spf.getBoolean("is_busy", false);
		if (isbusy) {
			HttpRequestAPI.setUserOnlineOrOffline(
					DoctorApplication.doctor.getAUTH(),
					DoctorApplication.doctor.getUserInfo().user_id + "", "1",
					getStatus);
			new AlertDialog.Builder(getActivity())
					.setTitle("状态提示")
					.setMessage("您的示忙状态已取消")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create().show();
		}

	}

	/**
	 * Receives replies to status changes sent from onClick and alertDialogTip; the caller has
	 * already swapped the icon, so only an "ok" reply flips isOnline and the stored flag, and any
	 * other outcome redraws the icon for the unchanged isOnline.
	 */
	private JsonHttpResponseHandler result = new JsonHttpResponseHandler() {

		@Override
		public void onStart() {

		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				if (response != null
						&& response.getString("status").equals("ok")) {
					if (isOnline) {
						isOnline = false;
						spf.edit().putBoolean("is_busy", true).commit();
						// Going busy sends the task to the background; with false this happens
						// only when the activity is the task root.
						getActivity().moveTaskToBack(false);
					} else {
						isOnline = true;
						spf.edit().putBoolean("is_busy", false).commit();
					}
				} else {
					if (isOnline) {
						iv_online.setImageResource(R.drawable.online);
					} else {
						iv_online.setImageResource(R.drawable.busy);
					}
					// The server's message is shown when a reply exists, else the generic
					// load-error text.
					ToastUtil.showToast(getActivity(),
							response != null ? response.getString("message") : "加载数据出错");
				}
			} catch (JSONException e) {
				if (isOnline) {
					iv_online.setImageResource(R.drawable.online);
				} else {
					iv_online.setImageResource(R.drawable.busy);
				}
				ToastUtil.showToast(getActivity(), "加载数据出错");
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable error) {
			if (isOnline) {
				iv_online.setImageResource(R.drawable.online);
			} else {
				iv_online.setImageResource(R.drawable.busy);
			}
			ToastUtil.showToast(getActivity(), "加载数据出错");
		}

	};
	/**
	 * Handles the automatic reset from onResume; only an "ok" reply clears the flag and shows the
	 * online icon, and other replies leave state as is.
	 */
	private JsonHttpResponseHandler getStatus = new JsonHttpResponseHandler() {

		@Override
		public void onStart() {

		}

		@Override
		public void onSuccess(JSONObject response) {
			try {
				if (response != null
						&& response.getString("status").equals("ok")) {
					spf.edit().putBoolean("is_busy", false).commit();
					iv_online.setImageResource(R.drawable.online);
					isOnline = true;
				}
			} catch (JSONException e) {
				ToastUtil.showToast(getActivity(), "加载数据出错");
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable error) {
			ToastUtil.showToast(getActivity(), "加载数据出错");
		}

	};
	/**
	 * Handles the pending-consultation query started by a tap while online; it re-enables the icon
	 * first, then an "ok" reply goes to handleData and any other reply goes straight to the busy
	 * confirmation.
	 */
	private JsonHttpResponseHandler mResponseHandler = new JsonHttpResponseHandler() {

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(JSONObject response) {
			iv_online.setClickable(true);
			try {
				if (response != null
						&& response.getString("status").equals("ok")) {
					handleData(response.getJSONArray("data"));
				} else {
					alertDialogTip(false, "状态设置",
							"您的状态将在会员端展示为“忙碌中”，4小时候自动取消", "确定", "取消");
				}
			} catch (JSONException e) {
				ToastUtil.showToast(getActivity(), "加载数据出错");
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(Throwable error) {
			iv_online.setClickable(true);
			ToastUtil.showToast(getActivity(), "加载数据出错");
		}
	};

	/**
	 * Looks up all views once; the star bar is fixed at 5 rather than read from data.
	 */
	private void initViews(View rootView) {
		mNameView = (TextView) rootView.findViewById(R.id.name);
		mUserHeadImagView = (ImageView) rootView.findViewById(R.id.my_pic);
		mStarBar = (MyRatingBar) rootView.findViewById(R.id.ratingbar);
		mMsgNum = (TextView) rootView.findViewById(R.id.msg_icon);
		mKnowledgeList = (TextView) rootView.findViewById(R.id.news_list);
		mKnowledgeList2 = (TextView) rootView.findViewById(R.id.news_list2);
		mPatientCount = (TextView) rootView.findViewById(R.id.patient_count);
		mAcountDate = (TextView) rootView.findViewById(R.id.acount_date);
		mEndDate = (TextView) rootView.findViewById(R.id.end_date);
		mDefaultIndicator = (InfiniteIndicatorLayout) rootView
				.findViewById(R.id.indicator_default_circle);
		tv_mishu_num = (TextView) rootView.findViewById(R.id.tv_mishu_num);
		mStarBar.setProgress(5);
		iv_online = (ImageView) rootView.findViewById(R.id.iv_online);

	}

	/**
	 * Turns the loaded avatar into a photo_height square, then into a round bitmap with a white
	 * border whose radius is half its width.
	 */
	private ImageLoadingListener imgLoaderListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			Log.d("failed", "on Failed" + failReason);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {

			Log.d("onComplete:", "mAvatar.getMeasuredHeight():"
					+ mUserHeadImagView.getMeasuredHeight());
			if (loadedImage != null && !loadedImage.isRecycled()) {
				Bitmap btm = Bitmap.createScaledBitmap(loadedImage, (int) mUserHeadImagView.getResources().getDimension(R.dimen.photo_height),
						(int)mUserHeadImagView.getResources().getDimension(R.dimen.photo_height), false);
				Bitmap btm1 = ImageUtil.toRoundBitmapWithBorder(btm,
						btm.getWidth() / 2, Color.WHITE);
				// createScaledBitmap can return the source itself when the size already matches,
				// and this check keeps the loader's bitmap from being recycled in that case.
				if (btm != loadedImage) {
					btm.recycle();
				}
				mUserHeadImagView.setImageBitmap(null);
				mUserHeadImagView.setImageBitmap(btm1);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			Log.d("failed", "on Cancel");
			// The retry reuses this listener, so each further cancellation schedules another load.
			handler.sendEmptyMessage(100);
		}
	};

	/**
	 * The status icon either starts the go-busy checks or returns the doctor to online at once.
	 * The other views either pick an activity, launched once at the end, or open a private chat
	 * with id "2000" directly.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.iv_online:
			if (isOnline) {
				HttpRequestAPI.consultationRoomList(DoctorApplication.doctor
						.getAUTH(), "", "", "1", mResponseHandler);
				// Stays unclickable until mResponseHandler gets a reply, so repeated taps cannot
				// start parallel checks.
				iv_online.setClickable(false);
			} else {
				// The online icon is shown before the request; result restores the busy icon if
				// the change fails.
				iv_online.setImageResource(R.drawable.online);
				HttpRequestAPI.setUserOnlineOrOffline(
						DoctorApplication.doctor.getAUTH(),
						DoctorApplication.doctor.getUserInfo().user_id + "",
						"1", result);
			}
			break;

		case R.id.rl_msg:

			intent = new Intent(getActivity(), FuruiWebActivity.class);
			intent.putExtra("contentType", 2);
			intent.putExtra("loadURL", HttpManager.eYishengHtmlApi
					+ HttpManager.MY_MESSAGE);
			intent.putExtra("title", "系统消息");
			break;
		case R.id.caseinfo:
			intent = new Intent(getActivity(), PatientListActivity.class);
			break;
		case R.id.quotainfo:
			intent = new Intent(getActivity(), ReceiveConsultationActivity.class);
			break;
		case R.id.suggestion:
			intent = new Intent(getActivity(), AcountActivity.class);
			break;
		case R.id.news:
			RongIMUtils.getInstance().setProvider2();
			RongIM.getInstance().startConversation(getActivity(),
					Conversation.ConversationType.PRIVATE, "2000", "在线客服");
			break;

		default:
			break;
		}
		if (intent != null) {
			getActivity().startActivity(intent);
		}

	}

	/**
	 * Any pending entry blocks going busy; e.g. two entries give the "去处理" dialog, while null or
	 * empty gives the plain busy confirmation.
	 */
	protected void handleData(JSONArray jsonArray) {
		if (jsonArray == null) {
			alertDialogTip(false, "状态设置",
					"您的状态将在会员端展示为“忙碌中”，4小时候自动取消", "确定", "取消");
		} else {
			int len = jsonArray.length();
			if (len > 0) {
				alertDialogTip(true, "状态设置",
						"您有尚未诊断的门诊单，请先完成诊断建议", "去处理", "取消");
			} else {
				alertDialogTip(false, "状态设置",
						"您的状态将在会员端展示为“忙碌中”，4小时候自动取消", "确定", "取消");
			}
		}

	}

	/**
	 * With tomenzhen true the positive button sets ChatFragment.isTomenzhen and switches the host,
	 * which must be a MainActivity, to page 1; otherwise it shows the busy icon and sends "0"
	 * through result. The negative button leaves the status unchanged.
	 */
	private void alertDialogTip(boolean tomenzhen, String title,
			String tip, String positiveButton, String negativeButton) {
		// The anonymous listener below can only read a final local, so the flag is copied here.
		final boolean hasMenzhen = tomenzhen;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title)
				.setMessage(tip)
				.setPositiveButton(positiveButton,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (hasMenzhen) {
									ChatFragment.isTomenzhen = true;
									((MainActivity) HomeFragment.this
											.getActivity()).changePage(1);
								} else {
									iv_online.setImageResource(R.drawable.busy);
									HttpRequestAPI
											.setUserOnlineOrOffline(
													DoctorApplication.doctor
															.getAUTH(),
													DoctorApplication.doctor
															.getUserInfo().user_id
															+ "", "0", result);
								}
							}
						})
				.setNegativeButton(negativeButton,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).create().show();
	}

	@Override
	public void onSliderClick(BaseSliderView slider) {
		// Slides without a url do nothing when tapped; others open the web page with their title.
		if (!StringUtils.isEmpty(slider.getBundle().getString("url"))) {
			Intent intent = new Intent(getActivity(), FuruiWebActivity.class);
			intent.putExtra("title", slider.getBundle().getString("title"));
			intent.putExtra("loadURL", slider.getBundle().getString("url"));
			startActivity(intent);
		}
	}

}
