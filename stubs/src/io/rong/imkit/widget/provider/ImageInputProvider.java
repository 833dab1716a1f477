/* Stand-in for the RongCloud IM kit: the "image" plugin picks an image and sends it. */
package io.rong.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import io.rong.imkit.RongContext;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

/**
 * The plugin icon is a fully transparent ColorDrawable here, and a picked image is sent at once,
 * with no upload and no send callbacks.
 */
public class ImageInputProvider extends InputProvider.ExtendProvider {
    static final int REQUEST_IMAGE = 31;

    public ImageInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return new ColorDrawable(0);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return "图片";
    }

    @Override
    public void onPluginClick(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            sendImage(data.getData());
        }
    }

    void sendImage(Uri uri) {
        RongIMClient.getInstance().sendMessage(Message.obtain(getCurrentConversation().getTargetId(),
                getCurrentConversation().getConversationType(), ImageMessage.obtain(uri, uri)), null, null, null);
    }
}
