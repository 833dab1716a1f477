package com.galriza.doctor.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.galriza.doctor.BaseActivity;
import com.galriza.doctor.R;
import com.galriza.doctor.data.db.DBUtil;

/**
 * 选择省（tag 100）、市（101）、县/区（102，father 为上级id），
 * 以 resultCode 200/300/400 返回 id 和 name
 */
public class SelectedAddressActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private Cursor mCursor;
    private String mIdColumn;
    private String mNameColumn;
    private int mResultCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_address_layout);
        int tag = getIntent().getIntExtra("tag", 100);
        String father = getIntent().getStringExtra("father");
        Uri uri;
        String selection = null;
        if (tag == 101) {
            uri = DBUtil.CONTENT_URI_CITY;
            mIdColumn = DBUtil.CITY_ID;
            mNameColumn = DBUtil.CITY;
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
        mCursor = getContentResolver().query(uri, null, selection,
                selection == null ? null : new String[]{father}, null);
        ListView list = (ListView) findViewById(R.id.listview);
        list.setAdapter(new SimpleCursorAdapter(this, R.layout.listitem_address_layout, mCursor,
                new String[]{mNameColumn}, new int[]{R.id.name}, 0));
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
        mCursor.moveToPosition(position);
        Intent data = new Intent();
        data.putExtra("id", mCursor.getString(mCursor.getColumnIndexOrThrow(mIdColumn)));
        data.putExtra("name", mCursor.getString(mCursor.getColumnIndexOrThrow(mNameColumn)));
        setResult(mResultCode, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCursor != null) mCursor.close();
    }
}
