/*
 * Tests the patient screens against patients seeded in the test backend, editing seed objects in
 * place and restoring them in finally. The shared helper opens the list from home and waits until
 * the list has settled. That means two my-patient requests, a short quiet period, then the
 * expected managed and applying counts. The first test covers avatar loading, row reuse, the
 * detail link, the applying tab, and search, including a server error. The second test adds twenty
 * patients to check paging, the end-of-list toast, reload on resume, and an empty search. The
 * third test moves end dates to check the renewal screen's month views and its chat link.
 */
package com.galriza.doctor.activities.moreui;

import static com.galriza.doctor.AppTestSupport.backend;
import static com.galriza.doctor.AppTestSupport.logged;
import static com.galriza.doctor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.galriza.doctor.AppTestRunner;
import com.galriza.doctor.R;
import com.galriza.doctor.Screens;
import com.galriza.doctor.activities.moreui.activity.MemberSearchActivity;
import com.galriza.doctor.activities.moreui.activity.PatientListActivity;
import com.galriza.doctor.activities.moreui.activity.RenewActivity;
import com.galriza.doctor.network.HttpManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


/** My patients, search, expiring and expired members. */
@RunWith(AppTestRunner.class)
public class PatientListActivityTest {

    /**
     * Returns the live seed object, so changes to it alter what the backend serves; a missing id
     * fails the test with that id as the message.
     */
    private static JsonObject patient(String userId) {
        for (com.google.gson.JsonElement e : backend().store.seed.getAsJsonArray("patients")) {
            if (e.getAsJsonObject().get("user_id").getAsString().equals(userId)) return e.getAsJsonObject();
        }
        throw new AssertionError(userId);
    }

    /**
     * managed is the expected count in the managed tab's header, for example 3 with the plain seed
     * or 23 with twenty patients added.
     */
    private static Activity openFromHome(int managed) {
        Activity main = Screens.login("13800000001", "123456");
        long asked = logged(HttpManager.DOCTOR_MY_PATIENT + " ");
        main.findViewById(R.id.caseinfo).performClick();
        Activity patients = Screens.next(main);
        // It asks for its first page on create and again on resume, and the applying members bring the
        // same counts: the test goes on once every answer is shown.
        waitFor(() -> logged(HttpManager.DOCTOR_MY_PATIENT + " ") == asked + 2);
        // Waits 300 ms of wall time after the second request, so that its answer has been applied
        // before the counts are read.
        long quiet = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > quiet);
        Screens.awaitText(patients, "[管理中(" + managed + "/100)] [申请中(1)]");
        return patients;
    }

    @Test
    public void myPatientsAreListedAndOpenTheirPagesTheApplyingTabAndSearch() {
        // Member 3001 gets a served 72 by 72 avatar while the list loads; the link is cleared in
        // finally once the list has opened.
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        backend().store.files.put("patient72.png", png.toByteArray());
        patient("3001").addProperty("avatar", backend().url() + "/files/patient72.png");
        Activity patients;
        try {
            patients = openFromHome(3);
        } finally {
            patient("3001").addProperty("avatar", "");
        }
        System.out.println("screen " + Screens.describe(patients));
        assertTrue(Screens.describe(patients).contains("[陈静] [女  45] [刘洋] [男  62] [高血压(血压偏高)\n] [吴刚] [男  58]"));
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) patients.findViewById(R.id.list)).getRefreshableView();
        // Child 1 is the first patient row, 陈静, whose view holds the women's default picture until
        // the downloaded avatar replaces it.
        View first = list.getChildAt(1);
        ImageView photo = (ImageView) first.findViewById(R.id.photo);
        waitFor(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.patient_default_women_photo);
        ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(1, first, list);
        assertEquals(R.drawable.petient_default_man_photo, shadowOf(photo.getDrawable()).getCreatedFromResId());
        // View position 1 with id 0 is 陈静, so her member detail page must open.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent page = shadowOf(patients).getNextStartedActivity();
        assertEquals(backend().url() + "/member/detail?user_id=3001", page.getStringExtra("loadURL"));

        // The applying tab lists only 周敏, not the managed members.
        patients.findViewById(R.id.tv_right).performClick();
        Screens.awaitText(patients, "[周敏]");
        assertFalse(Screens.describe(patients).contains("陈静"));

        patients.findViewById(R.id.iv_right).performClick();
        Activity search = Screens.next(patients);
        assertTrue(search instanceof MemberSearchActivity);
        Screens.fill(search, R.id.name, "周");
        Screens.awaitText(search, "[周敏]");
        // Removing 3003's communicate_status from the seed makes the full-name search end with the
        // 服务器异常 toast; the field is put back in finally.
        com.google.gson.JsonElement status = patient("3003").remove("communicate_status");
        try {
            Screens.fill(search, R.id.name, "周敏");
            waitFor(() -> "服务器异常".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            patient("3003").add("communicate_status", status);
        }
    }

    /** A screen tall enough to show a whole page, so that its end can be pulled. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void pagingEndsWithItsToastAndASearchWithoutMatchesIsTold() {
        // Twenty copies of 3001 get ids 4000 to 4019 and names built from consecutive characters
        // after '甲', for 23 managed members in all; they are removed in finally.
        JsonArray all = backend().store.seed.getAsJsonArray("patients");
        JsonArray added = new JsonArray();
        for (int i = 0; i < 20; i++) {
            JsonObject more = patient("3001").deepCopy();
            more.addProperty("user_id", String.valueOf(4000 + i));
            more.addProperty("realname", "会员" + (char) ('甲' + i));
            added.add(more);
        }
        all.addAll(added);
        try {
            Activity patients = openFromHome(23);
            // The first page holds twenty members, so the twentieth added member is not shown yet.
            assertFalse(Screens.describe(patients).contains("会员" + (char) ('甲' + 19)));
            ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) patients.findViewById(R.id.list)).getRefreshableView();
            Screens.pull(patients.findViewById(R.id.list), false);
            // HeaderViewListAdapter counts two extra rows around the items, so 23 members show as
            // 25.
            waitFor(() -> list.getAdapter().getCount() == 23 + 2);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Screens.pull(patients.findViewById(R.id.list), false);
            // A further pull past the last member brings only the end-of-list toast.
            waitFor(() -> "没有更多会员".equals(ShadowToast.getTextOfLatestToast()));

            // Resuming reloads the first page, which drops the list back to 20 members plus the
            // two extra rows.
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(patients);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(patients);
            waitFor(() -> list.getAdapter().getCount() == 20 + 2);
            Screens.pull(patients.findViewById(R.id.list), false);
            waitFor(() -> list.getAdapter().getCount() == 23 + 2);
            // A refresh pulled on the applying tab makes exactly one my-patient request; once it
            // has settled, the managed tab again holds only the first page.
            long asked = logged(HttpManager.DOCTOR_MY_PATIENT + " ");
            patients.findViewById(R.id.tv_right).performClick();
            Screens.pull(patients.findViewById(R.id.list), true);
            waitFor(() -> logged(HttpManager.DOCTOR_MY_PATIENT + " ") == asked + 1);
            long quiet = System.currentTimeMillis() + 300;
            waitFor(() -> System.currentTimeMillis() > quiet);
            patients.findViewById(R.id.tv_left).performClick();
            assertEquals(20 + 2, list.getAdapter().getCount());

            // A name with no match refreshes to an empty list, showing only the two extra rows and
            // the 没有会员 toast.
            Screens.fill(patients, R.id.name, "王五");
            Screens.pull(patients.findViewById(R.id.list), true);
            waitFor(() -> "没有会员".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(2, list.getAdapter().getCount());
        } finally {
            for (com.google.gson.JsonElement e : added) all.remove(e);
        }
    }

    @Test
    public void membersEndingThisMonthAndEndedOnesOpenTheirChats() {
        JsonObject ending = patient("3002");
        JsonObject ended = patient("3004");
        // The original end dates are saved as strings and written back in finally.
        String[] seeded = {ending.get("end_time").getAsString(), ended.get("end_time").getAsString(), patient("3001").get("end_time").getAsString()};
        long now = System.currentTimeMillis() / 1000;
        // 3002's membership ends one minute from now, in the current month, and 3004's ended ten
        // days ago, which puts it in the expired list.
        ending.addProperty("end_time", String.valueOf(now + 60));
        ended.addProperty("end_time", String.valueOf(now - 10 * 24 * 3600));
        try {
            Activity main = Screens.login("13800000001", "123456");
            // The renewal screen is opened by its intent action with request code 100.
            main.startActivityForResult(new Intent("com.galriza.doctor.activities.moreui.activity.RenewActivity"), 100);
            Activity renew = Screens.next(main);
            assertTrue(renew instanceof RenewActivity);
            Screens.awaitText(renew, "[刘洋] [男  62岁]");
            System.out.println("screen " + Screens.describe(renew));
            assertFalse(Screens.describe(renew).contains("吴刚"));

            renew.findViewById(R.id.right).performClick();
            Screens.awaitText(renew, "[吴刚] [男  58岁]");
            ListView expired = ((com.handmark.pulltorefresh.library.PullToRefreshListView) renew.findViewById(R.id.right_list)).getRefreshableView();
            View row = expired.getChildAt(1);
            row.findViewById(R.id.chat).performClick();
            // The chat button of the first expired row starts a chat whose targetId query
            // parameter is 3004.
            assertEquals("3004", shadowOf(renew).getNextStartedActivity().getData().getQueryParameter("targetId"));

            renew.findViewById(R.id.up).performClick();
            // The current month is the earliest month allowed, so going back only shows this
            // toast.
            assertEquals("只能查看本本月和未来三个月内的会员到期状况", ShadowToast.getTextOfLatestToast());

            // This timestamp is the local start of the second day of next month, in epoch seconds,
            // for example the 2nd at 00:00 when today is in the month before.
            long nextMonth = java.time.LocalDate.now().plusMonths(1).withDayOfMonth(2).atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
            patient("3001").addProperty("end_time", String.valueOf(nextMonth));
            ended.addProperty("end_time", String.valueOf(nextMonth));
            // Moving to the next month must send exactly one expired-member request before the
            // list is refreshed.
            long asked = logged(HttpManager.getExpired_patient + " ");
            renew.findViewById(R.id.down).performClick();
            waitFor(() -> logged(HttpManager.getExpired_patient + " ") == asked + 1);
            Screens.pull(renew.findViewById(R.id.right_list), true);
            // With 3004's end moved to next month, a refresh of the expired list no longer shows
            // 吴刚.
            waitFor(() -> !Screens.describe(renew).contains("吴刚"));
            renew.findViewById(R.id.left).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Back on the left list, the test expects 刘洋 to be shown and 陈静 to be absent.
            assertTrue(Screens.describe(renew).contains("[刘洋]"));
            assertFalse(Screens.describe(renew).contains("陈静"));
        } finally {
            ending.addProperty("end_time", seeded[0]);
            ended.addProperty("end_time", seeded[1]);
            patient("3001").addProperty("end_time", seeded[2]);
        }
    }
}
