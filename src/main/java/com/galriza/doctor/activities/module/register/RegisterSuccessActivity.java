package com.galriza.doctor.activities.module.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galriza.doctor.BaseActivity;
import com.galriza.doctor.R;

/**
 * 注册成功，返回登录
 */
public class RegisterSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_success);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("information", "yes"));
                finish();
            }
        });
    }
}
