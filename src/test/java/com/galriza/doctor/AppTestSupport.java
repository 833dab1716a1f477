package com.galriza.doctor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galriza.backend.BackendServer;
import com.galriza.backend.Store;

import java.util.function.BooleanSupplier;

/** Starts the backend replacement once and points the app at it; waits on the main looper. */
public final class AppTestSupport {
    private static BackendServer server;

    private AppTestSupport() {}

    public static synchronized BackendServer backend() {
        if (server == null) {
            try {
                server = new BackendServer(new Store());
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("doctor.server", server.url());
        }
        return server;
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
