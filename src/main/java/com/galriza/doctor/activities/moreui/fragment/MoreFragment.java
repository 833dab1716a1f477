/*
 * Shows the profile summary of the doctor held in DoctorApplication.doctor (avatar, name, grade,
 * unit, status icon) above a menu of rows that each open another screen. The root view is inflated
 * once and cached in mRootView, so the widget fields set in initViews stay valid for the
 * fragment's life. onResume refreshes the profile fields each time the fragment resumes: grade,
 * unit and status icon at once, and avatar and name through a delayed Handler post. A remote
 * avatar is loaded by ImageLoader, and imgLoaderListener rounds it into mUserHeadImagView. onClick
 * dispatches on view id, and status "1" unlocks two of the entries.
 */
package com.galriza.doctor.activities.moreui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galriza.doctor.BaseFragment;
import com.galriza.doctor.DoctorApplication;
import com.galriza.doctor.R;
import com.galriza.doctor.activities.FuruiWebActivity;
import com.galriza.doctor.activities.MyInfoActivity;
import com.galriza.doctor.activities.SettingsActivity;
import com.galriza.doctor.activities.module.huizhen.MenzhenListActivity;
import com.galriza.doctor.activities.module.huizhen.MyHuizhenListActivity;
import com.galriza.doctor.activities.module.register.DoctorInfoMainActivity;
import com.galriza.doctor.activities.module.register.InvitationCodeActivity;
import com.galriza.doctor.network.HttpManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.gartenix.lib.util.ImageUtil;
import com.gartenix.lib.util.L;

public class MoreFragment extends BaseFragment implements View.OnClickListener{
	
	private View mRootView;
	private View mMyCard;
	
	private ImageView mUserHeadImagView;
	private TextView mTitleView;
	private TextView mUserNameView;
	private TextView mLevelView;
	private TextView mAddressView;
	private ImageView iv_status;
	
	/**
	 * Built in onCreate for avatar loads: the man default photo serves for empty URI, failure and
	 * the loading stub; results are cached in memory and on disc and fade in over 100 ms.
	 */
	private DisplayImageOptions options;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.doctor_default_man_photo)
				.showImageOnFail(R.drawable.doctor_default_man_photo)
				.showStubImage(R.drawable.doctor_default_man_photo)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new FadeInBitmapDisplayer(100))
				.build();
		
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {

		// Inflation and wiring run only on the first call; later calls reuse the cached tree with
		// its state.
		if (mRootView == null) {
			// Inflated with a null root, so the XML root's layout params are not resolved against
			// a parent, which is why the lint warning is suppressed.
			mRootView = inflater.inflate(R.layout.fragment_more_layout, null);
			initViews(mRootView);
			initEvents();
			initDatas();
		}

		// The cached view may still be attached to the container of an earlier view; a view that
		// has a parent cannot be added to another one, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}

		return mRootView;
	}

	private void initDatas() {
		mTitleView.setText("更多");
	}

	private void initEvents() {
		mMyCard.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Avatar placeholder, remote avatar and name are applied 20 ms later on the looper of the
		// thread that runs onResume; the grade, unit and status steps below run before them.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Gender 1 picks the man default; any other value picks the women default. The
				// default is set first so it stays visible when avatar is empty or until the
				// remote load finishes.
				if (DoctorApplication.doctor.getUserInfo().gender == 1) {
					mUserHeadImagView.setImageResource(R.drawable.doctor_default_man_photo);
				} else {
					mUserHeadImagView.setImageResource(R.drawable.doctor_default_women_photo);
				}
				if (!TextUtils.isEmpty(DoctorApplication.doctor.getUserInfo().avatar)) {
					// loadImage does not bind the bitmap to a view; onLoadingComplete in
					// imgLoaderListener puts it on mUserHeadImagView.
					ImageLoader.getInstance().loadImage(DoctorApplication.doctor.getUserInfo().avatar, options, imgLoaderListener);
				}
				mUserNameView.setText(DoctorApplication.doctor.getUserInfo().realname);
			}
		}, 20);
		
		
		// Grade is written only when it is non-empty and not "0"; otherwise the view keeps its
		// earlier text.
		if(!TextUtils.isEmpty(DoctorApplication.doctor.getUserInfo().grade) && !DoctorApplication.doctor.getUserInfo().grade.equals("0")){
			mLevelView.setText(DoctorApplication.doctor.getUserInfo().grade);
		}
		// The literal string "null" counts as no unit. The prefix is empty, so the shown text
		// equals unit_name.
		if(!TextUtils.isEmpty(DoctorApplication.doctor.getUserInfo().unit_name) && !DoctorApplication.doctor.getUserInfo().unit_name.equals("null")){
			String prefix = "";
			mAddressView.setText(new StringBuilder(prefix).append(DoctorApplication.doctor.getUserInfo().unit_name).toString());
		}
		// "0", "3" and "2" show iv_status with three different icons, and "1" hides it; any other
		// value, null included, leaves it unchanged. The constant-first equals avoids a
		// NullPointerException on a null status.
		if("0".equals(DoctorApplication.doctor.getStatus())) {
			iv_status.setVisibility(View.VISIBLE);
			iv_status.setImageResource(R.drawable.icon_not_check);
		}else if("3".equals(DoctorApplication.doctor.getStatus())) {
			iv_status.setVisibility(View.VISIBLE);
			iv_status.setImageResource(R.drawable.icon_checking);
		}else if ("1".equals(DoctorApplication.doctor.getStatus())) {
			iv_status.setVisibility(View.GONE);
		}else if ("2".equals(DoctorApplication.doctor.getStatus())) {
			iv_status.setVisibility(View.VISIBLE);
			iv_status.setImageResource(R.drawable.icon_check_refuse);
		}
	}

	@SuppressWarnings("deprecation")
	private void initViews(View rootView) {
		rootView.findViewById(R.id.btn_back).setVisibility(View.GONE);
		iv_status = (ImageView) rootView.findViewById(R.id.iv_status);
		mTitleView = (TextView) rootView.findViewById(R.id.tv_title);
		mUserNameView = (TextView) rootView.findViewById(R.id.name);
		mUserHeadImagView = (ImageView) rootView.findViewById(R.id.my_pic);
		mLevelView = (TextView) rootView.findViewById(R.id.level);
		mAddressView = (TextView) rootView.findViewById(R.id.acount);
		// mMyCard gets its listener in initEvents, while the other rows register here; all of them
		// reach onClick.
		mMyCard = rootView.findViewById(R.id.my_card);
		rootView.findViewById(R.id.my_report).setOnClickListener(this);
		rootView.findViewById(R.id.my_acount).setOnClickListener(this);
		rootView.findViewById(R.id.my_setting).setOnClickListener(this);
		rootView.findViewById(R.id.my_info).setOnClickListener(this);
		rootView.findViewById(R.id.my_invitate_code).setOnClickListener(this);
		rootView.findViewById(R.id.my_huizhen).setOnClickListener(this);
		rootView.findViewById(R.id.my_menzhen).setOnClickListener(this);
		rootView.findViewById(R.id.my_money).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.my_info:
			// Only status "1" opens MyInfoActivity; every other status opens
			// DoctorInfoMainActivity.
			if("1".equals(DoctorApplication.doctor.getStatus())) {
				startIntent(MyInfoActivity.class);
			}else {
				startIntent(DoctorInfoMainActivity.class);
			}
			break;
		case R.id.my_huizhen:
			Intent intent = new Intent(getActivity(),MyHuizhenListActivity.class);
			startActivity(intent);
			break;
		case R.id.my_menzhen:
			Intent menzhenIntent = new Intent(getActivity(),MenzhenListActivity.class);
			startActivity(menzhenIntent);
			break;
		case R.id.my_money:
			// The page URL is HttpManager.eYishengHtmlApi followed by a path, passed together with
			// a page title.
			this.startIntent(FuruiWebActivity.class, HttpManager.eYishengHtmlApi + "/doctor/withdrawal_list","账户记录");
			break;
		case R.id.my_acount:
			this.startIntent(FuruiWebActivity.class, HttpManager.eYishengHtmlApi + HttpManager.MY_HEALTH_INFO,"管理知识");
			break;
		case R.id.my_card:
			if("1".equals(DoctorApplication.doctor.getStatus())) {
				this.startIntent(FuruiWebActivity.class, HttpManager.eYishengHtmlApi + HttpManager.MY_CHENGJIU,"我的成就");
			}else {
				Toast.makeText(getActivity(), "您的资料未通过审核,暂无法查看成就", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.my_invitate_code:
			this.startIntent(InvitationCodeActivity.class);
			break;
		case R.id.my_setting:
			Intent settingsIntent = new Intent(getActivity(),SettingsActivity.class);
			// Started through the host activity with request code 0, so the result goes to the
			// activity's onActivityResult and not to this fragment. The transition override right
			// after the start gives the slide animation.
			getActivity().startActivityForResult(settingsIntent, 0); 
			getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}
	private ImageLoadingListener imgLoaderListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			L.d("mAvatar.getMeasuredHeight():"+ mUserHeadImagView.getMeasuredHeight());
			if (loadedImage != null && !loadedImage.isRecycled()) {
				// Scaled without filtering to a square whose side is photo_height. With a height
				// of 80 px the bitmap becomes 80x80 and is then rounded with a radius of 40.
				Bitmap btm = Bitmap.createScaledBitmap(loadedImage, (int)mUserHeadImagView.getResources().getDimension(R.dimen.photo_height),(int)  mUserHeadImagView.getResources().getDimension(R.dimen.photo_height), false);
				Bitmap btm1 = ImageUtil.toRoundBitmapWithBorder(btm,btm.getWidth() / 2, -1);
				// createScaledBitmap can return its input unchanged when the size already matches,
				// and loadedImage belongs to ImageLoader, which caches in memory. For that reason
				// the scaled copy is recycled only when it is a separate bitmap.
				if (btm != loadedImage) {
					btm.recycle();
				}
				mUserHeadImagView.setImageBitmap(null);
				mUserHeadImagView.setImageBitmap(btm1);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};
}
