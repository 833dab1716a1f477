package com.galriza.doctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galriza.doctor.activities.LoginActivity;

import org.robolectric.Robolectric;

/** Starts the screens the app starts, and reads what a screen shows. */
public final class Screens {

    private Screens() {}

    /** Starts, as an activity of its own, the screen that the given one started last. */
    public static Activity next(Activity from) {
        // Consumes the intent, so a second call sees the screen started after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
        try {
            // Implicit intents are resolved through the package manager to find the activity
            // class.
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : from.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
            Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
            // The activity gets a copy. The map keeps the intent as the caller sent it, so
            // returnResult can match it to the caller's request.
            Activity started = Robolectric.buildActivity(cls, new Intent(intent)).setup().get();
            STARTED_BY.put(started, intent);
            return started;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The intents that started the screens of next(), as their callers sent them. */
    private static final java.util.Map<Activity, Intent> STARTED_BY = new java.util.WeakHashMap<>();

    /** Hands the result of a finished screen back to the screen that started it. */
    public static void returnResult(Activity finished, Activity caller) {
        // Screens built directly rather than through next() fall back to their own intent.
        Intent request = STARTED_BY.containsKey(finished) ? STARTED_BY.get(finished) : finished.getIntent();
        // The request intent must be the one the caller started, so the caller's shadow can find
        // the matching request code.
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    public static void fill(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Waits until the screen starts another one, and starts it. */
    public static Activity awaitNext(Activity from) {
        // Peeks, so next() still finds the intent.
        AppTestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from);
    }

    /** Logs in from the login screen; returns the screen it opens. */
    public static Activity login(String phone, String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, R.id.phone, phone);
        fill(login, R.id.password, password);
        login.findViewById(R.id.btn_login).performClick();
        return awaitNext(login);
    }

    /** Switches the main screen's tab, as a tap on its indicator does; returns what the screen shows. */
    public static String tab(Activity main, int index) {
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        // Runs the work the new tab posted before its texts are read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        return describe(main);
    }

    /** Waits until the screen shows the text. */
    public static void awaitText(Activity activity, String text) {
        AppTestSupport.waitFor(() -> describe(activity).contains(text));
    }

    /** Pulls a pull-to-refresh view down from its top (or up from its end) and lets go, as a finger does. */
    public static void pull(View view, boolean down) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // Down starts 10 px from the top and moves +60 per step. Up starts at 910 and moves −60.
        // After 15 moves, down ends at 910 and up at 10.
        int from = down ? 10 : 910;
        int step = down ? 60 : -60;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 15; i++) {
            // Each move is 1 ms after the last, so the gesture spans 15 ms before the release at
            // t+20.
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i, android.view.MotionEvent.ACTION_MOVE, x, from + i * step, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, x, from + 15 * step, 0));
    }

    /** The screen's class and its visible texts. */
    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder(activity.getClass().getName()).append(':');
        texts(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(View view, StringBuilder sb) {
        // A hidden or gone view is skipped with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty text falls back to the hint. Each one is added as " [text]", e.g.
            // "…LoginActivity: [a] [b]".
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) sb.append(" [").append(text).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), sb);
        }
    }
}
