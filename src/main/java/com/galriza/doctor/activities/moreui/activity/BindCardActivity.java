/*
 * Binds a bank card. On create it fills the bank spinner from getBankList. On finish it checks
 * that a bank is selected, that the number and address are filled in and that the number matches
 * its confirmation, then calls bindBankCard with the auth. On an "ok" reply it writes the number,
 * bank and address into the UserInfo held by DoctorApplication.doctor, so other screens see the
 * card without reloading, and closes. The spinner starts empty, so until the list arrives the
 * finish button can only show the incomplete-form toast.
 */
package com.galriza.doctor.activities.moreui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.galriza.doctor.BaseActivity;
import com.galriza.doctor.DoctorApplication;
import com.galriza.doctor.R;
import com.galriza.doctor.data.model.UserInfo;
import com.galriza.doctor.network.HttpRequestAPI;
import com.galriza.module.utils.ToastUtil;
import com.gartenix.lib.http.JsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定银行卡：开户行（getBankList）、卡号两次输入一致、开户地址
 */
public class BindCardActivity extends BaseActivity implements View.OnClickListener {
    private Spinner mBank;
    private EditText mNumber;
    private EditText mConfirm;
    private EditText mAddress;
    private ArrayAdapter<String> mBanks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_bank_card_layout);
        mBank = (Spinner) findViewById(R.id.bank_spinner);
        mNumber = (EditText) findViewById(R.id.card_number);
        mConfirm = (EditText) findViewById(R.id.card_comfire_number);
        mAddress = (EditText) findViewById(R.id.card_address);
        mBanks = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        mBank.setAdapter(mBanks);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_finish).setOnClickListener(this);
        // The reply arrives asynchronously; ArrayAdapter.add notifies the spinner by default, and
        // a malformed entry stops the loop but keeps the banks already added.
        HttpRequestAPI.getBankList(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONArray arr = response.getJSONArray("data");
                    for (int i = 0; i < arr.length(); i++) {
                        mBanks.add(arr.getJSONObject(i).getString("name"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only back and finish have this listener, so any other click is treated as finish.
        if (v.getId() == R.id.btn_back) {
            finish();
            return;
        }
        final String number = mNumber.getText().toString().trim();
        final String address = mAddress.getText().toString().trim();
        // Completeness is checked before the match. For example, number "6222" with an empty
        // confirmation gives the mismatch toast, while an empty number gives the incomplete toast.
        if (mBank.getSelectedItem() == null || TextUtils.isEmpty(number) || TextUtils.isEmpty(address)) {
            ToastUtil.showToast(this, "请填写完整的银行卡信息");
        } else if (!number.equals(mConfirm.getText().toString().trim())) {
            ToastUtil.showToast(this, "两次输入的卡号不一致");
        } else {
            // number and address are final so the reply callback can read the values that were
            // sent.
            HttpRequestAPI.bindBankCard(getAuth(), address, (String) mBank.getSelectedItem(), number,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                if ("ok".equals(response.getString("status"))) {
                                    // The cached profile changes only after the server confirms,
                                    // so a failed bind leaves it untouched.
                                    UserInfo user = DoctorApplication.doctor.getUserInfo();
                                    user.bank_card_no = number;
                                    user.bank_card_host = (String) mBank.getSelectedItem();
                                    user.bank_card_address = address;
                                    ToastUtil.showToast(BindCardActivity.this, "绑定成功");
                                    finish();
                                } else {
                                    // On a failure status the server's message is shown and the
                                    // screen stays open for correction.
                                    ToastUtil.showToast(BindCardActivity.this, response.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }
}
