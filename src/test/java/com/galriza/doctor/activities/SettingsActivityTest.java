/*
 * Logs in, waits for the IM connection, opens two settings screens, then logs out from the first
 * one. Afterwards the login screen must follow and the stored login flag must be false. IM must be
 * disconnected and push stopped. The main screen and both settings screens must be finishing.
 */
package com.galriza.doctor.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galriza.doctor.AppTestRunner;
import com.galriza.doctor.R;
import com.galriza.doctor.Screens;

import cn.jpush.android.api.JPushInterface;

import io.rong.imlib.RongIMClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Log out from the settings screen. */
@RunWith(AppTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void logOutReturnsToLoginAndEndsTheSession() {
        Activity main = Screens.login("13800000001", "123456");
        // Waiting for the connection first means the later disconnected check shows that logout
        // ended it, not that it never connected.
        com.galriza.doctor.AppTestSupport.waitFor(() -> RongIMClient.getInstance().isConnected());
        assertFalse(JPushInterface.isPushStopped(main));
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        System.out.println("screen " + Screens.describe(settings));
        // A second settings instance shows that logout finishes other open screens, not only the
        // one clicked.
        Activity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        settings.findViewById(R.id.exit_btn).performClick();
        Activity login = Screens.next(settings);
        assertTrue(login instanceof LoginActivity);
        // The default is true, so a missing key fails the check just as a kept true value does.
        assertFalse(main.getSharedPreferences("doctor_user", 0).getBoolean("isLogin", true));
        assertFalse(RongIMClient.getInstance().isConnected());
        assertTrue(JPushInterface.isPushStopped(main));
        assertTrue(main.isFinishing());
        assertTrue(settings.isFinishing());
        assertTrue(again.isFinishing());
    }
}
