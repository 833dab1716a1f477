/*
 * Stand-in for the Umeng share SDK (not served by any registry): share() hands the title, text and
 * link to the system share chooser instead of Umeng's share panel.
 */
package com.galriza.doctor.utils;

import android.content.Context;
import android.content.Intent;

public class UmengSocialShareUtil {
    private final Context context;
    private final String title;
    private final String content;
    private final String url;

    public UmengSocialShareUtil(Context context, String title, String content, String url) {
        this.context = context;
        this.title = title;
        this.content = content;
        this.url = url;
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, content + " " + url);
        context.startActivity(Intent.createChooser(intent, title));
    }
}
