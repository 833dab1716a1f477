/*
 * Ends registration by returning RESULT_OK with an "information" extra: "yes" when btn_complemen
 * was tapped and "no" for btn_enter_app.
 */
package com.galriza.doctor.activities.module.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galriza.doctor.BaseActivity;
import com.galriza.doctor.R;

/**
 * 注册成功，登录后完善资料（information 为 yes）或直接进入应用
 */
public class RegisterSuccessActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_success);
        findViewById(R.id.btn_complemen).setOnClickListener(this);
        findViewById(R.id.btn_enter_app).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click other than btn_complemen yields "no".
        setResult(RESULT_OK, new Intent().putExtra("information", v.getId() == R.id.btn_complemen ? "yes" : "no"));
        finish();
    }
}
