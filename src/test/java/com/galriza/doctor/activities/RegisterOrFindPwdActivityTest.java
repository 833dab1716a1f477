/*
 * Drives the register and find-password screens reached from the login screen against the test
 * backend, and reads each verification code out of the backend's log. The helper open clicks an
 * entry on the login screen and returns the screen that follows. sendCode asks for a code and
 * searches only the log lines added after its click. fillForm fills the register fields and
 * presses next. The tests run a full register, login and password-reset sequence, then server
 * refusals including an unreachable server, then local form rules that must fail before anything
 * reaches the backend.
 */
package com.galriza.doctor.activities;

import static com.galriza.doctor.AppTestSupport.backend;
import static com.galriza.doctor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.galriza.doctor.AppTestRunner;
import com.galriza.doctor.DoctorApplication;
import com.galriza.doctor.R;
import com.galriza.doctor.Screens;
import com.galriza.doctor.activities.module.register.DoctorInfoMainActivity;
import com.galriza.doctor.activities.module.register.RegisterSuccessActivity;
import com.galriza.doctor.activities.moreui.activity.MainActivity;
import com.galriza.doctor.network.HttpManager;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register with a verify code, and find the password again. */
@RunWith(AppTestRunner.class)
public class RegisterOrFindPwdActivityTest {

    /** Opens register or find password from the login screen. */
    private static Activity open(Activity login, int entry) {
        login.findViewById(entry).performClick();
        Activity form = Screens.next(login);
        System.out.println("screen " + Screens.describe(form));
        return form;
    }

    /** Asks the server for a code, and reads it from the SMS the server logged. */
    private static String sendCode(Activity form, String phone) {
        Screens.fill(form, R.id.phone, phone);
        // The log size is taken before the click so the search below reads only lines this request
        // added, and skips SMS lines that earlier sends left for the same phone.
        int logged = backend().store.log.size();
        // Clearing toasts keeps the wait below from being met by the same toast left over from an
        // earlier send.
        ShadowToast.reset();
        form.findViewById(R.id.sendCode).performClick();
        // The confirmation toast is the point after which the SMS line is expected to be in the
        // log.
        waitFor(() -> "验证码已发送至您的手机，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        // subList is a view of the live list, so the lock on that list is held while the view is
        // read.
        synchronized (backend().store.log) {
            for (String line : backend().store.log.subList(logged, backend().store.log.size())) {
                // The code is the last six characters of the matching line; for example, a line
                // ending in "123456" gives "123456".
                if (line.startsWith("SMS to " + phone)) return line.substring(line.length() - 6);
            }
        }
        // Reached when the toast appeared but no added line names this phone.
        throw new AssertionError("no SMS to " + phone);
    }

    /**
     * Both password fields get the same value so the mismatch rule passes. The click on next is
     * the last step and sends the form.
     */
    private static void fillForm(Activity form, String code, String name, String password, String invitation) {
        Screens.fill(form, R.id.code, code);
        Screens.fill(form, R.id.name, name);
        Screens.fill(form, R.id.pwd, password);
        Screens.fill(form, R.id.comfirepwd, password);
        Screens.fill(form, R.id.et_invate_code, invitation);
        form.findViewById(R.id.btn_nextstep).performClick();
    }

    @Test
    public void registeredAccountLogsInAndAFoundPasswordReplacesTheOldOne() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Activity register = open(login, R.id.register);
        fillForm(register, sendCode(register, "13900000002"), "李华", "abc123", "ZYB2016");
        // Waits for the register request to answer; the screen it moves to must be the success
        // screen.
        Activity success = Screens.awaitNext(register);
        System.out.println("screen " + Screens.describe(success));
        assertTrue(success instanceof RegisterSuccessActivity);
        // Completing, then passing results back from success to register and from register to
        // login, is what lets the login screen move on to the main screen.
        success.findViewById(R.id.btn_complemen).performClick();
        Screens.returnResult(success, register);
        Screens.returnResult(register, login);
        Activity main = Screens.awaitNext(login);
        assertTrue(main instanceof MainActivity);
        // A newly registered account is sent straight on to the doctor info screen once main
        // opens.
        assertTrue(Screens.next(main) instanceof DoctorInfoMainActivity);
        // A message from user "2000" is delivered through the IM client. The wait is for that
        // sender's user info to resolve, because the chat tab text is checked only after it does.
        RongIMClient.getInstance().deliver("2000", TextMessage.obtain("欢迎加入"));
        waitFor(() -> RongIM.getInstance().getUserInfo("2000") != null);
        assertTrue(Screens.tab(main, 1).contains("[在线客服] [欢迎加入]"));
        assertEquals("李华", DoctorApplication.doctor.getUserInfo().realname);
        // A just-registered doctor has status "0".
        assertEquals("0", DoctorApplication.doctor.getStatus());

        // The same login instance opens find-password, so this screen sits on top of it as before.
        Activity forget = open(login, R.id.forget);
        String code = sendCode(forget, "13900000002");
        Screens.fill(forget, R.id.code, code);
        Screens.fill(forget, R.id.pwd, "xyz789");
        Screens.fill(forget, R.id.comfirepwd, "xyz789");
        forget.findViewById(R.id.btn_nextstep).performClick();
        // The reset screen finishes itself once the server accepts the new password.
        waitFor(forget::isFinishing);
        assertEquals("密码已经重置成功，请妥善保管", ShadowToast.getTextOfLatestToast());
        assertTrue(Screens.login("13900000002", "xyz789") instanceof MainActivity);

        // A fresh login screen is used to try the old password, which must now be refused with the
        // wrong-credentials toast.
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screens.fill(again, R.id.phone, "13900000002");
        Screens.fill(again, R.id.password, "abc123");
        again.findViewById(R.id.btn_login).performClick();
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void serverRefusalsAreShown() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Activity register = open(login, R.id.register);
        fillForm(register, sendCode(register, "13800000001"), "张明", "abc123", "ZYB2016");
        // This phone is already registered, so the server refuses and its message is shown in a
        // toast.
        waitFor(() -> "出错了,该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // Points the HTML API base at a failing path. The loading dialog caught right after the
        // click must be dismissed once the generic error toast appears.
        HttpManager.eYishengHtmlApi = backend().url() + "/down";
        register.findViewById(R.id.btn_nextstep).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> "出错了".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loading.isShowing());
        // Restored so the rest of this test reaches the backend again.
        HttpManager.eYishengHtmlApi = backend().url();

        Activity forget = open(login, R.id.forget);
        String code = sendCode(forget, "13800000001");
        // Picking between two fixed values guarantees the typed code differs from the real one:
        // "000000" unless that was sent, then "111111".
        Screens.fill(forget, R.id.code, code.equals("000000") ? "111111" : "000000");
        Screens.fill(forget, R.id.pwd, "xyz789");
        Screens.fill(forget, R.id.comfirepwd, "xyz789");
        forget.findViewById(R.id.btn_nextstep).performClick();
        waitFor(() -> "出错了,验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The refused reset left the original password in place.
        assertTrue(Screens.login("13800000001", "123456") instanceof MainActivity);
    }

    @Test
    public void formRulesAreToldBeforeAnyRequest() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Activity form = open(login, R.id.register);
        Screens.fill(form, R.id.phone, "13900000009");
        int requests = backend().store.log.size();
        // Each row holds code, name, password, confirmation, invitation, and the expected toast.
        // Every row breaks one rule and keeps the other fields valid, so each toast names that one
        // rule.
        String[][] cases = {
                {"123456", "Li", "abc123", "abc123", "ZYB2016", "请输入正确的姓名"},
                {"123456", "李雷", "abc", "abc", "ZYB2016", "密码不能小于6位"},
                {"123456", "李雷", "abc123", "abc124", "ZYB2016", "两次输入的密码不一致"},
                {"123456", "李雷", "abc123", "abc123", "", "当前为邀请注册制,请填写邀请码"},
                {"", "李雷", "abc123", "abc123", "ZYB2016", "请输入您收到的验证码"}};
        int[] fields = {R.id.code, R.id.name, R.id.pwd, R.id.comfirepwd, R.id.et_invate_code};
        for (String[] c : cases) {
            // The fields array lists the ids in the same order as the row's first five columns.
            for (int i = 0; i < fields.length; i++) Screens.fill(form, fields[i], c[i]);
            form.findViewById(R.id.btn_nextstep).performClick();
            assertEquals(c[5], ShadowToast.getTextOfLatestToast());
        }
        // An unchanged log size shows that none of the rejected forms reached the backend.
        assertEquals(requests, backend().store.log.size());
    }
}
