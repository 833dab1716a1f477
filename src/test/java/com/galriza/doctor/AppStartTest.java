package com.galriza.doctor;

import static com.galriza.doctor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.galriza.doctor.activities.GuideActivity;
import com.galriza.doctor.activities.InHealthLeadActivity;
import com.galriza.doctor.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The start: the launcher of the manifest, on a new install, goes to the guide, then to login. */
@RunWith(AppTestRunner.class)
public class AppStartTest {

    @Test
    public void newInstallGoesThroughGuideToLogin() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.galriza.doctor");
        assertEquals(InHealthLeadActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(InHealthLeadActivity.class, launch).setup().get();
        System.out.println("screen " + Screens.describe(splash));
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        Activity guide = Screens.next(splash);
        System.out.println("screen " + Screens.describe(guide));
        assertTrue(guide instanceof GuideActivity);

        ((android.support.v4.view.ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View start = null;
        android.view.ViewGroup pager = (android.view.ViewGroup) guide.findViewById(R.id.viewpager);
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
}
