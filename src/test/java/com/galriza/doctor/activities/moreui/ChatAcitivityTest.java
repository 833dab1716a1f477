package com.galriza.doctor.activities.moreui;

import static com.galriza.doctor.AppTestSupport.backend;
import static com.galriza.doctor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.galriza.doctor.AppTestRunner;
import com.galriza.doctor.R;
import com.galriza.doctor.Screens;
import com.galriza.doctor.activities.FuruiWebActivity;
import com.galriza.doctor.activities.LoginActivity;
import com.galriza.doctor.activities.OpenRpActivity;
import com.galriza.doctor.activities.moreui.activity.ChatAcitivity;
import com.galriza.doctor.activities.moreui.activity.ImageShowActivity;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.InterrogationMessage;
import io.rong.imkit.RongIM;
import io.rong.imkit.RpMessage;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Chat. */
@RunWith(AppTestRunner.class)
public class ChatAcitivityTest {

    /**
     * Depth-first search for the first view of type whose text matches. A null text matches any
     * view of that type. A non-null text casts to TextView, so type must be a TextView subclass.
     */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.contentEquals(((android.widget.TextView) root).getText()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Logs in and waits for the IM connection, which later deliveries and sends rely on.
     */
    private static Activity loggedIn() {
        Activity main = Screens.login("13800000001", "123456");
        waitFor(() -> RongIMClient.getInstance().isConnected());
        return main;
    }

    private static Activity openChat(Activity from) {
        RongIM.getInstance().startPrivateChat(from, "3001", "陈静");
        Activity chat = Screens.next(from);
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    /**
     * Position counts visible rows of the first ListView under de_content. The item id passed is
     * always 0.
     */
    private static void tapMessage(Activity chat, int position) {
        ListView list = find(chat.findViewById(R.id.de_content), ListView.class, null);
        list.performItemClick(list.getChildAt(position), position, 0);
    }

    @Test
    public void conversationSendsAndShowsTextImageAndVoiceAndIsListedWithItsCount() {
        Activity main = loggedIn();
        RongIMClient.getInstance().deliver("3001", TextMessage.obtain("医生您好，我头疼"));
        // Before user info arrives, tab 1 shows the last message and an unread count of 1 without
        // the name. Leaving the tab and coming back renders the name fetched since.
        assertTrue(Screens.tab(main, 1).contains("[医生您好，我头疼] [1]"));
        waitFor(() -> RongIM.getInstance().getUserInfo("3001") != null);
        Screens.tab(main, 0);
        assertTrue(Screens.tab(main, 1).contains("[陈静] [医生您好，我头疼] [1]"));

        ListView conversations = (ListView) main.findViewById(R.id.listview);
        conversations.performItemClick(conversations.getChildAt(0), 0, 0);
        Activity chat = Screens.next(main);
        shadowOf(Looper.getMainLooper()).idle();
        // A pause and resume must not add a second conversation view, so de_content still has one
        // child.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(chat);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) chat.findViewById(R.id.de_content)).getChildCount());
        assertTrue(Screens.describe(chat).contains("[陈静] [医生您好，我头疼]"));
        RongIMClient.getInstance().deliver("3001", TextMessage.obtain("疼了两天"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Screens.describe(chat).contains("[医生您好，我头疼] [疼了两天]"));

        find(chat.getWindow().getDecorView(), android.widget.EditText.class, null).setText("请问疼了多久？");
        find(chat.getWindow().getDecorView(), Button.class, "发送").performClick();
        find(chat.getWindow().getDecorView(), Button.class, "图片").performClick();
        Intent pick = shadowOf(chat).getNextStartedActivity();
        // Answers the picker with a file URI, as if a gallery had returned it.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/head.jpg")));
        Button voice = find(chat.getWindow().getDecorView(), Button.class, "按住说话");
        // Holding the voice button for 3 seconds of looper time records a message shown as 3".
        long t = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("screen " + Screens.describe(chat));
        assertTrue(Screens.describe(chat).contains("[疼了两天] [请问疼了多久？] [[语音] 3\"]"));
        // Index 3 counts from the oldest message: two received texts, the sent text, then the
        // image.
        assertTrue(RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, "3001")
                .getMessages().get(3).getContent() instanceof ImageMessage);
        // Opening the chat clears the unread count. Talking to the patient sets communicate_status
        // to "1" on the server.
        assertEquals(0, RongIMClient.getInstance().getTotalUnreadCount());
        waitFor(() -> "1".equals(backend().store.seed.getAsJsonArray("patients").get(0).getAsJsonObject()
                .get("communicate_status").getAsString()));
    }

    @Test
    public void messageTapsOpenRedPacketsInterrogationsAndImages() {
        Activity main = loggedIn();
        RongIMClient client = RongIMClient.getInstance();
        // Delivery order fixes rows 0 to 3 for the taps below: two red packets, an interrogation,
        // an image.
        client.deliver("3001", new RpMessage("{\"content\":\"谢谢医生\",\"rewardID\":\"801\"}".getBytes()));
        client.deliver("3001", new RpMessage("{\"content\":\"祝好\",\"rewardID\":\"802\"}".getBytes()));
        client.deliver("3001", new InterrogationMessage("{\"content\":\"问诊单\",\"interrogationID\":\"9\"}".getBytes()));
        client.deliver("3001", ImageMessage.obtain(Uri.parse("http://img/1.jpg"), Uri.parse("http://img/1.jpg")));
        Activity chat = openChat(main);
        System.out.println("screen " + Screens.describe(chat));

        // A real 72x72 PNG is served as the payer's avatar, so the opened packet can load a photo.
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        backend().store.files.put("avatar72.png", png.toByteArray());
        JsonObject payer = backend().store.seed.getAsJsonArray("patients").get(0).getAsJsonObject();
        payer.addProperty("avatar", backend().url() + "/files/avatar72.png");
        tapMessage(chat, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.open) != null);
        Dialog packet = ShadowDialog.getLatestDialog();
        assertEquals("谢谢医生", ((android.widget.TextView) packet.findViewById(R.id.comment)).getText().toString());
        Activity opened;
        try {
            packet.findViewById(R.id.open).performClick();
            opened = Screens.awaitNext(chat);
            waitFor(() -> ((ImageView) opened.findViewById(R.id.photo)).getDrawable() != null);
        } finally {
            // Restored in finally so the shared seed is unchanged for other tests even if a wait
            // fails.
            payer.addProperty("avatar", "");
        }
        assertTrue(opened instanceof OpenRpActivity);
        assertTrue(Screens.describe(opened).contains("[陈静的酬谢] [谢谢医生] [20.00]"));
        // Loading the avatar must leave no recycled bitmap in the image loader's memory cache.
        MemoryCacheAware<String, Bitmap> cache = ImageLoader.getInstance().getMemoryCache();
        for (String key : cache.keys()) assertFalse(key, cache.get(key).isRecycled());

        // An opened packet reopens its screen. The second packet is reported as expired.
        tapMessage(chat, 0);
        assertTrue(Screens.awaitNext(chat) instanceof OpenRpActivity);
        tapMessage(chat, 1);
        waitFor(() -> "领取失败，该红包已过期。".equals(ShadowToast.getTextOfLatestToast()));

        tapMessage(chat, 2);
        Intent web = shadowOf(chat).getNextStartedActivity();
        assertEquals(FuruiWebActivity.class.getName(), web.getComponent().getClassName());
        // user_id is the chat's target id.
        assertTrue(web.getStringExtra("loadURL").endsWith("/interrogation/listOfInterrogation?user_id=3001&tip=1"));
        tapMessage(chat, 3);
        Intent image = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImageShowActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("http://img/1.jpg", image.getStringExtra("remote_url"));
    }

    @Test
    public void aConversationOpensFromItsExtrasWithoutAUri() {
        loggedIn();
        // Extras alone, with no data URI, must be enough to build the conversation.
        Activity chat = Robolectric.buildActivity(ChatAcitivity.class, new Intent().putExtra("DEMO_COVERSATIONTYPE", "PRIVATE")
                .putExtra("DEMO_TARGETID", "3001").putExtra("DEMO_COVERSATION", "conversation")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) chat.findViewById(R.id.de_content)).getChildCount());
    }

    /** The texts of the conversation with a patient, as sent. */
    private static List<String> texts(String patient) {
        // Empty when no conversation exists. Every message is cast to TextMessage, so any other
        // content throws.
        List<String> texts = new java.util.ArrayList<>();
        Conversation c = RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, patient);
        if (c != null) c.getMessages().forEach(m -> texts.add(((TextMessage) m.getContent()).getContent()));
        return texts;
    }

    @Test
    public void aBroadcastSendsEachTextToEveryPatientAndAFailedOneEndsItsDialog() {
        Activity main = loggedIn();
        // Target "45" is a broadcast: each text sent here must reach every patient (3001, 3002,
        // 3004).
        RongIM.getInstance().startPrivateChat(main, "45", "群发");
        Activity chat = Screens.next(main);
        shadowOf(Looper.getMainLooper()).idle();
        for (String text : new String[] {"明早空腹复查", "记得带病历"}) {
            find(chat.getWindow().getDecorView(), android.widget.EditText.class, null).setText(text);
            find(chat.getWindow().getDecorView(), Button.class, "发送").performClick();
        }
        waitFor(() -> {
            // The looper is advanced inside the wait so posted sends can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return texts("3001").size() == 2 && texts("3002").size() == 2 && texts("3004").size() == 2;
        });
        for (String patient : new String[] {"3001", "3002", "3004"}) {
            // Compared as sets, so which texts arrived is checked but not their order.
            assertEquals(new java.util.HashSet<>(List.of("明早空腹复查", "记得带病历")), new java.util.HashSet<>(texts(patient)));
        }

        // An expired auth makes the broadcast fail. Its sending dialog must still close.
        com.galriza.doctor.DoctorApplication.doctor.setAUTH("expired");
        find(chat.getWindow().getDecorView(), android.widget.EditText.class, null).setText("周五停诊");
        find(chat.getWindow().getDecorView(), Button.class, "发送").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sending = ShadowDialog.getLatestDialog();
        waitFor(() -> !sending.isShowing());
    }

    @Test
    public void kickedOffConnectionGoesToLogin() {
        Activity main = loggedIn();
        // Being kicked off shows an alert. Confirming it starts login, clears isLogin and finishes
        // the main screen.
        RongIMClient.getInstance().kickedOffline();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("您的账号已经在别处登陆"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(main.getSharedPreferences("doctor_user", 0).getBoolean("isLogin", true));
        assertTrue(main.isFinishing());
    }
}
