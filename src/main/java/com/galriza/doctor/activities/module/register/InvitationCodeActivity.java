/*
 * Loads the current doctor's invitation codes and lists each code with a state label. load() sends
 * the request using the user id from DoctorApplication.doctor, and mHandler rebuilds mData from
 * the reply's "data" array and refreshes the adapter. Tapping a row sends setInvitationCodeStatus
 * for that code with getAuth(). A successful reply calls load() again, so the list is refetched
 * rather than edited in place.
 */
package com.galriza.doctor.activities.module.register;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.galriza.doctor.BaseActivity;
import com.galriza.doctor.DoctorApplication;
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
 * 邀请码：列出医生的邀请码，点击一个标记为已发出
 */
public class InvitationCodeActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private final List<Map<String, String>> mData = new ArrayList<>();
    private SimpleAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_code);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAdapter = new SimpleAdapter(this, mData, R.layout.list_invitate_code_item,
                new String[]{"code", "state"}, new int[]{R.id.code, R.id.state});
        ListView list = (ListView) findViewById(R.id.listview);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        load();
    }

    /**
     * Used both for the first load and for every reload after a tap; all replies go to the one
     * mHandler.
     */
    private void load() {
        HttpRequestAPI.getInvitationCode(String.valueOf(DoctorApplication.doctor.getUserInfo().user_id), mHandler);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The code is read from mData by the tapped position. Only a successful reply triggers a
        // reload.
        HttpRequestAPI.setInvitationCodeStatus(getAuth(), mData.get(position).get("code"), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                load();
            }
        });
    }

    /**
     * Shared by the first load and every reload, so each reply replaces the whole list.
     */
    private final JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(JSONObject response) {
            try {
                // A status other than "ok" shows the server's message and returns early, leaving
                // the current rows untouched.
                if (!"ok".equals(response.getString("status"))) {
                    ToastUtil.showToast(InvitationCodeActivity.this, response.getString("message"));
                    return;
                }
                // Cleared only after the status check passes, so the list is replaced rather than
                // appended to.
                mData.clear();
                JSONArray arr = response.getJSONArray("data");
                for (int i = 0; i < arr.length(); i++) {
                    Map<String, String> item = new HashMap<>();
                    item.put("code", arr.getJSONObject(i).getString("code"));
                    // A status of "1" is shown as 已发出; any other value is shown as 未使用.
                    item.put("state", "1".equals(arr.getJSONObject(i).getString("status")) ? "已发出" : "未使用");
                    mData.add(item);
                }
                mAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                // A missing field ends the loop. Rows added before it stay in mData, but
                // notifyDataSetChanged is not reached.
                e.printStackTrace();
            }
        }
    };
}
