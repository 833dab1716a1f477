/*
 * Bottom popup offering camera, gallery or cancel, shown as soon as it is constructed. The camera
 * option creates a jpg path in the external cache named by a millisecond timestamp, stores it with
 * setImgPath, and asks the camera app to write there under TAKE_PICTURE. The gallery option starts
 * PhotoChooseActivity under CHOOSE_PICTURE. Both results arrive at the host activity's
 * onActivityResult, and every tap dismisses the window.
 */
package com.galriza.doctor.activities.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galriza.doctor.DoctorApplication;
import com.galriza.doctor.R;

import java.io.File;

/**
 * 选择图片的弹窗：拍照（结果回到页面的 onActivityResult）、相册（PhotoChooseActivity 返回 resultCode 200 和 path）
 */
public class PhotoChooseWindow extends PopupWindow implements View.OnClickListener {
    /**
     * Request codes the host activity checks in onActivityResult.
     */
    public static final int TAKE_PICTURE = 1;
    public static final int CHOOSE_PICTURE = 2;
    private final Activity mActivity;

    public PhotoChooseWindow(Context context, View parent) {
        super(LayoutInflater.from(context).inflate(R.layout.item_popupwindows, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The context must be an Activity because both choices start activities for a result from
        // it; any other Context fails this cast.
        mActivity = (Activity) context;
        View view = getContentView();
        view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(this);
        view.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(this);
        view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(this);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item_popupwindows_camera) {
            // A millisecond timestamp name gives each capture its own file.
            File file = new File(mActivity.getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
            // The path is saved before launching because, with EXTRA_OUTPUT set, the camera's
            // result intent does not carry the image.
            DoctorApplication.doctor.setImgPath(file.getAbsolutePath());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            mActivity.startActivityForResult(intent, TAKE_PICTURE);
        } else if (id == R.id.item_popupwindows_Photo) {
            mActivity.startActivityForResult(new Intent(mActivity, PhotoChooseActivity.class), CHOOSE_PICTURE);
        }
        // Runs for all three buttons, so cancel only closes the popup.
        dismiss();
    }
}
