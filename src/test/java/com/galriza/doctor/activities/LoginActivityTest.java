/*
 * Tests of LoginActivity against the in-process backend. A known account logs in to MainActivity,
 * saves its login state in the "doctor_user" preferences, loads the doctor's info and connects the
 * IM client as that user. Empty fields are rejected by toasts before any request is sent, and a
 * wrong password shows the server's message without leaving the screen.
 */
package com.galriza.doctor.activities;

import static com.galriza.doctor.AppTestSupport.backend;
import static com.galriza.doctor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import com.galriza.doctor.AppTestRunner;
import com.galriza.doctor.DoctorApplication;
import com.galriza.doctor.R;
import com.galriza.doctor.Screens;
import com.galriza.doctor.activities.moreui.activity.MainActivity;

import io.rong.imlib.RongIMClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Login with phone and password. */
@RunWith(AppTestRunner.class)
public class LoginActivityTest {

    @Test
    public void accountOfTheServerLogsInToMain() {
        // Screens.login fills both fields, taps login and waits for the next screen to start.
        Activity main = Screens.login("13800000001", "123456");
        System.out.println("screen " + Screens.describe(main));
        assertTrue(main instanceof MainActivity);
        SharedPreferences sp = main.getSharedPreferences("doctor_user", 0);
        assertTrue(sp.getBoolean("isLogin", false));
        // 1001 is the user id the backend returns for this phone; -1 as the default tells a
        // missing key apart.
        assertEquals(1001, sp.getInt("user_id", -1));
        assertFalse(sp.getString("auth", "").isEmpty());
        assertEquals("张明", DoctorApplication.doctor.getUserInfo().realname);
        // The IM connection can finish after the main screen starts, so it is awaited before the
        // user id is read.
        waitFor(() -> RongIMClient.getInstance().isConnected());
        assertEquals("1001", RongIMClient.getInstance().getCurrentUserId());
    }

    @Test
    public void emptyFieldIsToldWithoutARequestAndAWrongPasswordShowsTheServersMessage() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The log size is taken before the two empty-field clicks so the check after them proves
        // neither sent a request.
        int requests = backend().store.log.size();
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        Screens.fill(login, R.id.phone, "13800000001");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, backend().store.log.size());

        Screens.fill(login, R.id.password, "654321");
        login.findViewById(R.id.btn_login).performClick();
        // This toast text comes from the server's reply, so it is awaited rather than read at
        // once.
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A failed login starts no screen and leaves isLogin false.
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(login.getSharedPreferences("doctor_user", 0).getBoolean("isLogin", false));
    }
}
