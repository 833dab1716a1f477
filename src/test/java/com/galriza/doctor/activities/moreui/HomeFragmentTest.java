/*
 * Covers the home tab of the main screen after login, with the test backend's seeded data. The
 * first test adds a second ad to the seed so the slider has two pages to turn between. It then
 * advances the main looper's clock on another tab and on home, and checks that the slider only
 * moves on home. The second test reads the balance and counters from the server and clicks each
 * entry, checking the started intent or the screen that opens. The third test uses the online
 * icon's dialog. A doctor without open clinics can go busy and back, with the server's online flag
 * following. A doctor with open clinics is sent to the pending-clinic list instead.
 */
package com.galriza.doctor.activities.moreui;

import static com.galriza.doctor.AppTestSupport.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.galriza.doctor.AppTestRunner;
import com.galriza.doctor.AppTestSupport;
import com.galriza.doctor.R;
import com.galriza.doctor.Screens;
import com.galriza.doctor.activities.FuruiWebActivity;
import com.galriza.doctor.activities.module.huizhen.ReceiveConsultationActivity;
import com.galriza.doctor.activities.moreui.activity.AcountActivity;
import com.galriza.doctor.activities.moreui.activity.PatientListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The home board. */
@RunWith(AppTestRunner.class)
public class HomeFragmentTest {

    /**
     * Robolectric records started intents without launching them; this returns the next one
     * recorded, or null if the click started nothing.
     */
    private static Intent click(Activity main, int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void theAdSliderTurnsOnlyWhileHomeIsShown() {
        // The extra ad is a deep copy of the first with another title, so the seeded original is
        // untouched; it is removed in finally once the slider has loaded, so later tests see the
        // original seed.
        com.google.gson.JsonArray ads = backend().store.seed.getAsJsonArray("ads");
        com.google.gson.JsonObject second = ads.get(0).getAsJsonObject().deepCopy();
        second.addProperty("title", "慢病管理");
        ads.add(second);
        Activity main;
        try {
            main = Screens.login("13800000001", "123456");
            ViewGroup slider = (ViewGroup) main.findViewById(R.id.indicator_default_circle);
            // With two ads seeded, this child reaching two children marks that both ads have
            // arrived from the server.
            AppTestSupport.waitFor(() -> ((ViewGroup) slider.getChildAt(1)).getChildCount() == 2);
        } finally {
            ads.remove(second);
        }
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) main.findViewById(R.id.view_pager);
        // On tab 3 the slider must stay still through 3.5 s of looper time.
        Screens.tab(main, 3);
        int shown = pager.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(shown, pager.getCurrentItem());
        Screens.tab(main, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Back on home, 4 s of looper time must turn one page; with two pages, 1 - shown flips 0
        // to 1 or 1 to 0.
        assertEquals(1 - shown, pager.getCurrentItem());
    }

    @Test
    public void homeShowsTheServersDataAndItsEntriesOpenTheirScreens() {
        Activity main = Screens.login("13800000001", "123456");
        Screens.awaitText(main, "[账户余额: 2000元]");
        assertTrue(Screens.describe(main).contains("[我的会员数  3名] [待接门诊： 1单]"));

        ViewGroup slider = (ViewGroup) main.findViewById(R.id.indicator_default_circle);
        // The ad views are built after the server answers, so the test waits for the first one
        // before clicking it; the intent must carry the ad's page URL and its title.
        AppTestSupport.waitFor(() -> ((ViewGroup) slider.getChildAt(0)).getChildCount() > 0);
        ((ViewGroup) slider.getChildAt(0)).getChildAt(0).performClick();
        Intent ad = shadowOf(main).getNextStartedActivity();
        assertEquals(backend().url() + "/html/ad?id=1", ad.getStringExtra("loadURL"));
        assertEquals("基层医生培训", ad.getStringExtra("title"));

        // The message entry opens the shared web screen on the message page, while the case entry
        // opens the native patient list.
        Intent messages = click(main, R.id.rl_msg);
        assertEquals(FuruiWebActivity.class.getName(), messages.getComponent().getClassName());
        assertTrue(messages.getStringExtra("loadURL").endsWith("/html/message"));
        assertEquals(PatientListActivity.class.getName(), click(main, R.id.caseinfo).getComponent().getClassName());

        // The pending-clinic entry opens a screen that lists only the waiting member 陈静, not 赵磊.
        main.findViewById(R.id.quotainfo).performClick();
        Activity received = Screens.next(main);
        assertTrue(received instanceof ReceiveConsultationActivity);
        Screens.awaitText(received, "[陈静]");
        System.out.println("screen " + Screens.describe(received));
        assertTrue(!Screens.describe(received).contains("赵磊"));

        // The account entry lists monthly income rows, newest month first.
        main.findViewById(R.id.suggestion).performClick();
        Activity account = Screens.next(main);
        assertTrue(account instanceof AcountActivity);
        Screens.awaitText(account, "[2026-11] [1200] [2026-10] [800]");
    }

    /**
     * Resetting first makes the latest dialog the one from this tap, not one left from an earlier
     * step.
     */
    private static AlertDialog tapOnline(Activity main) {
        ShadowAlertDialog.reset();
        main.findViewById(R.id.iv_online).performClick();
        AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void onlineSwitchGoesBusyOnTheServerAndBackOrSendsToPendingClinics() {
        // Account 13800000002 has no open clinics, so the tap offers the busy state; confirming
        // sets is_busy locally and online to "0" on the server.
        Activity main = Screens.login("13800000002", "123456");
        AlertDialog busy = tapOnline(main);
        assertEquals("您的状态将在会员端展示为“忙碌中”，4小时候自动取消", shadowOf(busy).getMessage().toString());
        busy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppTestSupport.waitFor(() -> main.getSharedPreferences("doctor_user", 0).getBoolean("is_busy", false));
        assertEquals("0", backend().store.account("13800000002").get("online").getAsString());

        // A second tap while busy needs no dialog and sets the server flag back to "1".
        main.findViewById(R.id.iv_online).performClick();
        AppTestSupport.waitFor(() -> "1".equals(backend().store.account("13800000002").get("online").getAsString()));

        // Account 13800000001 has a pending clinic, so the tap warns instead; confirming moves to
        // tab 1 and opens the pending-clinic list.
        Activity pending = Screens.login("13800000001", "123456");
        AlertDialog clinics = tapOnline(pending);
        assertEquals("您有尚未诊断的门诊单，请先完成诊断建议", shadowOf(clinics).getMessage().toString());
        clinics.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((TabHost) pending.findViewById(android.R.id.tabhost)).getCurrentTab());
        Activity waiting = Screens.next(pending);
        assertTrue(waiting instanceof ReceiveConsultationActivity);
        Screens.awaitText(waiting, "[陈静]");
    }
}
