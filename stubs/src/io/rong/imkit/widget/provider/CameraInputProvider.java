/* Stand-in for the RongCloud IM kit: the "camera" plugin takes a photo and sends it. */
package io.rong.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import io.rong.imkit.RongContext;

import java.io.File;

public class CameraInputProvider extends ImageInputProvider {
    private static final int REQUEST_CAMERA = 32;
    private Uri photo;

    public CameraInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return "拍照";
    }

    @Override
    public void onPluginClick(View view) {
        photo = Uri.fromFile(new File(getContext().getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg"));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, photo);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && photo != null) {
            sendImage(photo);
        }
    }
}
