/*
 * Shows the doctor's account records as date and amount rows. onCreate builds the adapter over
 * mData, then requests getDoctorAcount with getAuth() and an empty second argument.
 * DataListHandler receives the same list and adapter plus the "date" and "amount" keys that the
 * row layout binds.
 */
package com.galriza.doctor.activities.moreui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.galriza.doctor.BaseActivity;
import com.galriza.doctor.R;
import com.galriza.doctor.network.DataListHandler;
import com.galriza.doctor.network.HttpRequestAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的账户：收入记录（日期、金额）
 */
public class AcountActivity extends BaseActivity {
    private final List<Map<String, String>> mData = new ArrayList<>();
    private SimpleAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acount_list_layout);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Keys and view ids pair up by order: "date" fills acount_date and "amount" fills
        // acount_count.
        mAdapter = new SimpleAdapter(this, mData, R.layout.listitem_acount_layout,
                new String[]{"date", "amount"}, new int[]{R.id.acount_date, R.id.acount_count});
        ((ListView) findViewById(R.id.listview)).setAdapter(mAdapter);
        HttpRequestAPI.getDoctorAcount(getAuth(), "", new DataListHandler(this, mData, mAdapter, "date", "amount"));
    }
}
