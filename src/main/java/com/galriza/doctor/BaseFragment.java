/*
 * Base fragment that adds itself to DoctorApplication.mFragList when created and leaves it when
 * destroyed, and logs page start and end to MobclickAgent. It can hold a SlideMenu given at
 * construction. Its launch helpers build intents from the host activity, so they need the fragment
 * to be attached.
 */
package com.galriza.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.galriza.doctor.widget.slidemenu.SlideMenu;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment{
	
	/**
	 * Null when the no-arg constructor is used.
	 */
	public SlideMenu slideMenu;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!contains()) {
			DoctorApplication.mFragList.add(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName());
	}

	/**
	 * The framework uses the no-arg constructor when it recreates the fragment, so slideMenu then
	 * stays null.
	 */
	public BaseFragment() {
	}
	
	public BaseFragment(SlideMenu slideMenu) {
		this.slideMenu = slideMenu;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	protected void startIntent(Class<?> cls)
	{
		Intent intent = new Intent(getActivity(), cls);
		// Starts the activity through the host; getActivity() returns null once the fragment is
		// detached.
		getActivity().startActivity(intent);
	}
	
	protected void startIntent(Class<?> cls, String loadURL, String titleName) {
		Intent intent = new Intent(getActivity(), cls);
		intent.putExtra("loadURL", loadURL);
		intent.putExtra("title", titleName);
		
		startActivity(intent);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (contains()) {
			DoctorApplication.mFragList.remove(this);
		}
	}
	
	/**
	 * Matches by class rather than by instance, so a second fragment of the same class is not
	 * added on create. onDestroy removes this instance only if some fragment of its class is
	 * listed.
	 */
	private boolean contains() {
		for (int i = 0 ; i < DoctorApplication.mFragList.size(); i ++) {
			if (DoctorApplication.mFragList.get(i).getClass().equals(getClass())) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
	}
}
