/*
 * Edits the doctor's introduction text, prefilled from the cached profile and sent on finish
 * through HttpRequestAPI.updateUserInfo along with every other cached profile field. The cached
 * introduce value changes only in the response handler after the server reports success, after
 * which the screen closes.
 */
package com.galriza.doctor.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.galriza.doctor.BaseActivity;
import com.galriza.doctor.DoctorApplication;
import com.galriza.doctor.R;
import com.galriza.doctor.network.HttpRequestAPI;
import com.galriza.module.utils.ToastUtil;
import com.gartenix.lib.http.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class EditDetailActivity extends BaseActivity implements
        OnClickListener {

    private EditText mContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_detail_layout);
        initViews();
        initEvents();
        // Must come after initViews, which assigns the field being filled.
        mContentView.setText(DoctorApplication.doctor.getUserInfo().introduce);
    }

    private void initEvents() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_finish).setOnClickListener(this);
    }

    private void initViews() {
        mContentView = (EditText)findViewById(R.id.ed_content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_finish:
                String content = mContentView.getText().toString()
                        .trim();
                // Blank or whitespace-only input trims to empty, so it shows a prompt and sends no
                // request.
                if (content == null || content.equals("")) {
                    ToastUtil.showToast(this, "请输入您的简介信息!");
                    break;
                }
                SharedPreferences sp = this.getSharedPreferences(
                        "doctor_user", 0);
                String auth = sp.getString("auth", "");
                // Only the introduction argument is new; title, region, address, coordinates and
                // speciality are resent from the cache as they are, so the request carries
                // whatever those cached fields currently hold.
                HttpRequestAPI.updateUserInfo(null, String.valueOf(DoctorApplication.doctor
                        .getUserInfo().unit), DoctorApplication.doctor
                        .getUserInfo().title, DoctorApplication.doctor
                        .getUserInfo().province, DoctorApplication.doctor
                        .getUserInfo().city, DoctorApplication.doctor
                        .getUserInfo().district, DoctorApplication.doctor
                        .getUserInfo().address, content, auth,DoctorApplication.doctor.getUserInfo().latitude,DoctorApplication.doctor.getUserInfo().longitude,DoctorApplication.doctor.getUserInfo().speciality,
                        responseHandler);
               
                break;
        }
    }

    JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {

        // A "line" value of 1 counts as success; the cache takes the field's current trimmed text
        // and the screen closes.
        public void onSuccess(JSONObject response) {
            try {
                int line = response.getInt("line");
                if (line == 1) {
                    Toast.makeText(EditDetailActivity.this, "修改成功!",
                            Toast.LENGTH_SHORT).show();
                    DoctorApplication.doctor.getUserInfo().introduce = mContentView
                            .getText().toString().trim();
                    EditDetailActivity.this.finish();
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached both for a "line" other than 1 and for a response whose "line" cannot be
            // read as an int, so either case shows the failure toast.
            Toast.makeText(EditDetailActivity.this, "修改失败！", Toast.LENGTH_SHORT)
                    .show();
        }
    };
}
