/*
 * Base FragmentActivity with the same tracking as the plain base activity, with two differences.
 * It joins DoctorApplication.list on each resume rather than on create, and it names analytics
 * pages by simple class name. It leaves the list on destroy and offers the same auth and launch
 * helpers.
 */
package com.galriza.doctor;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;

public class BaseFragmentActivity extends FragmentActivity
{
	
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
		
		// Joining on resume means the activity is listed only once it first reaches the
		// foreground; the identity check stops later resumes from adding it again.
		if (!contains()) {
			DoctorApplication.list.add(this);
		}
	}
	
	public String getAuth() {
		return getSharedPreferences("doctor_user", MODE_PRIVATE).getString("auth", "");
	}
	
	/**
	 * 启动页面
	 * 
	 * @param cls
	 */
	protected void startIntent(Class<?> cls)
	{
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}
	
	protected void startIntent(Class<?> cls, String loadURL, String titleName) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("loadURL", loadURL);
		intent.putExtra("title", titleName);
		
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (contains()) {
			DoctorApplication.list.remove(this);
		}
	}
	
	/**
	 * Reference comparison, so only this instance is matched.
	 */
	private boolean contains() {
		for (int i = 0 ; i < DoctorApplication.list.size(); i ++) {
			if (DoctorApplication.list.get(i) == this) {
				return true;
			}
		}
		return false;
	}
}
