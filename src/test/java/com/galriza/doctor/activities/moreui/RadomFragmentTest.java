/*
 * Logs in as two seeded doctor accounts, switches to tab index 2, and checks the random-visit list
 * against the local backend's seed data. For the first account, a visit is copied into the seed
 * after the first load, so only a pull-to-reload can show it. The list's suggest and huizhen views
 * then open a titled web page and the consultation report list for the visit's patient. For the
 * second account, which owns no visits, the list shows its empty view and a toast, and the
 * new_icon badge stays gone.
 */
package com.galriza.doctor.activities.moreui;

import static com.galriza.doctor.AppTestSupport.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galriza.doctor.AppTestRunner;
import com.galriza.doctor.AppTestSupport;
import com.galriza.doctor.R;
import com.galriza.doctor.Screens;
import com.galriza.doctor.activities.module.huizhen.MyHuizhenListActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** The random visits list. */
@RunWith(AppTestRunner.class)
public class RadomFragmentTest {

    @Test
    public void visitsReloadOnPullAndItemsOpenTheirPages() {
        Activity main = Screens.login("13800000001", "123456");
        Screens.tab(main, 2);
        // Waits for the first load before the seed is touched; a visit added earlier would appear
        // in that load, and the pull would then prove nothing.
        Screens.awaitText(main, "[刘洋] [3天后] [就诊回访] [会诊报告]");

        JsonArray visits = backend().store.seed.getAsJsonArray("randomVisits");
        // A deep copy of the first visit keeps its owning doctor and other fields, so the backend
        // hands it to the same account; only the id and name change, so that it can be told apart.
        JsonObject added = visits.get(0).getAsJsonObject().deepCopy();
        added.addProperty("id", "502");
        added.addProperty("realname", "孙丽");
        visits.add(added);
        try {
            Screens.pull(main.findViewById(R.id.list), true);
            Screens.awaitText(main, "[孙丽]");
        } finally {
            // Runs even when the wait times out, so later tests see the seeded list as it was.
            visits.remove(added);
        }
        System.out.println("screen " + Screens.describe(main));

        main.findViewById(R.id.suggest).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        // 3002 is the same patient id that the report list must receive below.
        assertTrue(page.getStringExtra("loadURL").endsWith("/index.php/flup/suggestdetail?id=3002&doctor_id=1001"));
        assertEquals("就诊回访", page.getStringExtra("title"));
        // Set before the click, because the report list asks the backend for its data when the
        // page opens.
        backend().store.seed.getAsJsonArray("consultations").get(0).getAsJsonObject()
                .getAsJsonObject("consultation").addProperty("status", "4");
        main.findViewById(R.id.huizhen).performClick();
        Activity reports = Screens.next(main);
        assertTrue(reports instanceof MyHuizhenListActivity);
        assertEquals("3002", reports.getIntent().getStringExtra("patient_id"));
        Screens.awaitText(reports, "[血压控制不佳]");
    }

    @Test
    public void noVisitsShowsTheEmptyListAndNoBadge() {
        Activity main = Screens.login("13800000002", "123456");
        Screens.tab(main, 2);
        // When the doctor owns no visits, the backend answers the random-visit request with an
        // error whose message is 没有数据; the test expects the app to show that text as this toast.
        AppTestSupport.waitFor(() -> "没有数据！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.new_icon).getVisibility());
    }
}
