package com.galriza.doctor.activities.moreui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.galriza.doctor.BaseActivity;
import com.galriza.doctor.R;
import com.galriza.doctor.network.HttpRequestAPI;
import com.galriza.module.utils.ToastUtil;
import com.gartenix.lib.http.JsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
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
        mAdapter = new SimpleAdapter(this, mData, R.layout.listitem_acount_layout,
                new String[]{"date", "count"}, new int[]{R.id.acount_date, R.id.acount_count});
        ((ListView) findViewById(R.id.listview)).setAdapter(mAdapter);
        HttpRequestAPI.getDoctorAcount(getAuth(), "", mHandler);
    }

    private final JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                if (!"ok".equals(response.getString("status"))) {
                    ToastUtil.showToast(AcountActivity.this, response.getString("message"));
                    return;
                }
                JSONArray arr = response.getJSONArray("data");
                for (int i = 0; i < arr.length(); i++) {
                    Map<String, String> item = new HashMap<>();
                    item.put("date", arr.getJSONObject(i).getString("date"));
                    item.put("count", arr.getJSONObject(i).getString("amount"));
                    mData.add(item);
                }
                mAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            ToastUtil.showToast(AcountActivity.this, "网络错误,请检查网络设置");
        }
    };
}
