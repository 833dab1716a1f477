/*
 * Clicks each entry of the more tab and checks what opens. Native entries are matched by the class
 * of the started intent, and web entries by the end of their loadURL. The clinic list and
 * invitation codes are opened as real screens to check their server data. Tapping the first code
 * marks it as sent. An unapproved doctor instead gets the doctor-info screen and a toast in place
 * of achievements.
 */
package com.galriza.doctor.activities.moreui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.galriza.doctor.AppTestRunner;
import com.galriza.doctor.R;
import com.galriza.doctor.Screens;
import com.galriza.doctor.activities.MyInfoActivity;
import com.galriza.doctor.activities.SettingsActivity;
import com.galriza.doctor.activities.module.huizhen.MenzhenListActivity;
import com.galriza.doctor.activities.module.huizhen.MyHuizhenListActivity;
import com.galriza.doctor.activities.module.register.DoctorInfoMainActivity;
import com.galriza.doctor.activities.module.register.InvitationCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** The more menu. */
@RunWith(AppTestRunner.class)
public class MoreFragmentTest {

    /**
     * Returns the next intent Robolectric recorded, which is null if the click started nothing.
     */
    private static Intent open(Activity main, int entry) {
        main.findViewById(entry).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static String classOf(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void entriesOpenTheirScreens() {
        Activity main = Screens.login("13800000001", "123456");
        System.out.println("screen " + Screens.tab(main, 3));
        assertEquals(MyInfoActivity.class.getName(), classOf(open(main, R.id.my_info)));
        assertEquals(MyHuizhenListActivity.class.getName(), classOf(open(main, R.id.my_huizhen)));
        // These entries open web pages, so they are identified by the page path rather than by a
        // class.
        assertTrue(open(main, R.id.my_money).getStringExtra("loadURL").endsWith("/doctor/withdrawal_list"));
        assertTrue(open(main, R.id.my_acount).getStringExtra("loadURL").endsWith("/html/healthInfo"));
        assertTrue(open(main, R.id.my_card).getStringExtra("loadURL").endsWith("/html/achievement"));
        assertEquals(SettingsActivity.class.getName(), classOf(open(main, R.id.my_setting)));

        main.findViewById(R.id.my_menzhen).performClick();
        Activity clinics = Screens.next(main);
        assertTrue(clinics instanceof MenzhenListActivity);
        Screens.awaitText(clinics, "[陈静] [2026-12-09 10:00] [赵磊] [2026-12-08 15:30]");

        // Tapping the first code changes its state to 已发出 on screen, while the second code stays
        // 未使用.
        main.findViewById(R.id.my_invitate_code).performClick();
        Activity codes = Screens.next(main);
        assertTrue(codes instanceof InvitationCodeActivity);
        Screens.awaitText(codes, "[ZYB2016] [未使用] [ZYB2017] [未使用]");
        ListView list = (ListView) codes.findViewById(R.id.listview);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Screens.awaitText(codes, "[ZYB2016] [已发出] [ZYB2017] [未使用]");
        System.out.println("screen " + Screens.describe(codes));
    }

    @Test
    public void unregisteredDoctorGetsDoctorInfoAndNoAchievements() {
        // Account 13800000002 has not passed review, so the info entry leads to registration and
        // the achievements entry only shows a toast.
        Activity main = Screens.login("13800000002", "123456");
        Screens.tab(main, 3);
        assertEquals(DoctorInfoMainActivity.class.getName(), classOf(open(main, R.id.my_info)));
        main.findViewById(R.id.my_card).performClick();
        assertEquals("您的资料未通过审核,暂无法查看成就", ShadowToast.getTextOfLatestToast());
    }
}
