/*
 * Serves a 64 by 48 PNG from the test backend's file store and opens ImageShowActivity on its URL.
 * The test waits until the photo view holds a bitmap of that size, then taps the view and expects
 * the screen to finish.
 */
package com.galriza.doctor.activities.moreui;

import static com.galriza.doctor.AppTestSupport.backend;
import static com.galriza.doctor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.galriza.doctor.AppTestRunner;
import com.galriza.doctor.R;
import com.galriza.doctor.activities.moreui.activity.ImageShowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;

/** A full-screen image from the server. */
@RunWith(AppTestRunner.class)
public class ImageShowActivityTest {

    @Test
    public void theImageIsShownAndATapCloses() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect; only the 64 by 48 size
        // matters to the checks below.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        backend().store.files.put("report.png", png.toByteArray());
        Activity show = Robolectric.buildActivity(ImageShowActivity.class,
                new Intent().putExtra("remote_url", backend().url() + "/files/report.png")).setup().get();
        ImageView photo = (ImageView) show.findViewById(R.id.photoview);
        // Checking both the width and the height ties the drawable to the served image rather than
        // to a placeholder.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 64);
        assertEquals(48, ((BitmapDrawable) photo.getDrawable()).getBitmap().getHeight());
        ((uk.co.senab.photoview.PhotoView) photo).getOnViewTapListener().onViewTap(photo, 10, 10);
        assertTrue(show.isFinishing());
    }
}
