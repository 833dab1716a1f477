package com.galriza.doctor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galriza.backend.BackendServer;
import com.galriza.doctor.utils.Const;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.function.BooleanSupplier;

/** The backend replacement that AppTestRunner started; waits on the main looper. */
public final class AppTestSupport {

    private AppTestSupport() {}

    public static BackendServer backend() {
        return AppTestRunner.SERVER;
    }

    /** What a new install of the app starts with: no screens, the IM client not connected, no messages,
     * the body parts built once. */
    public static void newProcess() {
        // Emptied before initSymptomList, so the list holds only what that call builds.
        DoctorApplication.list.clear();
        Const.symptomList.clear();
        Const.initSymptomList();
        RongIMClient.getInstance().disconnect();
        RongIMClient.getInstance().setShownConversation(null);
        // Removes every conversation still held, so message counts never carry over from an
        // earlier test.
        for (Conversation c : RongIMClient.getInstance().getConversationList()) {
            RongIMClient.getInstance().removeConversation(c.getConversationType(), c.getTargetId());
        }
    }

    /** How many requests (or SMS) the server has logged whose line holds the text; requests of other screens
     * may be logged meanwhile, so the log is read under its lock. */
    public static long logged(String text) {
        synchronized (backend().store.log) {
            // Counts matching lines, not matches. The server lives for the whole run, so lines
            // logged by earlier tests count too.
            return backend().store.log.stream().filter(line -> line.contains(text)).count();
        }
    }

    /** Idles the main looper until the condition holds (requests answer on the main thread). */
    public static void waitFor(BooleanSupplier condition) {
        // The limit is 10 s of wall time, not looper time.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // Idling runs the callbacks that answers have posted. The sleep gives the server
            // thread time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /** The device's pictures: one photo. */
    public static class Gallery extends android.content.ContentProvider {
        private final String path;

        public Gallery(String path) {
            this.path = path;
        }

        @Override
        public boolean onCreate() {
            // Returns true so the provider counts as loaded.
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[] {android.provider.MediaStore.Images.Media._ID, android.provider.MediaStore.Images.Media.DATA});
            // Every query, whatever its uri, selection or order, gets this one row with id 1.
            cursor.addRow(new Object[] {1, path});
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

}
