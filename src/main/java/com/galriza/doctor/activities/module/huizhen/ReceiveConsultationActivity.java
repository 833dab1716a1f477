/*
 * Fetches consultation rooms with HttpRequestAPI.consultationRoomList and shows each one as a name
 * and time row. The rows live in mData, which the SimpleAdapter displays. DataListHandler receives
 * that list together with the adapter and the "name" and "time" keys. Subclasses change the screen
 * by overriding layout() and status(), which onCreate calls.
 */
package com.galriza.doctor.activities.module.huizhen;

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
 * 会诊室列表（consultationRoomList）：receive 为待接的会诊，门诊列表为全部
 */
public class ReceiveConsultationActivity extends BaseActivity {
    /** 待接的会诊室 */
    static final String STATUS_WAITING = "1";
    private final List<Map<String, String>> mData = new ArrayList<>();
    private SimpleAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // layout() runs before any findViewById call, so a subclass layout must contain btn_back
        // and listview.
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
        // Sent once per onCreate, with empty strings for the two middle arguments and the filter
        // taken from status().
        HttpRequestAPI.consultationRoomList(getAuth(), "", "", status(),
                new DataListHandler(this, mData, mAdapter, "name", "time"));
    }

    protected int layout() {
        return R.layout.acttivity_receiive_consultation;
    }

    /**
     * Hook for subclasses; here it returns the waiting status.
     */
    protected String status() {
        return STATUS_WAITING;
    }
}
