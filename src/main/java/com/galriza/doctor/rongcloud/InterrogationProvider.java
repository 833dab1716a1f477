/*
 * Adds an extension button to the private-chat input bar that opens SymptomActivity for a result.
 * When that activity returns OK with a "content" extra, the provider sends an InterrogationMessage
 * into the current conversation. Sending runs on a dedicated HandlerThread started in the
 * constructor, so onActivityResult only posts a MyRunnable to mUploadHandler. The message body is
 * a JSON object holding a fixed "extra" title plus the "interrogationID" and "content" values
 * taken from the returned Bundle.
 */
package com.galriza.doctor.rongcloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;

import com.galriza.doctor.R;
import com.galriza.doctor.activities.module.wenzhen.SymptomActivity;
import com.gartenix.lib.http.JsonHttpResponseHandler;

import io.rong.imkit.InterrogationMessage;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;

import org.json.JSONException;
import org.json.JSONObject;

public class InterrogationProvider extends InputProvider.ExtendProvider {

	/**
	 * Request code passed with the SymptomActivity launch in onPluginClick.
	 */
	private int REQUEST_CONTACT = 21;
	
	private JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			try {
				if(response.getString("status").equals("ok")){
					
				}
				else {
					
				}
			} catch (JSONException e) {
  				e.printStackTrace();
			}
			
			
		}
	};
	HandlerThread mWorkThread = new HandlerThread("Galriza");
	Handler     mUploadHandler ;
	public InterrogationProvider(RongContext context) {
		super(context);
		// The thread must be started before getLooper is called; an unstarted HandlerThread has no
		// looper to bind mUploadHandler to.
		mWorkThread.start();
		mUploadHandler = new Handler(mWorkThread.getLooper());
		
	}

	@Override
	public Drawable obtainPluginDrawable(Context context) {
		
		return context.getResources().getDrawable(R.drawable.icon_wenzhen);
	}

	@Override
	public CharSequence obtainPluginTitle(Context context) {
		return "问诊单";
	}

	@Override
	public void onPluginClick(View view) {
		Intent intent = new Intent(getContext(),SymptomActivity.class);
		startActivityForResult(intent,REQUEST_CONTACT);

	}
	
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored entirely, including the superclass call. An OK
		// result without a "content" extra still reaches super but sends nothing.
		if(resultCode == Activity.RESULT_OK){
			if(data.getExtras() != null && data.getExtras().containsKey("content")){
				mUploadHandler.post(new MyRunnable(data.getExtras()));
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public  String getAuth() {
		RongContext _instance = RongContext.getInstance();
		SharedPreferences spf = _instance.getSharedPreferences("user", Context.MODE_PRIVATE);
		return spf.getString("auth", "");
	}

    class MyRunnable implements Runnable{
    	
    	Bundle mData ;
    	public MyRunnable(Bundle data){
    		mData = data;
    	}

		@Override
		public void run() {
			// If RongIM has no client at the moment the worker runs, nothing is sent and the
			// Bundle is dropped.
			if(RongIM.getInstance().getRongIMClient() != null){
				JSONObject  obj = new JSONObject();
				try {
					obj.put("extra", "问诊单");
					obj.put("interrogationID", mData.getString("interrogationID"));
					obj.put("content", mData.getString("content"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The JSON text is turned into bytes with the platform default charset. It uses
				// the same "content" key that RongIMUtils.getContent reads back from raw message
				// bytes.
				InterrogationMessage interrogationMessage  = new InterrogationMessage(obj.toString().getBytes());
				// Conversation type and target id are read when the worker thread runs, not when
				// the button was pressed. The callbacks only log the outcome; no retry is made.
				RongIM.getInstance().getRongIMClient().sendMessage(getCurrentConversation().getConversationType(), getCurrentConversation().getTargetId(),
						interrogationMessage,"你收到了一条问诊单","你收到了一条问诊单",new RongIMClient.SendMessageCallback(){

							@Override
							public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
								Log.d("InterrogationMessage","问诊单发送失败");
							}

							@Override
							public void onSuccess(Integer messageId) {
								Log.d("InterrogationMessage","问诊单发送成功");
							}
							
						},null);
			}
					
		}
    	
    }


}
