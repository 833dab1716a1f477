/*
 * Shows a pull-to-refresh list of patient entries fetched by HttpRequestAPI.getDoctorRandomList,
 * using the "auth" value stored in the "doctor_user" preferences. The list is requested on every
 * onResume and on each pull-down. mResponseHandler then replaces the adapter with a new
 * RadomAdapter, either over the returned "data" array or over an empty array when the status is
 * not "ok" or parsing fails. Each row shows name, delay_day and an avatar (a gender-based default,
 * or a remote image rounded by imgLoaderListener). Up to three buttons per row appear according to
 * the row's JSON flags and open web pages or MyHuizhenListActivity for that row's id. The root
 * view is inflated once and reused.
 */
package com.galriza.doctor.activities.moreui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galriza.doctor.BaseFragment;
import com.galriza.doctor.R;
import com.galriza.doctor.activities.FuruiWebActivity;
import com.galriza.doctor.activities.module.huizhen.MyHuizhenListActivity;
import com.galriza.doctor.network.HttpManager;
import com.galriza.doctor.network.HttpRequestAPI;
import com.galriza.module.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.ImageUtil;
import com.gartenix.lib.util.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadomFragment extends BaseFragment {

	/**
	 * Assigned in onResume and read again by refreshListener for every pull-down request.
	 */
	private SharedPreferences spf;

	private View mRootView;
	private TextView mTitleView;
	private PullToRefreshListView mListView;
	private RadomAdapter mAdapter;
	/**
	 * ptions serves rows whose gender is not 1 and ptionsMan serves gender 1; each one uses its
	 * own default drawable for empty URI, failure and the loading stub.
	 */
	private DisplayImageOptions ptions ;
	private DisplayImageOptions ptionsMan ;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_random_layout, null);
			initViews(mRootView);
			initEvents();
			initDatas();
		}

		// A cached view may still be attached to an earlier container and must be detached before
		// it is returned.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}

		return mRootView;
	}

	private void initDatas() {
		mTitleView.setText("随访");
	}

	private void initEvents() {

	}

	private void initViews(View rootView) {
		ptions  = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.patient_default_women_photo)
		.showImageOnFail(R.drawable.patient_default_women_photo)
		.showStubImage(R.drawable.patient_default_women_photo)
		.cacheInMemory(true).cacheOnDisc(true)
		.displayer(new FadeInBitmapDisplayer(100))
		.build();
		
		ptionsMan  = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.petient_default_man_photo)
		.showImageOnFail(R.drawable.petient_default_man_photo)
		.showStubImage(R.drawable.petient_default_man_photo)
		.cacheInMemory(true).cacheOnDisc(true)
		.displayer(new FadeInBitmapDisplayer(100))
		.build();
		
		mTitleView = (TextView) rootView.findViewById(R.id.tv_title);
		View empty = rootView.findViewById(R.id.empty);
		mListView = (PullToRefreshListView) rootView.findViewById(R.id.list);
		// The empty view appears whenever the adapter has no rows, for example after a failed
		// response installs an empty array.
		mListView.setEmptyView(empty);
		mListView.setOnRefreshListener(refreshListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Mode 0 is Context.MODE_PRIVATE. The preferences are read again on every resume, so a
		// changed "auth" value is picked up.
		spf  = getActivity().getSharedPreferences("doctor_user", 0);
		HttpRequestAPI.getDoctorRandomList(spf.getString("auth", ""), mResponseHandler);
	}

	// 刷新
	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			HttpRequestAPI.getDoctorRandomList(spf.getString("auth", ""), mResponseHandler);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

		}
	};

	private JsonHttpResponseHandler mResponseHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject response) {
			// Called first so the pull indicator stops whatever the response contains.
			mListView.onRefreshComplete();
			try {
				// A missing "status" or "data" key throws JSONException and reaches the catch
				// below, which installs the same empty list as a status other than "ok".
				if (response.getString("status").equals("ok")) {
					JSONArray arr = response.getJSONArray("data");
					// A fresh adapter is installed on every response instead of updating the old
					// one, so the list is rebuilt from scratch.
					mAdapter = new RadomAdapter(arr);
					mListView.setAdapter(mAdapter);
				} else {
					JSONArray arr = new JSONArray();
					mAdapter = new RadomAdapter(arr);
					mListView.setAdapter(mAdapter);
					ToastUtil.showToast(getActivity(), "没有数据！");
				}

			} catch (JSONException e) {
				e.printStackTrace();
				JSONArray arr = new JSONArray();
				mAdapter = new RadomAdapter(arr);
				mListView.setAdapter(mAdapter);
				ToastUtil.showToast(getActivity(), "没有数据！");
			}
		}
	};

	private class RadomAdapter extends BaseAdapter {

		private JSONArray arr;

		public RadomAdapter(JSONArray arr) {
			this.arr = arr;
		}

		@Override
		public int getCount() {
			return arr.length();
		}

		@Override
		public Object getItem(int position) {
			// An out-of-range position makes get throw JSONException, which is caught here, so the
			// method returns null.
			Object o = null;
			try {
				o = arr.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return o;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Holder pattern: a new row looks up its child views once and keeps them in the tag,
			// and recycled rows read them back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_random_layout, parent, false);
				holder.imgView = (ImageView) convertView.findViewById(R.id.photo);
				holder.textName = (TextView) convertView.findViewById(R.id.name);
				holder.textDate = (TextView) convertView.findViewById(R.id.date);
				holder.receiveBtn = convertView.findViewById(R.id.suggest);
				holder.readBtn = convertView.findViewById(R.id.huizhen);
				holder.visitBtn = convertView.findViewById(R.id.ncd);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				// All fields are read before any widget is touched, so a missing key or a wrong
				// type skips the whole binding. A new row then shows its layout defaults, and a
				// recycled row keeps the values of its previous row.
				final JSONObject obj = arr.getJSONObject(position);

				String name = obj.getString("realname");
				String date = obj.getString("delay_day");
				String avatar = obj.getString("avatar");
				final String id = obj.getString("id");
				final String doctor_id = obj.getString("doctor_id");
				
				int suggest = obj.getInt("has_suggest");
				int has_ncd = obj.getInt("has_ncd");
				int huizhen = obj.getInt("has_consultation");
				int gender = obj.getInt("gender");

				// Empty values are set explicitly so a recycled row never keeps the previous row's
				// name; the date below follows the same rule.
				if (!TextUtils.isEmpty(name)) {
					holder.textName.setText(name);
				} else {
					holder.textName.setText("");
				}
				
				if (!TextUtils.isEmpty(avatar)) {
					// Both calls pass imgLoaderListener, which replaces the loaded image with a
					// rounded copy.
					if(gender == 1){
						ImageLoader.getInstance().displayImage(avatar, holder.imgView, ptionsMan, imgLoaderListener);
					}else{
						ImageLoader.getInstance().displayImage(avatar, holder.imgView, ptions, imgLoaderListener);
					}
				} else {// 没有头像时显示默认头像，不沿用复用行的图片
					// No listener is passed here, so the default drawable is shown as is, without
					// rounding.
					ImageLoader.getInstance().displayImage(null, holder.imgView, gender == 1 ? ptionsMan : ptions);
				}
				

				if (!TextUtils.isEmpty(date)) {
					holder.textDate.setText(date);
				} else {
					holder.textDate.setText("");
				}

				// Any non-zero flag shows its button and 0 hides it. Both branches are needed
				// because rows are recycled, and the two flags below follow the same rule.
				if(suggest != 0){
					holder.receiveBtn.setVisibility(View.VISIBLE);
				}else{
					holder.receiveBtn.setVisibility(View.GONE);
				}
				
				if(has_ncd != 0){
					holder.visitBtn.setVisibility(View.VISIBLE);
				}else{
					holder.visitBtn.setVisibility(View.GONE);
				}
				
				if(huizhen != 0){
					holder.readBtn.setVisibility(View.VISIBLE);
				}else{
					holder.readBtn.setVisibility(View.GONE);
				}
				
				// Listeners are replaced on every bind so a click always uses the id and doctor_id
				// captured for this position.
				holder.receiveBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), FuruiWebActivity.class);
						// The values go into the query unencoded: with id "12" and doctor_id "7"
						// the URL ends in "suggestdetail?id=12&doctor_id=7".
						intent.putExtra("loadURL", HttpManager.eYishengHtmlApi + "/index.php/flup/suggestdetail?id=" + id + "&doctor_id=" + doctor_id);
						intent.putExtra("title", "就诊回访");
						startActivity(intent);
					}
				});
				holder.visitBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), FuruiWebActivity.class);
						intent.putExtra("loadURL", HttpManager.eYishengHtmlApi + "/index.php/flup/ncddetail?id=" + id + "&doctor_id=" + doctor_id);
						intent.putExtra("title", "慢病随访");
						startActivity(intent);
					}
				});
				holder.readBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Passes the row id as "patient_id" together with the fixed "status" value
						// "4".
						Intent intent = new Intent(getActivity(),MyHuizhenListActivity.class);
						intent.putExtra("patient_id", id);
						intent.putExtra("status", "4");
						startActivity(intent);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}

		private class ViewHolder {
			ImageView imgView;
			TextView textName;
			TextView textDate;
			View receiveBtn;
			View visitBtn;
			View readBtn;

		}

	}
	
	private ImageLoadingListener imgLoaderListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			Log.e("RadomFragment", "失败了");
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// view is the row ImageView that displayImage was given, so a single listener serves
			// every row.
			L.d("mAvatar.getMeasuredHeight():"+ view.getMeasuredHeight());
			if (loadedImage != null) {
				// Scaled to a photo_height square and rounded with half its width as radius, the
				// same steps MoreFragment uses for its avatar.
				Bitmap btm = Bitmap.createScaledBitmap(loadedImage, (int)view.getResources().getDimension(R.dimen.photo_height),(int)  view.getResources().getDimension(R.dimen.photo_height), false);
				Bitmap btm1 = ImageUtil.toRoundBitmapWithBorder(btm,btm.getWidth() / 2, -1);
				// The scaled copy is recycled only when it is a separate bitmap, because
				// loadedImage stays owned by ImageLoader's cache.
				if (btm != loadedImage) {
					btm.recycle();
				}
				((ImageView)view).setImageBitmap(btm1);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

}
