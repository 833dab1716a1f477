/*
 * Shows a sender's name, comment, amount and avatar, all read as strings from the launching
 * Intent's extras, and draws the avatar as a round bitmap with a white border. onCreate builds the
 * shared image options, then looks up the views, wires the back button and fills the data, in that
 * order, because initData writes into the views and uses the options. Avatar loads go through
 * imgLoaderListener, which scales, rounds and sets the bitmap itself. A JSON response handler can
 * also refresh the amount and avatar from a reply whose status is "ok", showing a loading dialog
 * while the request runs.
 */
package com.galriza.doctor.activities;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriza.doctor.BaseActivity;
import com.galriza.doctor.R;
import com.galriza.module.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.ImageUtil;
import com.gartenix.lib.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenRpActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mBackView;
	private ImageView mPhotoView;
	private TextView mContentView;
	private Dialog mRedPackDialog;
	private TextView mPriceView;
	private TextView mNameView;
	/**
	 * Shared by every avatar load here: an empty URI falls back to the launcher icon, results are
	 * cached in memory and on disc, and images fade in over 100 ms.
	 */
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_rp_layout);
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new FadeInBitmapDisplayer(100))
		.build(); 
		initView();
		initEvent();
		initData();
	}

	private void initData() {
		String name = getIntent().getExtras().getString(
				"sender_name");
		String comment = getIntent().getExtras().getString(
				"sender_comment");
		String avatar = getIntent().getExtras().getString(
				"url");
		String amount = getIntent().getExtras().getString(
				"rp_amount");
		mPriceView.setText(amount);
		// loadImage is given no target view, so the photo only changes when imgLoaderListener
		// receives the bitmap asynchronously.
		ImageLoader.getInstance().loadImage(avatar, options, imgLoaderListener);
		// The sender name is shown with a fixed suffix appended.
		mNameView.setText(name + "的酬谢");
		mContentView.setText(comment);
	}

	private void initEvent() {
		mBackView.setOnClickListener(this);
	}

	private void initView() {
		mBackView = (ImageView) findViewById(R.id.btn_back);
		mPhotoView = (ImageView) findViewById(R.id.photo);
		mNameView = (TextView) findViewById(R.id.name);
		mContentView = (TextView) findViewById(R.id.content);
		mPriceView = (TextView) findViewById(R.id.commit_acount);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener; any other id falls through and
		// does nothing.
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	private JsonHttpResponseHandler mOpenHandler = new JsonHttpResponseHandler() {

		@Override
		public void onStart() {
			// The dialog is created once on the first request and reused on later requests.
			if (mRedPackDialog == null)
				mRedPackDialog = ToastUtils.showToastDialogNoClose(
						OpenRpActivity.this, "正在加载...",
						1, false);
			else {
				mRedPackDialog.show();
			}
		}

		@Override
		public void onSuccess(JSONObject response) {
			mRedPackDialog.dismiss();
			try {
				// Reads data.payer.url and data.info.amount; a missing key throws JSONException,
				// which shows the same toast as a non-"ok" status.
				if (response.getString("status").equals("ok")) {
					String avatar = response.getJSONObject("data")
							.getJSONObject("payer").getString("url");
					String amount = response.getJSONObject("data")
							.getJSONObject("info").getString("amount");
					mPriceView.setText(amount);
					ImageLoader.getInstance().loadImage(avatar, options, imgLoaderListener);
				}else{
					ToastUtil.showToast(OpenRpActivity.this, "获取红包信息红包失败");
				}
			} catch (JSONException e) {
				ToastUtil.showToast(OpenRpActivity.this, "获取红包信息红包失败");
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			mRedPackDialog.dismiss();
			ToastUtil.showToast(OpenRpActivity.this, "获取红包信息红包失败");
		}

	};
	private ImageLoadingListener imgLoaderListener = new ImageLoadingListener(){

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			Log.d("failed", "on Cancel");
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			Log.d("onComplete:", "mAvatar.getMeasuredHeight():"
					+ mPhotoView.getMeasuredHeight());
			// A null or already recycled bitmap is skipped, so the photo keeps its current image.
			if (loadedImage != null && !loadedImage.isRecycled()) {
				// Scale the avatar to 72dp and crop it into a round bitmap
				Bitmap btm = Bitmap.createScaledBitmap(
						loadedImage,
						(int) getResources().getDimension(
								R.dimen.img_size_72dp),
						(int) getResources().getDimension(
								R.dimen.img_size_72dp), false);

				// The radius is half the scaled width; for example, 72dp at density 2 gives a 144
				// px bitmap and a 72 px radius.
				Bitmap btm1 = ImageUtil.toRoundBitmapWithBorder(btm,
						btm.getWidth() / 2, Color.WHITE);
				// createScaledBitmap returns the source itself when the size already matches, so
				// recycling is limited to a distinct copy to leave the loader's own bitmap intact.
				if (btm != loadedImage) {
					btm.recycle();
				}
				mPhotoView.setImageBitmap(null);
				mPhotoView.setImageBitmap(btm1);
			}

		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			// Failures are only logged; the photo keeps what it already shows.
			Log.d("failed", "on Failed" + failReason);
			
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			
		}
		
	};
}
