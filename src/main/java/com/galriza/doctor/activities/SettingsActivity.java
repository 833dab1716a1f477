/*
 * Settings screen whose back button and exit button share one click handler. Both buttons close
 * the screen; only the exit button first calls exitLogin on the application's doctor object,
 * passing this activity.
 */
package com.galriza.doctor.activities;

import android.os.Bundle;
import android.view.View;

import com.galriza.doctor.BaseActivity;
import com.galriza.doctor.DoctorApplication;
import com.galriza.doctor.R;

/**
 * 设置：退出登录
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.exit_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.exit_btn) {
            DoctorApplication.doctor.exitLogin(this);
        }
        finish();
    }
}
