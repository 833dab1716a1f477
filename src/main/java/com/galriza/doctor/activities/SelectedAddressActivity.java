/*
 * Lists provinces, cities or districts read from a content provider and returns the tapped entry
 * to the caller. In onCreate, the "tag" extra picks the table, the id and name columns, and the
 * result code. City and district queries filter on the "father" extra, while the province query
 * reads every row. Each row becomes a map with "id" and "name" keys in mRows. The list shows the
 * names, and onItemClick reads the tapped map by position to build the result intent.
 */
package com.galriza.doctor.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.galriza.doctor.BaseActivity;
import com.galriza.doctor.R;
import com.galriza.doctor.data.db.DBUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择省（tag 100）、市（101）、县/区（102，father 为上级id），
 * 以 resultCode 200/300/400 返回 id 和 name
 */
public class SelectedAddressActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Rows copied out of the cursor; this one list backs the adapter and is read again by the
     * click handler.
     */
    private final List<Map<String, String>> mRows = new ArrayList<>();
    /**
     * Set once in onCreate from the tag; after the cursor is read, only mResultCode is used again.
     */
    private String mIdColumn;
    private String mNameColumn;
    private int mResultCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_address_layout);
        // A missing extra defaults to 100, and any value other than 101 or 102 falls through to
        // the province list.
        int tag = getIntent().getIntExtra("tag", 100);
        String father = getIntent().getStringExtra("father");
        Uri uri;
        String selection = null;
        if (tag == 101) {
            uri = DBUtil.CONTENT_URI_CITY;
            mIdColumn = DBUtil.CITY_ID;
            mNameColumn = DBUtil.CITY;
            // One placeholder, filled from the father extra, limits the rows to children of that
            // parent id.
            selection = DBUtil.FATHER + "=?";
            mResultCode = 300;
        } else if (tag == 102) {
            uri = DBUtil.CONTENT_URI_AREA;
            mIdColumn = DBUtil.DISTRICT_AREAID;
            mNameColumn = DBUtil.DISTRICT_AREA;
            selection = DBUtil.DISTRICT_FATHER + "=?";
            mResultCode = 400;
        } else {
            uri = DBUtil.CONTENT_URI_PROVINCE;
            mIdColumn = DBUtil.PROVINCE_PROVINCE_ID;
            mNameColumn = DBUtil.PROVINCE_NAME;
            mResultCode = 200;
        }
        // Selection arguments are passed only when a filter was set, so the province query runs
        // with neither a selection nor arguments.
        Cursor cursor = getContentResolver().query(uri, null, selection,
                selection == null ? null : new String[]{father}, null);
        // A null cursor leaves mRows empty and the list blank. getColumnIndexOrThrow throws if the
        // table lacks the chosen column.
        while (cursor != null && cursor.moveToNext()) {
            Map<String, String> row = new HashMap<>();
            row.put("id", cursor.getString(cursor.getColumnIndexOrThrow(mIdColumn)));
            row.put("name", cursor.getString(cursor.getColumnIndexOrThrow(mNameColumn)));
            mRows.add(row);
        }
        // The cursor can be closed here because the adapter works from the copied mRows, not from
        // the cursor.
        if (cursor != null) cursor.close();
        ListView list = (ListView) findViewById(R.id.listview);
        list.setAdapter(new SimpleAdapter(this, mRows, R.layout.listitem_address_layout,
                new String[]{"name"}, new int[]{R.id.tv_name}));
        list.setOnItemClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        // The position matches the mRows index because the SimpleAdapter is backed by this same
        // list in the same order.
        data.putExtra("id", mRows.get(position).get("id"));
        data.putExtra("name", mRows.get(position).get("name"));
        // The result code tells the caller which level was picked. For example, tag 102 sets 400,
        // tag 101 sets 300 and anything else sets 200.
        setResult(mResultCode, data);
        finish();
    }
}
