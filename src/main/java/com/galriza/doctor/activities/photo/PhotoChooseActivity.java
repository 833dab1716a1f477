/*
 * Shows device images, newest first, in a grid bound directly to a MediaStore cursor, and returns
 * the tapped image's file path. The cursor stays open while the adapter reads from it and is
 * closed in onDestroy. onItemClick moves that same cursor to the tapped position to read the DATA
 * column. The path is also stored in DoctorApplication.headPath before the result is set.
 */
package com.galriza.doctor.activities.photo;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleCursorAdapter;

import com.galriza.doctor.BaseActivity;
import com.galriza.doctor.DoctorApplication;
import com.galriza.doctor.R;

/**
 * 相册选图：选中后记在 DoctorApplication.headPath，并以 resultCode 200 返回 path
 */
public class PhotoChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    public static final int RESULT_CHOSEN = 200;
    private Cursor mCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        // _ID is in the projection because SimpleCursorAdapter needs an _id column. DATA holds
        // each image's file path.
        mCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        GridView grid = (GridView) findViewById(R.id.gridview);
        // The DATA path string is bound to R.id.image by SimpleCursorAdapter's default binding;
        // flag 0 means no auto-requery.
        grid.setAdapter(new SimpleCursorAdapter(this, R.layout.item_image_grid, mCursor,
                new String[]{MediaStore.Images.Media.DATA}, new int[]{R.id.image}, 0));
        grid.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid position equals the cursor row because the adapter walks the cursor in order.
        mCursor.moveToPosition(position);
        String path = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        DoctorApplication.headPath = path;
        setResult(RESULT_CHOSEN, new Intent().putExtra("path", path));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCursor != null) mCursor.close();
    }
}
