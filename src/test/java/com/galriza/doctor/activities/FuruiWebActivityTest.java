/*
 * Tests of FuruiWebActivity, run under AppTestRunner against the in-process backend. Each test
 * first logs in through page(), builds the web screen from "loadURL" and "title" extras, then
 * calls the ZybJsInterface registered as "me" directly, as the page's JavaScript would. Results
 * are read from the shadow WebView's last loaded URL, from the intents the page starts and from
 * the backend's store. Bridge calls that finish on the main thread are followed by idling the main
 * looper or by waitFor.
 */
package com.galriza.doctor.activities;

import static com.galriza.doctor.AppTestSupport.backend;
import static com.galriza.doctor.AppTestSupport.logged;
import static com.galriza.doctor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.galriza.doctor.AppTestRunner;
import com.galriza.doctor.AppTestSupport;
import com.galriza.doctor.R;
import com.galriza.doctor.Screens;
import com.galriza.doctor.activities.moreui.activity.AskListActivity;
import com.galriza.doctor.activities.moreui.activity.RenewActivity;
import com.galriza.doctor.web.ZybJsInterface;
import com.galriza.doctor.web.ZybWebView;
import com.galriza.doctor.web.ZybWebviewClient;
import com.galriza.module.recoed.RecordVoiceActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/** Web pages with the JS bridge, called as the page would; the asks a page opens. */
@RunWith(AppTestRunner.class)
public class FuruiWebActivityTest {

    /**
     * Logs in first so the "doctor_user" preferences hold the auth token that the loaded URL must
     * carry; the phone and password are an account the backend answers for.
     */
    private static Activity page(String url, String title) {
        Screens.login("13800000001", "123456");
        return Robolectric.buildActivity(FuruiWebActivity.class,
                new Intent().putExtra("loadURL", url).putExtra("title", title)).setup().get();
    }

    private static WebView webView(Activity page) {
        return (WebView) page.findViewById(R.id.notices_webview);
    }

    /**
     * The bridge is looked up on the shadow WebView under "me", the name the activity registered
     * it with, and cast so its methods can be called as the page would.
     */
    private static ZybJsInterface bridge(Activity page) {
        return (ZybJsInterface) shadowOf(webView(page)).getJavascriptInterface("me");
    }

    /** Waits until the page was handed a javascript: call that starts with the prefix. */
    private static String awaitScript(Activity page, String prefix) {
        // Replies from the bridge reach the page as javascript: URLs loaded into the WebView, so
        // polling the last loaded URL (with waitFor idling the looper) is how a reply is seen; the
        // full script is returned so callers can cut out its arguments.
        waitFor(() -> shadowOf(webView(page)).getLastLoadedUrl().startsWith(prefix));
        return shadowOf(webView(page)).getLastLoadedUrl();
    }

    @Test
    public void pageLoadsWithTheLoginAndItsBridgeChatsSharesAndOpensScreens() {
        // The title extra must appear among the screen's texts.
        Activity page = page(backend().url() + "/html/message", "系统消息");
        assertTrue(Screens.describe(page).contains("[系统消息]"));
        String loaded = shadowOf(webView(page)).getLastLoadedUrl();
        String auth = page.getSharedPreferences("doctor_user", 0).getString("auth", "");
        // The page URL gets the saved auth token plus fixed device, name and app_version
        // parameters, in this order, appended after "?".
        assertEquals(backend().url() + "/html/message?auth=" + auth + "&device=android&name=doctor_info&app_version=1.0", loaded);

        ZybJsInterface bridge = bridge(page);
        // startChat posts its work, so the looper is idled before the started intent is read; the
        // chat target travels as the targetId query parameter of the intent's data.
        bridge.startChat("3001", "陈静");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3001", shadowOf(page).getNextStartedActivity().getData().getQueryParameter("targetId"));
        // The share payload is Base64 of a JSON object; the text sent is content, a space, then
        // the url with "?device=android&is_share=1" appended, inside the chooser's EXTRA_INTENT.
        String share = Base64.encodeToString("{\"title\":\"健康讲座\",\"content\":\"高血压防治\",\"url\":\"http://h/1\"}".getBytes(), Base64.DEFAULT);
        bridge.startUmengShare(share);
        Intent chooser = shadowOf(page).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("高血压防治 http://h/1?device=android&is_share=1", sent.getStringExtra(Intent.EXTRA_TEXT));
        // Opening a screen by class name gives an intent bound to the app's own package, which
        // Screens.next then builds.
        bridge.startActivity("com.galriza.doctor.activities.moreui.activity.RenewActivity", false, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.galriza.doctor", shadowOf(page).peekNextStartedActivity().getPackage());
        assertTrue(Screens.next(page) instanceof RenewActivity);

        ZybWebviewClient client = ((ZybWebView) webView(page)).getmWebViewClient();
        // A link off the backend's host is handled by the client (true) and handed to the browser
        // as ACTION_VIEW with the same URL.
        assertTrue(client.shouldOverrideUrlLoading(webView(page), "http://www.example.org/news"));
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.org/news", browser.getDataString());
        // A backend URL instead loads in the same WebView.
        client.shouldOverrideUrlLoading(webView(page), backend().url() + "/html/healthInfo");
        assertEquals(backend().url() + "/html/healthInfo", shadowOf(webView(page)).getLastLoadedUrl());

        // On the message page the right icon sends no clearSysMsg request, so the log count stays
        // zero.
        page.findViewById(R.id.iv_right).performClick();
        assertEquals(0, logged("/api/clearSysMsg"));
        Activity notice = Robolectric.buildActivity(FuruiWebActivity.class,
                new Intent().putExtra("loadURL", backend().url() + "/notification/view/id/901")).setup().get();
        // Resetting first makes the latest dialog the one the notification page's right icon
        // opens: a loading dialog shown until the seeded first message is marked read ("1") on the
        // server.
        ShadowDialog.reset();
        notice.findViewById(R.id.iv_right).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> backend().store.seed.getAsJsonArray("messages").get(0).getAsJsonObject().get("is_read").getAsString().equals("1"));
        waitFor(() -> !loading.isShowing());
    }

    @Test
    public void bridgeUploadsAPhotoAndAVoiceForThePage() throws Exception {
        Activity page = page(backend().url() + "/html/healthInfo", "管理知识");
        // A real 30x30 PNG is written so the upload has a file with a known length to compare.
        File photo = new File(page.getCacheDir(), "xray.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The Gallery provider under the MediaStore authority makes the chooser list exactly this
        // one photo.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new AppTestSupport.Gallery(photo.getPath()));
        bridge(page).selectImage();
        shadowOf(Looper.getMainLooper()).idle();
        // selectImage shows a popup window; its Photo entry opens the chooser screen.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_Photo).performClick();
        Activity chooser = Screens.next(page);
        GridView photos = (GridView) chooser.findViewById(R.id.gridview);
        photos.performItemClick(photos.getChildAt(0), 0, 1);
        // The chooser's result goes back to the page, which uploads the photo and answers with
        // getImagePath.
        Screens.returnResult(chooser, page);
        String image = awaitScript(page, "javascript:getImagePath(");
        // The script reads javascript:getImagePath('...'), so the prefix and the two closing
        // characters are cut off; after its first six characters the path is the store's key, and
        // the stored bytes must match the photo's length.
        String kept = image.substring("javascript:getImagePath('".length(), image.length() - 2);
        assertEquals(photo.length(), backend().store.files.get(kept.substring(6)).length);

        bridge(page).showAudioDialog();
        shadowOf(Looper.getMainLooper()).idle();
        Activity recorder = Screens.next(page);
        assertTrue(recorder instanceof RecordVoiceActivity);
        recorder.findViewById(R.id.btn_start).performClick();
        // Two seconds of main-looper time pass between start and finish, and the addAudio reply
        // below must end with '2' as its second argument.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        recorder.findViewById(R.id.btn_finish).performClick();
        // Three bytes are written to the path the recorder returned so the voice upload has
        // content.
        Files.write(new File(shadowOf(recorder).getResultIntent().getStringExtra("path")).toPath(), new byte[] {1, 2, 3});
        Screens.returnResult(recorder, page);
        assertTrue(awaitScript(page, "javascript:addAudio(").endsWith("','2')"));

        // A recorder that is started, left with back and torn down must leave the
        // MediaRecorderUtils singleton's "recorder" field null, read here by reflection.
        org.robolectric.android.controller.ActivityController<RecordVoiceActivity> left = Robolectric.buildActivity(RecordVoiceActivity.class).setup();
        left.get().findViewById(R.id.btn_start).performClick();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        assertNull(org.robolectric.util.ReflectionHelpers.getField(com.gartenix.lib.media.MediaRecorderUtils.getInstance(), "recorder"));
    }

    @Test
    public void aPageOpensThePatientsAsksAndAnAskOpensItsRecord() {
        Activity page = page(backend().url() + "/member/detail?user_id=3001", "我的会员");
        // The bridge opens AskListActivity for patient 3001; awaitText waits until the list shows
        // the seeded ask with its date.
        bridge(page).jumpAskListActivity("3001");
        shadowOf(Looper.getMainLooper()).idle();
        Activity asks = Screens.next(page);
        assertTrue(asks instanceof AskListActivity);
        Screens.awaitText(asks, "[就医指南：多休息，少熬夜] [2026-12-01 09:30]");
        System.out.println("screen " + Screens.describe(asks));
        ListView list = ((PullToRefreshListView) asks.findViewById(R.id.list)).getRefreshableView();
        // Clicking the row at position 1 of the refreshable inner list must open a page whose
        // loadURL ends with the record path of ask 51.
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertTrue(shadowOf(asks).getNextStartedActivity().getStringExtra("loadURL")
                .endsWith("/index.php/interrogation_member/views/id/51"));
    }
}
