/*
 * Checks the main screen after login. The first test looks at the badges and at what each tab
 * shows. A message delivered through the IM client raises the chat badge to 1. The second test
 * builds MainActivity from push intents and checks which activities it starts, and in what order.
 * It also checks that the usage-log upload is sent to the server only once, although the screen is
 * created several times.
 */
package com.galriza.doctor.activities.moreui;

import static com.galriza.doctor.AppTestSupport.logged;
import static com.galriza.doctor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.galriza.doctor.AppTestRunner;
import com.galriza.doctor.R;
import com.galriza.doctor.Screens;
import com.galriza.doctor.activities.FuruiWebActivity;
import com.galriza.doctor.activities.module.register.DoctorInfoMainActivity;
import com.galriza.doctor.activities.moreui.activity.MainActivity;

import cn.jpush.android.api.JPushInterface;

import io.rong.imlib.RongIMClient;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The main screen's tabs, badges, push routing and usage log. */
@RunWith(AppTestRunner.class)
public class MainActivityTest {

    @Test
    public void tabsSwitchAndBadgesShowNewMessagesAndVisits() {
        Activity main = Screens.login("13800000001", "123456");
        Screens.awaitText(main, "待接门诊： 1单");
        System.out.println("screen " + Screens.describe(main));
        // The visit badge turns visible once the pending clinic has loaded, while the chat count
        // stays hidden until a message arrives.
        waitFor(() -> main.findViewById(R.id.new_icon).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.chat_num).getVisibility());

        // Delivers a message from member 3001 as if it came from the server; idling the looper
        // lets the badge update before it is read.
        RongIMClient.getInstance().deliver("3001", TextMessage.obtain("医生您好"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", ((android.widget.TextView) main.findViewById(R.id.chat_num)).getText().toString());

        // Screens.tab switches tabs and returns the screen's description, so each line checks what
        // that tab shows.
        Screens.tab(main, 2);
        Screens.awaitText(main, "[刘洋]");
        assertTrue(Screens.tab(main, 3).contains("[我的资料]"));
        assertTrue(Screens.tab(main, 1).contains("[医生您好]"));
        assertTrue(Screens.tab(main, 0).contains("[我的账户]"));
    }

    @Test
    public void pushExtrasRouteIsRegisterOpensDoctorInfoAndTheUsageLogGoesOncePerDay() {
        // Counts earlier uploads first, so the final check measures only the uploads caused by
        // this test.
        long before = logged("/api/uploadLog");
        Screens.login("13800000001", "123456");
        // A push of type 2125 with isRegister makes the screen start two activities on create:
        // DoctorInfoMainActivity first, then the message web page. The intents are read back in
        // the order they were started.
        Intent push = new Intent().putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "系统消息")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"2125\"}").putExtra("isRegister", true);
        Activity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        Intent doctorInfo = shadowOf(main).getNextStartedActivity();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(FuruiWebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("loadURL").endsWith("/html/message"));
        assertEquals(DoctorInfoMainActivity.class.getName(), doctorInfo.getComponent().getClassName());

        // A push of type 2128 starts an intent that, when used to build a new MainActivity, opens
        // that screen on tab 1, the chat tab.
        Activity chat = Robolectric.buildActivity(MainActivity.class, new Intent()
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "新消息")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"2128\"}")).setup().get();
        Intent toChat = shadowOf(chat).getNextStartedActivity();
        Activity chatMain = Robolectric.buildActivity(MainActivity.class, toChat).setup().get();
        assertEquals(1, ((android.widget.TabHost) chatMain.findViewById(android.R.id.tabhost)).getCurrentTab());

        // After the login and three MainActivity creations, exactly one upload more than before
        // must have been logged.
        waitFor(() -> logged("/api/uploadLog") > before);
        assertEquals(before + 1, logged("/api/uploadLog"));
    }
}
