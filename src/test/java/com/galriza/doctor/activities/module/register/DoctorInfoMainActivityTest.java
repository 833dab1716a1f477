/*
 * Runs the three-step doctor registration opened from the fourth tab. The first step takes an
 * avatar crop, place pickers, a unit and a home address. The second takes the ID and license
 * cards. The third takes bank details and starts from the first step's home address. Helpers
 * answer the screen's next started activity with a result, build place results, write a small JPEG
 * and register it as the gallery before picking it through the popup, and finish a step and return
 * its result to the main screen. The submit first fails on an unreachable server, then fails
 * locally without an ID photo path, and last succeeds. The backend record and app status are then
 * checked, and cleared preferences are refilled from the server.
 */
package com.galriza.doctor.activities.module.register;

import static com.galriza.doctor.AppTestSupport.backend;
import static com.galriza.doctor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.Spinner;

import com.galriza.doctor.AppTestRunner;
import com.galriza.doctor.DoctorApplication;
import com.galriza.doctor.R;
import com.galriza.doctor.Screens;
import com.galriza.doctor.network.HttpManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The doctor registration in three steps, checked and sent. */
@RunWith(AppTestRunner.class)
public class DoctorInfoMainActivityTest {

    /** Answers the screen's last request, as the picker or camera it started would. */
    private static void answer(Activity screen, int resultCode, Intent data) {
        Intent request = shadowOf(screen).getNextStartedActivity();
        // Each call takes the next started intent, so answers must follow the order in which the
        // screen started activities.
        shadowOf(screen).receiveResult(request, resultCode, data);
    }

    private static Intent place(String id, String name) {
        // Place pickers return the chosen place's id and name as extras.
        return new Intent().putExtra("id", id).putExtra("name", name);
    }

    /** Picks a gallery photo (a new one of the given name) through the screen's photo menu. */
    private static void pickPhoto(Activity screen, int button, String name) throws Exception {
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media",
                new com.galriza.doctor.AppTestSupport.Gallery(photo(screen, name)));
        screen.findViewById(button).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_local_picture).performClick();
        // The same media URI is used for every pick; the provider registered above decides which
        // file it means.
        answer(screen, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
    }

    private static String photo(Activity screen, String name) throws Exception {
        File file = new File(screen.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /** Finishes a step and hands its result to the registration screen. */
    private static void finishStep(Activity step, Activity main) {
        step.findViewById(R.id.btn_finish).performClick();
        assertTrue(step.isFinishing());
        Screens.returnResult(step, main);
    }

    private static Activity open(Activity main, int step) {
        main.findViewById(step).performClick();
        return Screens.next(main);
    }

    @Test
    public void threeStepsAreCheckedAndSentAndABadIdCardIsTold() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity home = Screens.login("13800000002", "123456");
        Screens.tab(home, 3);
        Activity main = open(home, R.id.my_info);
        assertTrue(main instanceof DoctorInfoMainActivity);
        System.out.println("screen " + Screens.describe(main));

        Activity first = open(main, R.id.rl_frist);
        first.findViewById(R.id.iv_upload_header).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_local_picture).performClick();
        // Two answers in turn: the gallery pick, then the crop result carrying a 100x100 bitmap
        // under "data".
        answer(first, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        answer(first, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        ((Spinner) first.findViewById(R.id.spinner)).setSelection(3);
        first.findViewById(R.id.tv_sheng).performClick();
        // One click on the province field is answered three times, with result codes 200, 300 and
        // 400 for province, city and district. The screen opens each next picker from the result
        // before.
        answer(first, 200, place("110000", "北京市"));
        answer(first, 300, place("110100", "市辖区"));
        answer(first, 400, place("110101", "东城区"));
        // The click is repeated until it starts a screen, since it may not start one at first.
        waitFor(() -> {
            first.findViewById(R.id.tv_unit).performClick();
            return shadowOf(first).peekNextStartedActivity() != null;
        });
        answer(first, Activity.RESULT_OK, new Intent().putExtra("unit", "东城区人民医院").putExtra("position", 0));
        Screens.fill(first, R.id.et_user_info, "全科医生，擅长慢病管理");
        first.findViewById(R.id.tv_sheng_home).performClick();
        answer(first, 200, place("310000", "上海市"));
        first.findViewById(R.id.tv_shi_home).performClick();
        answer(first, 300, place("310100", "市辖区"));
        first.findViewById(R.id.tv_qu_home).performClick();
        answer(first, 400, place("310101", "黄浦区"));
        Screens.fill(first, R.id.et_home_address, "南京东路1号");
        // Runs pending main-thread work so the entered values settle before the step finishes.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        finishStep(first, main);

        Activity second = open(main, R.id.rl_second);
        Screens.fill(second, R.id.et_id_card, "110101199003070012");
        Screens.fill(second, R.id.et_ct_card, "110101000001");
        ((Spinner) second.findViewById(R.id.spinner)).setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        second.findViewById(R.id.btn_finish).performClick();
        // This ID number differs from the accepted one only in its last character and is refused
        // locally with a toast.
        assertEquals("身份证输入有误", ShadowToast.getTextOfLatestToast());
        Screens.fill(second, R.id.et_id_card, "110101199003070011");
        // This provider returns an empty cursor for any query, so the picked URI gives no path and
        // the failed-image toast is shown.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media", new com.galriza.doctor.AppTestSupport.Gallery(null) {
            @Override
            public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return new android.database.MatrixCursor(projection);
            }
        });
        second.findViewById(R.id.iv_upload_idcard).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_local_picture).performClick();
        answer(second, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertEquals("获取图片失败", ShadowToast.getTextOfLatestToast());
        pickPhoto(second, R.id.iv_upload_idcard, "idcard.jpg");
        pickPhoto(second, R.id.iv_ct, "license.jpg");
        finishStep(second, main);

        Activity third = open(main, R.id.rl_third);
        // The third step shows the home address chosen in the first step.
        assertTrue(Screens.describe(third).contains("[上海市] [市辖区] [黄浦区] [南京东路1号]"));
        Screens.fill(third, R.id.et_bank_name, "中国工商银行");
        Screens.fill(third, R.id.et_card_number, "6222020200112233445");
        third.findViewById(R.id.tv_sheng_home).performClick();
        answer(third, 200, place("110000", "北京市"));
        third.findViewById(R.id.tv_shi_home).performClick();
        answer(third, 300, place("110100", "市辖区"));
        third.findViewById(R.id.tv_qu_home).performClick();
        answer(third, 400, place("110101", "东城区"));
        // Picking a new city after a district resets the district field to its placeholder.
        third.findViewById(R.id.tv_shi_home).performClick();
        answer(third, 300, place("110200", "县"));
        assertTrue(Screens.describe(third).contains("[北京市] [县] [县/区]"));
        finishStep(third, main);
        System.out.println("screen " + Screens.describe(main));

        // Unreachable server: the test waits only for the submit dialog to close, then restores
        // the base.
        HttpManager.eYishengHtmlApi = backend().url() + "/down";
        main.findViewById(R.id.btn_finish).performClick();
        Dialog submitting = ShadowDialog.getLatestDialog();
        waitFor(() -> !submitting.isShowing());
        HttpManager.eYishengHtmlApi = backend().url();
        // The step values are kept in preferences named after the user id. Removing path_idcard
        // makes the submit refuse with the empty-ID-photo toast and no dialog left showing; the
        // value is then put back.
        android.content.SharedPreferences steps = main.getSharedPreferences(String.valueOf(DoctorApplication.doctor.getUserInfo().user_id), 0);
        String idCard = steps.getString("path_idcard", "");
        steps.edit().remove("path_idcard").commit();
        main.findViewById(R.id.btn_finish).performClick();
        waitFor(() -> "身份证照片为空".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        steps.edit().putString("path_idcard", idCard).commit();

        main.findViewById(R.id.btn_finish).performClick();
        waitFor(main::isFinishing);
        JsonObject account = backend().store.account("13800000002");
        // A successful submit sets status "3" on both the backend account and the app's doctor.
        // The unit is stored as "21", not as the unit's name.
        assertEquals("3", account.get("status").getAsString());
        JsonObject info = account.getAsJsonObject("registration");
        assertEquals("110101199003070011", info.get("id_card_no").getAsString());
        assertEquals("21", info.get("unit").getAsString());
        // license_img without its first six characters is a key in the store's uploaded files.
        assertTrue(backend().store.files.containsKey(info.get("license_img").getAsString().substring(6)));
        assertEquals("3", DoctorApplication.doctor.getStatus());

        String prefs = String.valueOf(DoctorApplication.doctor.getUserInfo().user_id);
        // Clearing the user-id preferences and reopening the info screen makes it refill them from
        // the server. The wait is until unit_name is back, and then a new first step shows it.
        main.getSharedPreferences(prefs, 0).edit().clear().commit();
        Activity again = open(home, R.id.my_info);
        waitFor(() -> "东城区人民医院".equals(again.getSharedPreferences(prefs, 0).getString("unit_name", "")));
        Activity step = Robolectric.buildActivity(CompleteInfoFristActivity.class).setup().get();
        assertTrue(Screens.describe(step).contains("[东城区人民医院]"));
    }
}
