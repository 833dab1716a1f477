/*
 * Lists the chat conversations held by the RongIM client, showing the peer name, the latest
 * message text and the unread count, and opens a private chat on tap. getConversationList rebuilds
 * mConversations and the matching mData rows on every onResume, so a list position maps to the
 * same index in both. The static isTomenzhen flag makes the next resume also open
 * ReceiveConsultationActivity once.
 */
package com.galriza.doctor.activities.moreui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.galriza.doctor.BaseFragment;
import com.galriza.doctor.R;
import com.galriza.doctor.activities.module.huizhen.ReceiveConsultationActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会话列表：对方、最后一条消息、未读数；点击进入会话
 */
public class ChatFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /** 首页“门诊”入口进入消息页时为 true */
    public static boolean isTomenzhen;
    /**
     * Display rows, kept index-aligned with mConversations.
     */
    private final List<Map<String, String>> mData = new ArrayList<>();
    /**
     * The conversation behind each row, read back by position in onItemClick.
     */
    private final List<Conversation> mConversations = new ArrayList<>();
    private SimpleAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_layout, container, false);
        ListView list = (ListView) view.findViewById(R.id.listview);
        mAdapter = new SimpleAdapter(getActivity(), mData, R.layout.listitem_conversation_layout,
                new String[]{"name", "content", "count"}, new int[]{R.id.name, R.id.content, R.id.count});
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getConversationList();
        // The flag is cleared before the activity starts, so coming back to this fragment does not
        // open it again.
        if (isTomenzhen) {
            isTomenzhen = false;
            startActivity(new Intent(getActivity(), ReceiveConsultationActivity.class));
        }
    }

    /** 重新读取会话列表 */
    public void getConversationList() {
        mData.clear();
        mConversations.clear();
        // With no RongIM instance, both lists stay empty and the screen shows no rows.
        if (RongIM.getInstance() != null) {
            mConversations.addAll(RongIM.getInstance().getRongIMClient().getConversationList());
        }
        for (Conversation c : mConversations) {
            Map<String, String> item = new HashMap<>();
            item.put("name", nameOf(c));
            MessageContent latest = c.getLatestMessage();
            // A text message shows its content, a missing latest message shows empty text, and any
            // other message type shows [消息].
            item.put("content", latest instanceof TextMessage ? ((TextMessage) latest).getContent()
                    : latest == null ? "" : "[消息]");
            // Zero unread gives an empty string so the badge shows nothing; for example, 3 unread
            // shows "3".
            item.put("count", c.getUnreadMessageCount() > 0 ? String.valueOf(c.getUnreadMessageCount()) : "");
            mData.add(item);
        }
        // getConversationList is public and may run before onCreateView has built the adapter, so
        // the adapter is notified only once it exists.
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    private static String nameOf(Conversation c) {
        UserInfo info = RongIM.getInstance().getUserInfo(c.getTargetId());
        // Falls back to the raw target id when no user info is found for it.
        return info != null ? info.getName() : c.getTargetId();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The index is valid here because mConversations and mData are filled together in the same
        // loop.
        Conversation c = mConversations.get(position);
        RongIM.getInstance().startPrivateChat(getActivity(), c.getTargetId(), nameOf(c));
    }
}
