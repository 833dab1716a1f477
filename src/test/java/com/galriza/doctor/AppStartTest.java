/*
 * Robolectric tests that start the app from its manifest launcher, InHealthLeadActivity, and
 * follow where it goes. launch builds the splash; route advances the main looper one second at a
 * time until the splash has started another activity, then opens it through Screens.next. The
 * cases cover a fresh install reaching the guide and then login; a saved login reaching
 * MainActivity with profile and IM connection; an expired auth; a missing network; offline starts
 * restoring the cached profile; and a failing version check. State is shared through ValueStorage,
 * the "doctor_user" preferences and the backend from AppTestSupport.
 */
package com.galriza.doctor;

import static com.galriza.doctor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.galriza.doctor.activities.GuideActivity;
import com.galriza.doctor.activities.InHealthLeadActivity;
import com.galriza.doctor.activities.LoginActivity;
import com.galriza.doctor.activities.moreui.activity.MainActivity;
import com.galriza.doctor.network.HttpManager;
import com.gartenix.lib.util.ValueStorage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.rong.imlib.RongIMClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The start: the launcher of the manifest checks the version and routes. */
@RunWith(AppTestRunner.class)
public class AppStartTest {

    /** Starts the launcher of the manifest. */
    static Activity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.galriza.doctor");
        // Checks that the manifest's launcher is the splash, so each test starts where a user
        // would.
        assertEquals(InHealthLeadActivity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the splash through create, start and resume.
        Activity splash = Robolectric.buildActivity(InHealthLeadActivity.class, launch).setup().get();
        System.out.println("screen " + Screens.describe(splash));
        return splash;
    }

    /** Lets the splash's timers run until it opens its next screen, and starts that. */
    static Activity route(Activity splash) {
        waitFor(() -> {
            // Each check moves the main-looper clock forward one second so the splash's delayed
            // posts can run; the condition becomes true once an activity start is queued.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        Activity next = Screens.next(splash);
        System.out.println("screen " + Screens.describe(next));
        return next;
    }

    @Test
    public void newInstallGoesThroughGuideToLogin() {
        Activity guide = route(launch());
        // No alert dialog means the version check did not ask for an update.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(guide instanceof GuideActivity);

        ((android.support.v4.view.ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View start = null;
        android.view.ViewGroup pager = (android.view.ViewGroup) guide.findViewById(R.id.viewpager);
        // The pager keeps several pages as children, so the loop keeps the last btn_start found
        // visible among them.
        for (int i = 0; i < pager.getChildCount(); i++) {
            android.view.View button = pager.getChildAt(i).findViewById(R.id.btn_start);
            if (button.getVisibility() == android.view.View.VISIBLE) start = button;
        }
        start.performClick();
        Activity login = Screens.next(guide);
        System.out.println("screen " + Screens.describe(login));
        assertTrue(login instanceof LoginActivity);
        assertTrue(Screens.describe(login).contains("[登录]"));
    }

    @Test
    public void savedLoginLoadsTheUserConnectsTheImAndOpensMain() {
        // Marks the guide as already seen, so the splash goes straight to login handling.
        ValueStorage.put("isFirstIn", false);
        Screens.login("13800000001", "123456");
        AppTestSupport.newProcess();
        // With the stored "status" key removed, the status asserted below cannot come from that
        // preference.
        RuntimeEnvironment.getApplication().getSharedPreferences("doctor_user", 0).edit().remove("status").commit();

        Activity main = route(launch());
        assertTrue(main instanceof MainActivity);
        assertEquals("1", DoctorApplication.doctor.getStatus());
        assertEquals("张明", DoctorApplication.doctor.getUserInfo().realname);
        // The IM connection is made asynchronously, so the test waits for it before checking the
        // user id "1001".
        waitFor(() -> RongIMClient.getInstance().isConnected());
        assertEquals("1001", RongIMClient.getInstance().getCurrentUserId());
    }

    @Test
    public void loginTheServerNoLongerKnowsOrNoNetworkIsTold() {
        ValueStorage.put("isFirstIn", false);
        // Plants a recent saved login with auth "expired" for user 1001; the splash is expected to
        // reject it and route to LoginActivity with the login-timeout toast.
        RuntimeEnvironment.getApplication().getSharedPreferences("doctor_user", 0).edit()
                .putBoolean("isLogin", true).putString("auth", "expired").putInt("user_id", 1001)
                .putLong("last_login_time", System.currentTimeMillis()).commit();
        Activity login = route(launch());
        assertTrue(login instanceof LoginActivity);
        assertEquals("登录超时，请重新登录", ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself as offline; the toast appears at once,
        // and after 3 s MainActivity is started anyway.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity offline = launch();
        assertEquals("当前网络未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineStartsRestoreTheSavedProfileEachTime() {
        ValueStorage.put("isFirstIn", false);
        // The account is changed before login so the cached profile picks up the speciality and a
        // tag; the finally restores the backend store while the cached copy keeps the values.
        JsonObject account = AppTestSupport.backend().store.account("13800000001");
        JsonObject tag = new JsonObject();
        tag.addProperty("id", "1");
        tag.addProperty("title", "医术精湛");
        tag.addProperty("mark", "1");
        account.addProperty("speciality", "高血压、糖尿病");
        account.getAsJsonArray("impression_tag").add(tag);
        try {
            Screens.login("13800000001", "123456");
        } finally {
            account.addProperty("speciality", "");
            account.getAsJsonArray("impression_tag").remove(tag);
        }
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Two offline starts in a row, each expected to reach MainActivity.
        for (int start = 0; start < 2; start++) {
            Activity offline = launch();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(MainActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
        }
        // With no network and the backend account already reset, these values can only come from
        // the saved profile.
        assertEquals("高血压、糖尿病", DoctorApplication.doctor.getUserInfo().speciality);
        assertEquals("医术精湛", DoctorApplication.doctor.getUserInfo().tags.get(0).getTitle());
    }

    @Test
    public void aVersionCheckThatFailsOrLacksItsFieldsStillRoutes() {
        String versionUrl = HttpManager.updateversion;
        // Points the version check at a path the backend does not serve; the start must still
        // reach the guide, showing the network-error toast.
        HttpManager.updateversion = AppTestSupport.backend().url() + "/api/none";
        assertTrue(route(launch()) instanceof GuideActivity);
        assertEquals("网络错误,请检查网络设置", ShadowToast.getTextOfLatestToast());

        HttpManager.updateversion = versionUrl;
        // The second case removes "version" from the seed to check a reply missing its fields; the
        // finally puts it back.
        JsonElement version = AppTestSupport.backend().store.seed.remove("version");
        try {
            assertTrue(route(launch()) instanceof GuideActivity);
        } finally {
            AppTestSupport.backend().store.seed.add("version", version);
        }
    }
}
