package com.galriza.doctor.activities.module.huizhen;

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
 * 会诊室列表（consultationRoomList）：receive 为待接的会诊，门诊列表为全部
 */
public class ReceiveConsultationActivity extends BaseActivity {
    /** 待接的会诊室 */
    static final String STATUS_WAITING = "0";
    private final List<Map<String, String>> mData = new ArrayList<>();
    private SimpleAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAdapter = new SimpleAdapter(this, mData, R.layout.listitem_receive_consultation,
                new String[]{"name", "time"}, new int[]{R.id.name, R.id.time});
        ((ListView) findViewById(R.id.listview)).setAdapter(mAdapter);
        HttpRequestAPI.consultationRoomList(getAuth(), "1", "100", status(), mHandler);
    }

    protected int layout() {
        return R.layout.acttivity_receiive_consultation;
    }

    protected String status() {
        return STATUS_WAITING;
    }

    private final JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                if (!"ok".equals(response.getString("status"))) {
                    ToastUtil.showToast(ReceiveConsultationActivity.this, response.getString("message"));
                    return;
                }
                JSONArray arr = response.getJSONArray("data");
                for (int i = 0; i < arr.length(); i++) {
                    Map<String, String> item = new HashMap<>();
                    item.put("name", arr.getJSONObject(i).getString("name"));
                    item.put("time", arr.getJSONObject(i).getString("time"));
                    mData.add(item);
                }
                mAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            ToastUtil.showToast(ReceiveConsultationActivity.this, "网络错误,请检查网络设置");
        }
    };
}
