/* Stand-in for the RongCloud IM SDK (not served by any registry): an in-process message store.
 * connect() with a token connects as the user before the token's first ':' (the whole token if none),
 * a sent message is stored in its conversation and handed to the listeners, deliver() brings in a
 * message from another user as the IM server would (to the conversation screen being shown, then to the
 * app's listener), kickedOffline() acts as a login elsewhere. */
package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every call here runs synchronously in memory and calls its listeners and callbacks before it
 * returns, where the RongCloud SDK talks to its server asynchronously. connect accepts any
 * non-blank token and takes the user id from the token's text instead of having a server check it.
 * sendMessage ignores both push arguments and the second overload's result callback. It fails only
 * when not connected, and it takes ids from the same counter as delivered messages.
 * getConversation adds an empty conversation on lookup, but getConversationList returns only
 * conversations that hold messages, sorted by sent time with the newest first.
 */
public class RongIMClient {
    public enum ErrorCode { RC_NET_UNAVAILABLE, RC_MSG_SEND_FAIL, NOT_CONNECTED, UNKNOWN }

    public interface ConnectionStatusListener {
        enum ConnectionStatus { CONNECTED, CONNECTING, DISCONNECTED, NETWORK_UNAVAILABLE, KICKED_OFFLINE_BY_OTHER_CLIENT }

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    /** Hands a message to the sender before it is stored (may change it) and after it is sent. */
    public interface SendListener {
        Message onSend(Message message);

        void onSent(Message message);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }

    public abstract static class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    private static final RongIMClient INSTANCE = new RongIMClient();

    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private String currentUserId;
    private int nextMessageId = 1;
    private ConnectionStatusListener connectionStatusListener;
    private OnReceiveMessageListener receiveMessageListener;
    private OnReceiveMessageListener shownConversation;
    private SendListener sendListener;

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        INSTANCE.connectionStatusListener = listener;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        INSTANCE.receiveMessageListener = listener;
    }

    /** The kit's conversation screen while it is shown (null when none is). */
    public void setShownConversation(OnReceiveMessageListener screen) {
        shownConversation = screen;
    }

    public void setSendListener(SendListener listener) {
        sendListener = listener;
    }

    public void connect(String token, ConnectCallback callback) {
        if (token == null || token.trim().isEmpty()) {
            callback.onTokenIncorrect();
            return;
        }
        int colon = token.indexOf(':');
        currentUserId = colon > 0 ? token.substring(0, colon) : token;
        changed(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        callback.onSuccess(currentUserId);
    }

    public boolean isConnected() {
        return currentUserId != null;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void disconnect() {
        if (currentUserId == null) return;
        currentUserId = null;
        changed(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    /** Another device logged in with this account: the server ends this connection. */
    public void kickedOffline() {
        currentUserId = null;
        changed(ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
    }

    private void changed(ConnectionStatusListener.ConnectionStatus status) {
        if (connectionStatusListener != null) connectionStatusListener.onChanged(status);
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + "/" + targetId;
    }

    public Conversation getConversation(Conversation.ConversationType type, String targetId) {
        return conversations.computeIfAbsent(key(type, targetId), k -> new Conversation(type, targetId));
    }

    /** Conversations that hold messages, the latest first. */
    public List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<>();
        for (Conversation c : conversations.values()) {
            if (!c.getMessages().isEmpty()) list.add(c);
        }
        list.sort((a, b) -> Long.compare(b.getSentTime(), a.getSentTime()));
        return list;
    }

    public void sendMessage(Message message, String pushContent, String pushData, SendMessageCallback callback) {
        if (currentUserId == null) {
            if (callback != null) callback.onError(0, ErrorCode.NOT_CONNECTED);
            return;
        }
        if (sendListener != null) message = sendListener.onSend(message);
        message.setMessageId(nextMessageId++);
        message.setSenderUserId(currentUserId);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentTime(System.currentTimeMillis());
        message.setRead(true);
        getConversation(message.getConversationType(), message.getTargetId()).getMessages().add(message);
        if (callback != null) callback.onSuccess(message.getMessageId());
        if (sendListener != null) sendListener.onSent(message);
    }

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, SendMessageCallback callback,
                            ResultCallback<Message> resultCallback) {
        sendMessage(Message.obtain(targetId, type, content), pushContent, pushData, callback);
    }

    /** A message from another user arrives, as the IM server would push it. */
    public Message deliver(String senderUserId, MessageContent content) {
        Message message = Message.obtain(senderUserId, Conversation.ConversationType.PRIVATE, content);
        message.setMessageId(nextMessageId++);
        message.setSenderUserId(senderUserId);
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        message.setSentTime(System.currentTimeMillis());
        getConversation(message.getConversationType(), senderUserId).getMessages().add(message);
        if (shownConversation != null) shownConversation.onReceived(message, 0);
        if (receiveMessageListener != null) receiveMessageListener.onReceived(message, 0);
        return message;
    }

    public int getTotalUnreadCount() {
        int count = 0;
        for (Conversation c : conversations.values()) count += c.getUnreadMessageCount();
        return count;
    }

    public int getUnreadCount(Conversation.ConversationType type, String targetId) {
        Conversation c = conversations.get(key(type, targetId));
        return c == null ? 0 : c.getUnreadMessageCount();
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                          ResultCallback<Boolean> callback) {
        Conversation c = conversations.get(key(type, targetId));
        if (c != null) {
            for (Message m : c.getMessages()) m.setRead(true);
        }
        if (callback != null) callback.onSuccess(true);
    }

    public void clearMessages(Conversation.ConversationType type, String targetId) {
        Conversation c = conversations.get(key(type, targetId));
        if (c != null) c.getMessages().clear();
    }

    public void removeConversation(Conversation.ConversationType type, String targetId) {
        conversations.remove(key(type, targetId));
    }
}
