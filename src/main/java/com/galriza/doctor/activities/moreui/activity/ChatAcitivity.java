/*
 * Runs a one-to-one chat screen built on the RongIM conversation fragment and adds its own
 * handling for taps on image, red-packet and interrogation messages. onCreate sets up the views,
 * the back button, the message listener and a static handler that other code can use to show or
 * close a bulk-send progress dialog. On every resume, onResume reads the launching intent to get
 * the target id, the title and the fragment to show; when no RongIM client exists, it first
 * reconnects with the stored token. A red-packet tap first goes to a server check, and
 * mTempRpMessage carries the tapped message into that check's callbacks. Depending on the reply,
 * the packet opens in a dialog with an open button or goes straight to OpenRpActivity. A long
 * press on an image offers to save it to a cache folder and register it with the media store.
 */
package com.galriza.doctor.activities.moreui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriza.doctor.BaseFragmentActivity;
import com.galriza.doctor.DoctorApplication;
import com.galriza.doctor.R;
import com.galriza.doctor.activities.FuruiWebActivity;
import com.galriza.doctor.activities.InHealthLeadActivity;
import com.galriza.doctor.activities.LoginActivity;
import com.galriza.doctor.activities.OpenRpActivity;
import com.galriza.doctor.network.HttpManager;
import com.galriza.doctor.network.HttpRequestAPI;
import com.galriza.module.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.socialize.utils.Log;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.ui.view.CustomDialog;
import com.gartenix.lib.util.ImageUtil;
import com.gartenix.lib.util.L;
import com.gartenix.lib.util.StorageManager;
import com.gartenix.lib.util.ToastUtils;

import io.rong.imkit.InterrogationMessage;
import io.rong.imkit.RongIM;
import io.rong.imkit.RpMessage;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;

import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback only so mHandler can be built with this as its callback;
 * handleMessage returns false, and the handler is used here only to post runnables onto the main
 * thread.
 */
public class ChatAcitivity extends BaseFragmentActivity implements Handler.Callback {

	public static final String TAG = ChatAcitivity.class.getSimpleName();

	private ImageView mBackView;
	private TextView mTitleView;

	/**
	 * Peer id of the open private conversation, filled from the intent's data URI or extras in
	 * initDatas. It starts empty, so clearUnReadMsg skips its call when no id arrived.
	 */
	private String mTargetId = "";

	private Handler mHandler;

	/**
	 * Progress dialog opened by reconnect and dismissed by whichever connect callback, or the
	 * catch branch, runs.
	 */
	private Dialog mDialog;

	/** 群发对话框 */
	private Dialog mMoreDialog;
	/**
	 * 红包对话框；
	 */
	private Dialog mRedPackDialog;

	/**
	 * 打开红包对话框；
	 */
	private Dialog mOpenRedPackDialog;

	/** 显示群发对话框 */
	public static final int SHOW_DIALOG = 20;
	/** 关闭群发对话框 */
	public static final int CLOSE_DIALOG = 21;
	/** 显示Toast */
	public static final int SHOW_TOAST = 22;
	/**
	 * 为false时显示viewmodel视图
	 */
	public static boolean isInput = true;

	/**
	 * Static so that code outside this activity can post SHOW_DIALOG, CLOSE_DIALOG or SHOW_TOAST
	 * to the live screen; it is set in onCreate and nulled in onDestroy, so a sender has to check
	 * it for null first.
	 */
	public static Handler mMoreHandler = null;

	// 加载图片用的
	private DisplayImageOptions options;

	// 记录一次点击的红包，这是一个暂时性的变量，用共完成网络请求和dialog的操作操作。
	private RpMessage mTempRpMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Used for the red-packet avatar: cached in memory and on disc, faded in over 100 ms, and
		// showing the launcher icon when the URL is empty.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new FadeInBitmapDisplayer(100)).build();
		// isInput is static, so its value is lost when the process restarts; the saved bundle
		// restores it before onResume sets the viewmodel visibility.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("isInput")) {
			isInput = savedInstanceState.getBoolean("isInput");
		}

		setContentView(R.layout.activity_chat_layout);

		// The handler is created on the main thread, so the connect callbacks in reconnect can
		// post dialog and fragment work back to it.
		mHandler = new Handler(this);

		initViews();

		initEvents();

		// The no-argument Handler binds to the looper of the thread running onCreate, which is the
		// main thread, so every case may touch dialogs directly.
		mMoreHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case SHOW_DIALOG:

					// Keeping the new dialog in mMoreDialog lets CLOSE_DIALOG and onDestroy
					// dismiss it later.
					mMoreDialog = null;
					mMoreDialog = ToastUtils.showToastDialogNoClose(
							ChatAcitivity.this, "正在群发消息。。。请稍候",
							1, true);
					break;

				case CLOSE_DIALOG:
					if (mMoreDialog != null) {
						mMoreDialog.dismiss();
						mMoreDialog = null;
					}
					break;

				case SHOW_TOAST:
					ToastUtil.showToast(ChatAcitivity.this, "当前还没有会员，不能群发消息");
					break;
				default:
					break;
				}
			}
		};

	}

	@Override
	protected void onResume() {
		super.onResume();
		L.d("onResume");
		// Runs on every resume, so each fragment-adding path it reaches checks for an existing
		// fragment with the same tag before adding another.
		initDatas();
		// isInput false shows the viewmodel view and true hides it; the value survives in the
		// static field between screens until onDestroy resets it.
		if (!isInput) {
			findViewById(R.id.viewmodel).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.viewmodel).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Marks the conversation as read before the static state below is cleared.
		clearUnReadMsg();
		mMoreHandler = null;
		if (mMoreDialog != null) {
			mMoreDialog.dismiss();
			mMoreDialog = null;
		}
		// Reset because the field is static; otherwise the next chat screen would start with this
		// screen's last value.
		isInput = true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isInput", isInput);
	}

	/**
	 * Clears the unread flag only when a RongIM client exists and a target id was received; the
	 * conversation type is always PRIVATE.
	 */
	private void clearUnReadMsg() {
		if (RongIM.getInstance() != null
				&& RongIM.getInstance().getRongIMClient() != null) {

			if (!TextUtils.isEmpty(this.mTargetId)) {
				RongIM.getInstance()
						.getRongIMClient()
						.clearMessagesUnreadStatus(
								Conversation.ConversationType.PRIVATE,
								this.mTargetId, null);
			}

		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		L.d("onNewIntent");
	}

	private void initDatas() {
		Intent intent = getIntent();
		// 这里是获取自定义标题
		if (intent != null && intent.getDataString() != null) {
			String title = getIntent().getData().getQueryParameter("title");
			this.mTargetId = getIntent().getData().getQueryParameter(
					"targetId");
			if (!TextUtils.isEmpty(title)) {
				mTitleView.setText(title);
			}
		}

		if (intent != null && intent.hasExtra("DEMO_COVERSATIONTYPE")
				&& intent.hasExtra("DEMO_TARGETID")
				&& intent.hasExtra("DEMO_COVERSATION")) {
			String coversation = intent.getStringExtra("DEMO_COVERSATION");
			mTargetId = intent.getStringExtra("DEMO_TARGETID");
			String coversationType = intent
					.getStringExtra("DEMO_COVERSATIONTYPE");

			openConversationFragment(coversation, mTargetId, coversationType);
		}

		// A rong-scheme URI with push=true is handed to enterActivity, which leaves this screen;
		// any other push value adds the conversation fragment here.
		if (intent != null && intent.getData() != null
				&& intent.getData().getScheme().equals("rong")
				&& intent.getData().getQueryParameter("push") != null) {

			if (intent.getData().getQueryParameter("push").equals("true")) {
				enterActivity(intent);
			} else {
				enterFragment(intent);
			}
		} else {
			if (intent != null) {
				// Without a RongIM client the stored token is used to reconnect, and the fragment
				// is then added only in the connect success callback.
				if (RongIM.getInstance() == null
						|| RongIM.getInstance().getRongIMClient() == null) {

					String token = getSharedPreferences("doctor_user",
							Context.MODE_PRIVATE).getString("Token", "defult");
					Log.e(TAG, "----token－－－－－reconnect------:" + token);
					reconnect(token);
				} else {
					enterFragment(intent);

				}
			}
		}
	}

	private void openConversationFragment(String conversation,
			String targetId, String conversationType) {
		String tag = null;
		Uri uri;
		if (conversation.equals("conversation")) {
			tag = "conversation";
			ConversationFragment conversationFragment = new ConversationFragment();

			uri = Uri.parse("rong://" + getApplicationInfo().packageName)
					.buildUpon().appendPath("conversation")
					.appendPath(conversationType.toLowerCase(Locale.getDefault()))
					.appendQueryParameter("targetId", targetId).build();
			conversationFragment.setUri(uri);
			// onResume 每次都会调用，会话已打开时不再添加
			if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				transaction.add(R.id.de_content, conversationFragment, tag);
				// commitAllowingStateLoss lets the add go through even after state has been saved,
				// and addToBackStack makes the first back press pop this fragment.
				transaction.addToBackStack(null).commitAllowingStateLoss();
			}
		}
	}

	private void initEvents() {
		// Registers the click handlers that the conversation fragment calls for portraits,
		// messages and links.
		RongIM.setConversationBehaviorListener(new MyConversationBehaviorListener());
		mBackView.setOnClickListener(mViewOnclickListener);
	}

	private void initViews() {
		mBackView = (ImageView) findViewById(R.id.btn_back);
		mTitleView = (TextView) findViewById(R.id.tv_title);
	}

	/**
	 * The fallback value "defult" stands for no stored token and leads to LoginActivity; any other
	 * token goes with the original data URI to InHealthLeadActivity. finish() closes this screen
	 * on both paths.
	 */
	private void enterActivity(Intent intent) {
		String token = getSharedPreferences("doctor_user", MODE_PRIVATE)
				.getString("Token", "defult");
		Intent in = new Intent();
		if (!token.equals("defult")) {
			in.setClass(this, InHealthLeadActivity.class);
			in.putExtra("PUSH_TOKEN", token);
			in.putExtra("PUSH_INTENT", intent.getData());
		} else {
			in.setClass(this, LoginActivity.class);
			in.putExtra("PUSH_CONTEXT", "push");

		}
		startActivity(in);
		finish();

	}

	// 这是根据Token重连融云服务器；
	private void reconnect(String token) {
		// The dialog is opened before connect so that each callback, and the catch branch, has
		// something to dismiss.
		mDialog = ToastUtils
				.showToastDialogNoClose(this, "正在连接中...", 1, true);
		try {
			Log.e(TAG, "----reconnect----try--111111:");
			RongIM.connect(token, new RongIMClient.ConnectCallback() {
				@Override
				public void onTokenIncorrect() {
					Log.e(TAG,
							"----token－－－－－onTokenIncorrect------:");
					// Connect callbacks are not assumed to run on the main thread, so each of them
					// posts its dialog work through mHandler.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mDialog.dismiss();
						}
					});
				}

				@Override
				public void onSuccess(String userId) {
					Log.e(TAG, "----token－－－－－onSuccess------:");

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mDialog.dismiss();
							// The intent is read again here so the fragment is added only once the
							// client has connected.
							Intent intent = getIntent();

							if (intent != null) {
								enterFragment(intent);
							}
						}
					});
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					Log.e(TAG, "----token－－－－－onError------:");
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mDialog.dismiss();
						}
					});
				}
			});
			Log.e(TAG, "----reconnect----try--222222:");
		} catch (Exception e) {
			Log.e(TAG, "----reconnect----catch--:");
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mDialog.dismiss();
				}
			});
			e.printStackTrace();
		}
	}

	// 根据Intent的路径打开会话Fragment
	private void enterFragment(Intent intent) {
		// Picks the fragment from the first path segment of the data URI; only "conversation"
		// produces one, so other paths add nothing. Unlike openConversationFragment, this path
		// gives the fragment no URI through setUri.
		String tag = null;
		Fragment fragment = null;

		if (intent != null && intent.getData() != null) {
			String type = intent.getData().getPathSegments().get(0);
			if (type.equals("conversation")) {
				tag = "conversation";
				String fragmentName = ConversationFragment.class
						.getCanonicalName();
				fragment = Fragment
						.instantiate(this, fragmentName);
			}
			// onResume 每次都会调用，会话已打开时不再添加
			if (fragment != null && getSupportFragmentManager().findFragmentByTag(tag) == null) {
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				transaction.add(R.id.de_content, fragment, tag);
				transaction.addToBackStack(null).commitAllowingStateLoss();
			}
		}
	}

	/**
	 * Returning false leaves any message sent to mHandler to the default handling; this class only
	 * posts runnables to it.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	/**
	 * Only the back button is registered, and it just finishes the activity.
	 */
	private View.OnClickListener mViewOnclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_back:
				finish();
				break;
			default:
				break;
			}

		}

	};

	/**
	 * Each method's boolean result is passed back to RongIM as the handled flag for that event.
	 */
	private class MyConversationBehaviorListener implements
			RongIM.ConversationBehaviorListener {

		@Override
		public boolean onUserPortraitClick(Context context,
				Conversation.ConversationType conversationType, UserInfo user) {
			return false;
		}

		@Override
		public boolean onUserPortraitLongClick(Context context,
				Conversation.ConversationType conversationType, UserInfo user) {
			return false;
		}

		@Override
		public boolean onMessageClick(Context context, View view,
				io.rong.imlib.model.Message message) {
			// Images are matched by the suffix of the object name, red packets and interrogations
			// by content class; only the first matching branch runs, and false is returned in
			// every case.
			if (message.getObjectName().endsWith("RC:ImgMsg")) {
				ImageMessage imageMessage = (ImageMessage) message.getContent();
				Uri remoteUri = imageMessage.getRemoteUri();
				String imageUrl = remoteUri.toString();
				Intent intent = new Intent(ChatAcitivity.this,
						ImageShowActivity.class);
				intent.putExtra("remote_url", imageUrl);
				startActivity(intent);
			} else if (message.getContent() instanceof RpMessage) {
				((RpMessage) message.getContent()).setExtra("已经领取过了");
				// The extra text is set on the message before the server check, and checkRedPack
				// keeps this same message in mTempRpMessage for the callbacks.
				checkRedPack((RpMessage) message.getContent());
			} else if (message.getContent() instanceof InterrogationMessage) {

				// The message's target id goes into the query; for example, 42 gives
				// <eYishengHtmlApi>/interrogation/listOfInterrogation?user_id=42&tip=1, shown in
				// the web activity.
				String targetId = message.getTargetId();
				String url = HttpManager.eYishengHtmlApi
						+ "/interrogation/listOfInterrogation?" + "user_id="
						+ targetId + "&tip=1";
				Intent in = new Intent(ChatAcitivity.this,
						FuruiWebActivity.class);
				in.putExtra("loadURL", url);
				in.putExtra("title", "问诊列表");
				startActivity(in);

			}
			return false;
		}

		@Override
		public boolean onMessageLongClick(Context context, View view,
				io.rong.imlib.model.Message message) {
			// Only image messages react to a long press, but true is returned for every message
			// type.
			if (message.getObjectName().endsWith("RC:ImgMsg")) {
				ImageMessage imageMessage = (ImageMessage) message.getContent();
				Uri remoteUri = imageMessage.getRemoteUri();
				String imageUrl = remoteUri.toString();
				alertSelect(imageUrl);
			}
			return true;
		}

		@Override
		public boolean onMessageLinkClick(Context context, String link) {
			return false;
		}

	}

	/**
	 * 检测红包状态；
	 * 
	 * @param message
	 */
	private void checkRedPack(RpMessage message) {
		// Stored first because the shared mCheckHandler has no other link to the tapped message; a
		// second tap before the reply arrives replaces it.
		this.mTempRpMessage = message;
		// This check passes "1" as the third argument, while the open button's request passes an
		// empty string.
		HttpRequestAPI.openRedPack(DoctorApplication.doctor.getAUTH(),
				message.getRewardID(), "1", this.mCheckHandler);
	}

	/**
	 * 使用HttpRequestAPI网络请求的回调；
	 * 
	 */
	private JsonHttpResponseHandler mCheckHandler = new JsonHttpResponseHandler() {
		@Override
		public void onStart() {
			// The loading dialog is created on the first check and reused with show() on later
			// ones.
			if (ChatAcitivity.this.mRedPackDialog == null) {
				ChatAcitivity.this.mRedPackDialog = ToastUtils
						.showToastDialogNoClose(ChatAcitivity.this, "正在加载...",
								1, false);
			} else {
				ChatAcitivity.this.mRedPackDialog.show();
			}
		};

		@Override
		public void onSuccess(JSONObject response) {
			// Relies on onStart having run first, since that is where the dialog is created.
			ChatAcitivity.this.mRedPackDialog.dismiss();
			try {
				if (response.getString("status").equals("ok")) {
					// Needs data.type, data.payer.url and data.info.amount in the reply; if a key
					// is missing, JSONException is thrown and only printed, so no dialog or toast
					// follows.
					openRedPack(ChatAcitivity.this.mTempRpMessage, response
							.getJSONObject("data").getInt("type"), response
							.getJSONObject("data").getJSONObject("payer")
							.getString("url"),
							response.getJSONObject("data")
									.getJSONObject("info").getString("amount")
							);
				} else {
					// Any status other than "ok" shows the expired-packet toast.
					ToastUtil
							.showToast(ChatAcitivity.this, "领取失败，该红包已过期。");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		};

		@Override
		public void onFailure(Throwable error, String content) {
			ChatAcitivity.this.mRedPackDialog.dismiss();
			ToastUtil.showToast(ChatAcitivity.this, "网络异常");
		};

	};

	/**
	 * The most recent red-packet dialog, shared with dialogViewOnClickListener and the open
	 * callback so both can dismiss it.
	 */
	private Dialog dialog;

	/**
	 * 打开红包；
	 * 
	 * @param message
	 * @param type
	 *            2为在dialog界面打开，其他在OpenRpActivity中打开；
	 * @param url
	 *            头像url；
	 */
	private void openRedPack(final RpMessage message, int type,
			final String url, final String amount) {
		// type 2 builds the in-place dialog with an open button; any other value goes straight to
		// OpenRpActivity with the amount from the check reply.
		if (type == 2) {
			dialog = new CustomDialog(this, R.layout.dialog_view_rp_layout,
					R.style.CustomDialog);
			ImageView _close = (ImageView) dialog.findViewById(R.id.close);
			ImageView _photo = (ImageView) dialog.findViewById(R.id.photo);
			ImageLoader.getInstance().displayImage(url, _photo, options,
					mImgLoadListener);
			TextView _name = (TextView) dialog.findViewById(R.id.name);
			TextView _comment = (TextView) dialog.findViewById(R.id.comment);
			TextView _open = (TextView) dialog.findViewById(R.id.open);
			_close.setOnClickListener(dialogViewOnClickListener);
			_open.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The open request uses the message captured when the dialog was built, while
					// the result screen later reads its comment from mTempRpMessage.
					HttpRequestAPI.openRedPack(
							DoctorApplication.doctor.getAUTH(),
							message.getRewardID(), "",
							new JsonHttpResponseHandler() {
								@Override
								public void onStart() {
									super.onStart();
									// Like the check dialog, this one is created once and shown
									// again on later opens.
									if (ChatAcitivity.this.mOpenRedPackDialog == null) {
										ChatAcitivity.this.mOpenRedPackDialog = ToastUtils
												.showToastDialogNoClose(
														ChatAcitivity.this,
														"正在打开红包...",
														1,
														false);
									} else {
										ChatAcitivity.this.mOpenRedPackDialog
												.show();
									}
								};

								@Override
								public void onSuccess(JSONObject response) {
									super.onSuccess(response);
									ChatAcitivity.this.mOpenRedPackDialog
											.dismiss();
									try {
										if (response.getString("status")
												.equals("ok")) {
											// Only an "ok" reply closes the packet dialog and
											// opens the result screen; the sender name passed on
											// is the title this chat shows.
											dialog.dismiss();
											Intent intent = new Intent(
													ChatAcitivity.this,
													OpenRpActivity.class);
											intent.putExtra("sender_name",
													ChatAcitivity.this.mTitleView
															.getText()
															.toString());
											intent.putExtra("sender_comment",
													mTempRpMessage.getContent());
											intent.putExtra("rp_amount",
													amount);
											intent.putExtra("url", url);
											startActivity(intent);
										} else {
											ToastUtil.showToast(
													ChatAcitivity.this, "拆开红包失败");
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(Throwable error,
										String content) {
									super.onFailure(error, content);
									ChatAcitivity.this.mOpenRedPackDialog
											.dismiss();
									ToastUtil.showToast(ChatAcitivity.this,
											"网络异常");
								}
							});

				}
			});
			// The dialog shows the packet's content as its comment and the chat title as the
			// sender name.
			_comment.setText(message.getContent());
			_name.setText(mTitleView.getText().toString());
			dialog.show();

		} else {
			// The same extras as the dialog path are passed, but no second open request is made.
			Intent intent = new Intent(this, OpenRpActivity.class);
			intent.putExtra("sender_name", mTitleView.getText().toString());
			intent.putExtra("sender_comment", mTempRpMessage.getContent());
			intent.putExtra("rp_amount", amount);
			intent.putExtra("url", url);
			startActivity(intent);
		}
	}

	/**
	 * Closes the shared red-packet dialog when its close icon is tapped.
	 */
	private View.OnClickListener dialogViewOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.close:
				dialog.dismiss();
				break;

			default:
				break;
			}

		}
	};

	/**
	 * 将获取到的图片Bitmap处理成圆形图片
	 */
	private ImageLoadingListener mImgLoadListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
			// Scales the bitmap to a square of the 72dp dimension in pixels and then rounds it
			// with a radius of half that width; for example, 144 px gives radius 72.
			if (bitmap != null && !bitmap.isRecycled()) {
				// 将获取到的Bitmap处理为固定大小；
				Bitmap btm = Bitmap.createScaledBitmap(bitmap, (int) ChatAcitivity.this.getResources().getDimension(
						R.dimen.img_size_72dp), (int) ChatAcitivity.this.getResources().getDimension(
								R.dimen.img_size_72dp), false);
				// 处理成圆形图片；
				Bitmap btm1 = ImageUtil.toRoundBitmapWithBorder(btm, btm.getWidth() / 2, -1);
				// The scaled copy is recycled only when createScaledBitmap returned a new object,
				// because the original may still be held in the loader's memory cache.
				if (btm != bitmap) {
					btm.recycle();
				}
				((ImageView) view).setImageBitmap(null);
				((ImageView) view).setImageBitmap(btm1);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};

	/**
	 * Saves a fully loaded image and reports the outcome with toasts; a null or recycled bitmap
	 * counts as a failed download.
	 */
	private ImageLoadingListener saveImageToLocal = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			ToastUtil.showToast(ChatAcitivity.this, "下载图片失败");
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
			if (bitmap != null && !bitmap.isRecycled()) {
				String dir = StorageManager.getCachedFolder(ChatAcitivity.this, "zhongyibang");
				// The file name is the current time in milliseconds plus .jpg, appended straight
				// to dir, so dir has to end with a separator.
				String filePath = dir + System.currentTimeMillis() + ".jpg";
				boolean result = ImageUtil.saveBitmap(bitmap,filePath);
				if (result) {
					ToastUtil.showToast(ChatAcitivity.this, "保存图片成功");
					try {
						// The media-store insert has its own try block, so if it fails the saved
						// file and the success toast stay; the scan broadcast then asks the media
						// scanner to index the file.
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATE_TAKEN, new Date().toString());
						values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
						values.put(MediaStore.Images.Media.DATA, filePath);
						ContentResolver cr = ChatAcitivity.this.getContentResolver();
						cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

					} catch (Exception e) {
						e.printStackTrace();
					}
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://" + filePath)));

				} else {
					ToastUtil.showToast(ChatAcitivity.this, "保存图片失败");
				}

			} else {
				ToastUtil.showToast(ChatAcitivity.this, "下载图片失败");
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};

	/**
	 * Shows a one-item list; choosing item 0 loads the full image through ImageLoader, and
	 * saveImageToLocal then writes it out.
	 */
	private void alertSelect(final String imageUrl) {
		AlertDialog alertDialog = null;
		String[] items = new String[] { "保存图片到本地" };
		alertDialog = new AlertDialog.Builder(this).setItems(items,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							ImageLoader.getInstance().loadImage(imageUrl,
									saveImageToLocal);
							break;

						default:
							break;
						}
					}
				}

		).create();

		alertDialog.show();
	}

	/**
	 * super pops a back-stack entry or finishes, and finish() then ends the activity anyway, so a
	 * single back press leaves the chat.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
