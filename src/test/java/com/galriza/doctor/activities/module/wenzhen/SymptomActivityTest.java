/*
 * Drives the symptom picker end to end from a logged-in doctor's private chat with member 3001.
 * The test waits for the IM connection, opens the chat, and finds the "问诊单" button by searching
 * the chat window's view tree. It then clicks through the body-part list of the SymptomActivity
 * that opens. Body parts are clicked by list position: one part shows symptoms, one has none and
 * only shows a toast, and one offers a symptom in a second list. Returning the picker's result to
 * the chat must make the chosen symptom the first message of that conversation, carried as an
 * InterrogationMessage.
 */
package com.galriza.doctor.activities.module.wenzhen;

import static com.galriza.doctor.AppTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.galriza.doctor.AppTestRunner;
import com.galriza.doctor.R;
import com.galriza.doctor.Screens;

import io.rong.imkit.InterrogationMessage;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Symptoms by body part, chosen from the chat's interrogation plugin and sent as a card. */
@RunWith(AppTestRunner.class)
public class SymptomActivityTest {

    /**
     * Searches depth-first, children in index order, so the first matching Button in pre-order
     * wins; contentEquals compares characters, so styled text still matches, and null comes back
     * when nothing matches.
     */
    private static Button button(View root, String text) {
        if (root instanceof Button && text.contentEquals(((Button) root).getText())) return (Button) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = button(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * getChildAt counts only attached rows, so the child index equals the adapter position only
     * while the list is scrolled to its top; the position is also passed as the item id.
     */
    private static void click(Activity screen, int list, int position) {
        ListView view = (ListView) screen.findViewById(list);
        view.performItemClick(view.getChildAt(position), position, position);
    }

    @Test
    public void aPartsSymptomIsChosenAndSentAndAPartWithoutSymptomsIsTold() {
        Activity main = Screens.login("13800000001", "123456");
        // The chat can only be started on a connected client, so the test waits for the connection
        // first.
        waitFor(() -> RongIMClient.getInstance().isConnected());
        RongIM.getInstance().startPrivateChat(main, "3001", "陈静");
        Activity chat = Screens.next(main);
        // Runs pending main-thread work so the chat's extension buttons exist before the tree is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        button(chat.getWindow().getDecorView(), "问诊单").performClick();
        Activity symptoms = Screens.next(chat);
        assertTrue(symptoms instanceof SymptomActivity);
        // Waits for the first body part's symptoms, which proves the part list and its default
        // selection have loaded.
        Screens.awaitText(symptoms, "[头痛] [头晕]");
        System.out.println("screen " + Screens.describe(symptoms));
        assertTrue(Screens.describe(symptoms).contains("[图标选择]"));
        assertTrue(Screens.describe(symptoms).contains("[文字选择]"));

        // Clears earlier records so the count below covers only the three clicks that follow.
        ShadowDialog.reset();
        click(symptoms, R.id.list, 2);
        click(symptoms, R.id.list, 3);
        click(symptoms, R.id.list, 0);
        // The three clicks together must have shown exactly two dialogs, and the wait ends only
        // once neither is still showing; after that, part 0's symptoms are back and part 2's are
        // gone.
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 2
                && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertTrue(Screens.describe(symptoms).contains("[头痛] [头晕]"));
        assertFalse(Screens.describe(symptoms).contains("关节疼痛"));

        click(symptoms, R.id.list, 1);
        // Part 1 has no symptoms, so the screen answers with this toast instead of a list.
        waitFor(() -> "相关症状陆续开发中，敬请期待".equals(ShadowToast.getTextOfLatestToast()));
        click(symptoms, R.id.list, 2);
        Screens.awaitText(symptoms, "[关节疼痛]");
        click(symptoms, R.id.list2, 0);
        // Hands the picker's result to the chat, which does the sending; without this step nothing
        // reaches the conversation.
        Screens.returnResult(symptoms, chat);
        // Only the first message is checked, so it must be the card itself, with the chosen
        // symptom as its content.
        waitFor(() -> {
            List<Message> sent = RongIMClient.getInstance()
                    .getConversation(Conversation.ConversationType.PRIVATE, "3001").getMessages();
            return !sent.isEmpty() && sent.get(0).getContent() instanceof InterrogationMessage
                    && "关节疼痛".equals(((InterrogationMessage) sent.get(0).getContent()).getContent());
        });
    }
}
