/*
 * Exercises the consultation screens. The tests cover the list reached from the fourth tab,
 * reading a consultation and answering it with text and a recorded voice, the answered detail and
 * its voice playback, a failed list refresh, draft text surviving failed loads, and a new
 * consultation form committed with an image and a voice. record drives RecordVoiceActivity and
 * writes a small AMR-headed file at the path it returns. shown reports when an upload container
 * holds its one item. consultation finds a seeded record in the backend store by id, so tests can
 * check what the server saved. Tests that change API bases, the account or the seed put them back,
 * some inside finally blocks.
 */
package com.galriza.doctor.activities.module.huizhen;

import static com.galriza.doctor.AppTestSupport.backend;
import static com.galriza.doctor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.galriza.doctor.AppTestRunner;
import com.galriza.doctor.AppTestSupport;
import com.galriza.doctor.R;
import com.galriza.doctor.Screens;
import com.galriza.doctor.activities.moreui.activity.ImageShowActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galriza.doctor.network.HttpManager;
import com.galriza.module.recoed.RecordVoiceActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** Consultations, read and answered, and a consultation form committed. */
@RunWith(AppTestRunner.class)
public class ConsultationTest {

    /** Records a voice through RecordVoiceActivity; the test plays the microphone by writing its file. */
    private static void record(Activity screen, int button) throws Exception {
        screen.findViewById(button).performClick();
        Activity recorder = Screens.next(screen);
        assertTrue(recorder instanceof RecordVoiceActivity);
        recorder.findViewById(R.id.btn_start).performClick();
        // Advances four seconds of simulated main-looper time while recording. The saved record
        // later reports size "4" and the detail shows 4".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        recorder.findViewById(R.id.btn_finish).performClick();
        // The path comes from the recorder's result intent. The file is written only after finish
        // but before the result is returned, so the calling screen finds it when it uploads.
        String path = shadowOf(recorder).getResultIntent().getStringExtra("path");
        // Nine bytes, an AMR header and three data bytes; the uploaded copy in the store is later
        // checked to be 9 bytes long.
        Files.write(Paths.get(path), new byte[] {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
        Screens.returnResult(recorder, screen);
    }

    /** An upload's answer is in: the screen shows what was uploaded. */
    private static boolean shown(Activity screen, int container) {
        // Exactly one child means the uploaded item is shown; while the upload is pending the
        // count differs.
        return ((android.view.ViewGroup) screen.findViewById(container)).getChildCount() == 1;
    }

    private static JsonObject consultation(String id) {
        // Each seeded entry wraps a "consultation" object holding the id. The whole wrapper is
        // returned so callers also reach "patient" and "doctor", and edits to it change the
        // store's own seed.
        for (com.google.gson.JsonElement e : backend().store.seed.getAsJsonArray("consultations")) {
            JsonObject c = e.getAsJsonObject().getAsJsonObject("consultation");
            if (c.get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        // An unknown id fails the test, with the id as the message.
        throw new AssertionError(id);
    }

    @Test
    public void aReportIsReadAndAnsweredWithAVoice() throws Exception {
        Activity main = Screens.login("13800000001", "123456");
        Screens.tab(main, 3);
        main.findViewById(R.id.my_huizhen).performClick();
        Activity list = Screens.next(main);
        Screens.awaitText(list, "[刘洋  男     62岁] [血压控制不佳]");
        ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) list.findViewById(R.id.list)).getRefreshableView();
        // The row at position 1 is clicked; the same row and position are clicked again after the
        // answer.
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        Activity read = Screens.next(list);
        assertTrue(read instanceof ConsultationReadActivity);
        Screens.awaitText(read, "[高血压2级]");
        System.out.println("screen " + Screens.describe(read));
        assertTrue(Screens.describe(read).contains("[李教授]"));

        read.findViewById(R.id.iv_huizhendan).performClick();
        // Tapping the form image starts the image viewer with the image's remote URL as an extra.
        Intent image = shadowOf(read).getNextStartedActivity();
        assertEquals(ImageShowActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("http://img/bp.jpg", image.getStringExtra("remote_url"));

        read.findViewById(R.id.btn_finish).performClick();
        // Finishing with an empty explanation is refused locally before any voice is recorded.
        assertEquals("会诊解读为空，请填写", ShadowToast.getTextOfLatestToast());
        record(read, R.id.iv_record_explain);
        waitFor(() -> shown(read, R.id.ll_voice_container_explain));
        Screens.fill(read, R.id.tv_explain, "同意专家意见，下周复查血压");
        // The click is repeated inside the wait because the screen may not finish on the first
        // click while the voice upload is still pending.
        waitFor(() -> {
            read.findViewById(R.id.btn_finish).performClick();
            return read.isFinishing();
        });
        JsonObject answered = consultation("601");
        // An answered consultation has status "7" and keeps the typed explanation.
        assertEquals("7", answered.getAsJsonObject("consultation").get("status").getAsString());
        assertEquals("同意专家意见，下周复查血压", answered.getAsJsonObject("consultation").get("doctor_explain").getAsString());
        JsonArray voices = answered.getAsJsonObject("doctor").getAsJsonArray("task_audio");
        assertEquals(1, voices.size());
        assertEquals("4", voices.get(0).getAsJsonObject().get("size").getAsString());
        String voice = voices.get(0).getAsJsonObject().get("audio").getAsString();
        // The audio URL points under the backend's /files/ path with an .amr ending. Its last path
        // segment is the key the store keeps the nine written bytes under.
        assertTrue(voice.startsWith(backend().url() + "/files/") && voice.endsWith(".amr"));
        assertEquals(9, backend().store.files.get(voice.substring(voice.lastIndexOf('/') + 1)).length);

        Screens.returnResult(read, list);
        // After the answer, the same row opens the detail screen instead of the read screen.
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        Activity detail = Screens.next(list);
        assertTrue(detail instanceof ConsatationDetailActivity);
        Screens.awaitText(detail, "[同意专家意见，下周复查血压]");
        System.out.println("screen " + Screens.describe(detail));
        assertTrue(Screens.describe(detail).contains("[4\"]"));
        assertTrue(Screens.describe(detail).contains("[心内科]"));
        // Registers 4000 ms media info for the voice URL so the shadow player can prepare it. The
        // create listener captures the shadow of the player the screen builds on tap.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(detail, Uri.parse(voice)), new ShadowMediaPlayer.MediaInfo(4000, 0));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        ((android.view.ViewGroup) detail.findViewById(R.id.ll_voice_container_explain)).getChildAt(0)
                .findViewById(R.id.iv_blue).performClick();
        // Preparation is still pending after the click and completes only when the main looper
        // idles, which then starts playback.
        assertEquals(ShadowMediaPlayer.State.PREPARING, player[0].getState());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        // Destroying the detail screen must release the player, leaving it in END.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(detail);
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
    }

    @Test
    public void aFailedRefreshEndsAndKeepsTheList() {
        Activity main = Screens.login("13800000001", "123456");
        Screens.tab(main, 3);
        main.findViewById(R.id.my_huizhen).performClick();
        Activity list = Screens.next(main);
        Screens.awaitText(list, "[刘洋  男     62岁] [血压控制不佳]");
        PullToRefreshListView view = (PullToRefreshListView) list.findViewById(R.id.list);
        int rows = view.getRefreshableView().getAdapter().getCount();
        // Storing an invalid auth value makes the refresh request fail with the expired-login
        // toast.
        list.getSharedPreferences("doctor_user", 0).edit().putString("auth", "expired").commit();
        Screens.pull(view, true);
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the refresh indicator must stop and the rows already loaded must stay.
        assertFalse(view.isRefreshing());
        assertEquals(rows, view.getRefreshableView().getAdapter().getCount());
        assertTrue(Screens.describe(list).contains("[血压控制不佳]"));
    }

    @Test
    public void aReadDraftSurvivesADetailThatFailsOrLacksAField() {
        Screens.login("13800000001", "123456");
        // The read screen is opened directly by id, without the list.
        Intent open = new Intent().putExtra("id", "601");
        Activity read = Robolectric.buildActivity(ConsultationReadActivity.class, open).setup().get();
        Screens.awaitText(read, "[高血压2级]");
        Screens.fill(read, R.id.tv_explain, "下周复查血压");
        // Pressing back after typing leaves a draft that later read screens for the same id are
        // expected to show.
        read.onBackPressed();

        // Both API bases point at a failing path so the detail load itself fails. Its toast
        // differs from the one for a detail that lacks a field.
        HttpManager.eYishengHtmlApi = backend().url() + "/down";
        HttpManager.eYishengApi = HttpManager.eYishengHtmlApi;
        Activity failed = Robolectric.buildActivity(ConsultationReadActivity.class, open).setup().get();
        waitFor(() -> "获取数据出错啦".equals(ShadowToast.getTextOfLatestToast()));
        failed.onBackPressed();
        HttpManager.eYishengHtmlApi = backend().url();
        HttpManager.eYishengApi = backend().url();

        JsonObject patient = consultation("601").getAsJsonObject("patient");
        // Removing "reason" from the seeded patient makes the detail answer lack a field and gives
        // the shorter error toast. finally puts it back so later tests see the full seed.
        JsonElement reason = patient.remove("reason");
        Activity partial;
        try {
            partial = Robolectric.buildActivity(ConsultationReadActivity.class, open).setup().get();
            waitFor(() -> "获取数据出错".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            patient.add("reason", reason);
        }
        // Even after both failed loads, the third screen still shows the draft typed in the first.
        assertEquals("下周复查血压", ((TextView) partial.findViewById(R.id.tv_explain)).getText().toString());
    }

    @Test
    public void aFormIsCommittedWithAnImageAndAVoiceAndARequiredFieldIsTold() throws Exception {
        Activity main = Screens.login("13800000001", "123456");
        // The form is started by action with reason type, reason id, ncd id and from_page "task",
        // under request code 100.
        main.startActivityForResult(new Intent("com.galriza.doctor.activities.module.huizhen.EditHuizhenActivity")
                .putExtra("reason_type", "1").putExtra("reason_id", "11").putExtra("ncd_id", "11")
                .putExtra("from_page", "task"), 100);
        // The grade is set only while the form loads and is shown in its header. finally sets it
        // back to empty whether or not the load succeeds.
        backend().store.account("13800000001").addProperty("grade", "副主任医师");
        Activity form;
        try {
            form = Screens.next(main);
            assertTrue(form instanceof EditHuizhenActivity);
            Screens.awaitText(form, "[高血压随访]");
        } finally {
            backend().store.account("13800000001").addProperty("grade", "");
        }
        System.out.println("screen " + Screens.describe(form));
        assertTrue(Screens.describe(form).contains("[副主任医师]"));

        Screens.fill(form, R.id.et_fenxi, "近一月血压150/95");
        // Committing with only the analysis filled is refused because the key points are empty.
        form.findViewById(R.id.btn_commit).performClick();
        assertEquals("会诊要点不能为空", ShadowToast.getTextOfLatestToast());

        java.io.File photo = new java.io.File(form.getCacheDir(), "ecg.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(80, 60, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Registers a media provider that resolves the content URI below to this JPEG.
        ShadowContentResolver.registerProviderInternal("media", new AppTestSupport.Gallery(photo.getPath()));
        form.findViewById(R.id.iv_photo).performClick();
        // Item 0 of the photo dialog starts the pick; its intent is then answered with the media
        // URI.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(form).getNextStartedActivity();
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        waitFor(() -> shown(form, R.id.ll_container));
        record(form, R.id.iv_record);
        waitFor(() -> shown(form, R.id.ll_voice_container));

        Screens.fill(form, R.id.et_yaodian, "是否调整降压方案");
        form.findViewById(R.id.btn_commit).performClick();
        // After the commit the form moves to a web follow-up screen whose URL carries a follow-up
        // id and the doctor id.
        Activity followUp = Screens.awaitNext(form);
        assertTrue(followUp.getIntent().getStringExtra("loadURL").endsWith("/index.php/flup/ncddetail?id=3002&doctor_id=1001"));
        JsonArray all = backend().store.seed.getAsJsonArray("consultations");
        // The committed consultation is the newest, last entry of the seeded list.
        JsonObject committed = all.get(all.size() - 1).getAsJsonObject();
        assertEquals("近一月血压150/95", committed.getAsJsonObject("consultation").get("summary").getAsString());
        assertEquals("心内科", committed.getAsJsonObject("consultation").get("department").getAsString());
        assertEquals(1, committed.getAsJsonObject("consultation").getAsJsonArray("summary_img").size());
        assertEquals(1, committed.getAsJsonObject("doctor").getAsJsonArray("audio").size());
        // The commit marks the first ncd task of the second seeded patient as done ("1").
        assertEquals("1", backend().store.seed.getAsJsonArray("patients").get(1).getAsJsonObject()
                .getAsJsonArray("ncd_data").get(0).getAsJsonObject().get("task_done").getAsString());
    }
}
