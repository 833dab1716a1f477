/* Stand-in for the RongCloud IM SDK: a conversation with one target, its messages and unread count. */
package io.rong.imlib.model;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
    public enum ConversationType { PRIVATE, DISCUSSION, GROUP, CHATROOM, CUSTOMER_SERVICE, SYSTEM }

    private final ConversationType conversationType;
    private final String targetId;
    private String conversationTitle;
    final List<Message> messages = new ArrayList<>();

    public Conversation(ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getConversationTitle() {
        return conversationTitle;
    }

    public void setConversationTitle(String conversationTitle) {
        this.conversationTitle = conversationTitle;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public MessageContent getLatestMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1).getContent();
    }

    public long getSentTime() {
        return messages.isEmpty() ? 0 : messages.get(messages.size() - 1).getSentTime();
    }

    /**
     * This count is worked out from the in-memory message list and counts only received messages
     * not yet marked read. The SDK's Conversation reports a stored unread count instead.
     */
    public int getUnreadMessageCount() {
        int count = 0;
        for (Message m : messages) {
            if (!m.isRead() && m.getMessageDirection() == Message.MessageDirection.RECEIVE) count++;
        }
        return count;
    }
}
