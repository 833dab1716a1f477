/*
 * Checks the system-message list against messages seeded in the test backend. The first test marks
 * every message unread and opens the second one. That message's web page must open, and only that
 * message must become read on the server. The second test adds ten messages so the list spans more
 * than one page. It makes the request for the next page fail by corrupting the stored auth token,
 * then restores the token and pulls again. The retried pull must bring the page that failed.
 */
package com.galriza.doctor.activities.moreui;

import static com.galriza.doctor.AppTestSupport.backend;
import static com.galriza.doctor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.galriza.doctor.AppTestRunner;
import com.galriza.doctor.R;
import com.galriza.doctor.Screens;
import com.galriza.doctor.activities.moreui.activity.MessageListActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** System messages. */
@RunWith(AppTestRunner.class)
public class MessageListActivityTest {

    @Test
    public void messagesAreListedAndOpeningOneMarksItRead() {
        // Every seeded message starts unread, so the change to "1" below can only come from
        // opening it.
        backend().store.seed.getAsJsonArray("messages").forEach(m -> m.getAsJsonObject().addProperty("is_read", "0"));
        Screens.login("13800000001", "123456");
        Activity messages = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        Screens.awaitText(messages, "[您的资料已通过审核] [2026-12-08 09:00]");
        System.out.println("screen " + Screens.describe(messages));
        ListView list = ((PullToRefreshListView) messages.findViewById(R.id.listview)).getRefreshableView();
        // Position 2 with id 1 refers to the second seeded message, id 902, whose page must open
        // and whose read flag the server must set.
        list.performItemClick(list.getChildAt(2), 2, 1);
        Intent page = shadowOf(messages).getNextStartedActivity();
        assertEquals(backend().url() + "/notification/view/id/902", page.getStringExtra("loadURL"));
        JsonObject opened = backend().store.seed.getAsJsonArray("messages").get(1).getAsJsonObject();
        waitFor(() -> "1".equals(opened.get("is_read").getAsString()));
        // The first message stays unread, so only the opened message is marked.
        assertEquals("0", backend().store.seed.getAsJsonArray("messages").get(0).getAsJsonObject().get("is_read").getAsString());
    }

    /** A screen tall enough to show a whole page, so that its end can be pulled. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void aFailedLoadOfMoreIsAskedForAgain() {
        // Ten copies of the first message get ids 910 to 919 and contents 随访提醒0 to 随访提醒9; they are
        // removed in finally so the shared seed is restored.
        JsonArray all = backend().store.seed.getAsJsonArray("messages");
        JsonArray added = new JsonArray();
        for (int i = 0; i < 10; i++) {
            JsonObject more = all.get(0).getAsJsonObject().deepCopy();
            more.addProperty("id", String.valueOf(910 + i));
            more.addProperty("content", "随访提醒" + i);
            added.add(more);
        }
        all.addAll(added);
        try {
            Screens.login("13800000001", "123456");
            Activity messages = Robolectric.buildActivity(MessageListActivity.class).setup().get();
            // The first page reaches 随访提醒7, so 随访提醒9 can only arrive with a further page.
            Screens.awaitText(messages, "[随访提醒7]");
            PullToRefreshListView view = (PullToRefreshListView) messages.findViewById(R.id.listview);
            // The real token is kept aside, and "expired" replaces it so the next request is
            // refused by the server.
            String auth = messages.getSharedPreferences("doctor_user", 0).getString("auth", "");
            messages.getSharedPreferences("doctor_user", 0).edit().putString("auth", "expired").commit();
            Screens.pull(view, false);
            // Waits for the failed load to end its refreshing state before the token is put back.
            waitFor(() -> !view.isRefreshing());
            messages.getSharedPreferences("doctor_user", 0).edit().putString("auth", auth).commit();
            // With the token restored, the same pull must now succeed and show the message that
            // the failed load missed.
            Screens.pull(view, false);
            Screens.awaitText(messages, "[随访提醒9]");
        } finally {
            for (com.google.gson.JsonElement e : added) all.remove(e);
        }
    }
}
