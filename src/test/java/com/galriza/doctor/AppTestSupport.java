package com.galriza.doctor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galriza.backend.BackendServer;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.function.BooleanSupplier;

/** The backend replacement that AppTestRunner started; waits on the main looper. */
public final class AppTestSupport {

    private AppTestSupport() {}

    public static BackendServer backend() {
        return AppTestRunner.SERVER;
    }

    /** What a new install of the app starts with: no screens, the IM client not connected, no messages. */
    public static void newProcess() {
        DoctorApplication.list.clear();
        RongIMClient.getInstance().disconnect();
        for (Conversation c : RongIMClient.getInstance().getConversationList()) {
            RongIMClient.getInstance().removeConversation(c.getConversationType(), c.getTargetId());
        }
    }

    /** Idles the main looper until the condition holds (requests answer on the main thread). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
