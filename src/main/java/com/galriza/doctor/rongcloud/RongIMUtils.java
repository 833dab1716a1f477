/*
 * Wraps the RongCloud IM SDK in a lazily created shared instance. It connects with a cached token,
 * acts as the connection-status, send, receive and user-info listener, and installs the
 * private-chat input extensions. Those listeners and extensions are registered inside connect's
 * success callback, so checkToken or connect has to run first. After each successful send, onSent
 * either fans the message out to the doctor's patient list via sendToMore or asks the server, once
 * per patient id, to change the communication status. User info is served from the local UserDao
 * table and refreshed from the server in the background when a record or photo is missing.
 */
package com.galriza.doctor.rongcloud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.galriza.doctor.DoctorApplication;
import com.galriza.doctor.R;
import com.galriza.doctor.activities.moreui.activity.ChatAcitivity;
import com.galriza.doctor.activities.moreui.activity.MainActivity;
import com.galriza.doctor.data.db.CommonDaoMaster;
import com.galriza.doctor.data.db.UserDao;
import com.galriza.doctor.data.model.User;
import com.galriza.doctor.network.HttpRequestAPI;
import com.galriza.doctor.utils.StringUtils;
import com.gartenix.lib.http.JsonHttpResponseHandler;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息管理
 */
public class RongIMUtils implements RongIMClient.ConnectionStatusListener, RongIM.OnSendMessageListener,
        RongIM.UserInfoProvider, RongIMClient.OnReceiveMessageListener {

    private static RongIMUtils mRongIm;

    private RongIMUtils() {
    }

    /**
     * The instance is created on first call, and later calls return the same object. As a result,
     * members, targetId and dialog are shared by every caller.
     */
    public static RongIMUtils getInstance() {
        if (mRongIm == null) {
            mRongIm = new RongIMUtils();
        }
        return mRongIm;
    }

    /**
     * 断开连接
     * 
     * @param context
     */
    public void disConnect(Context context, boolean isReciveMsg) {
        // isReciveMsg is handed straight to RongIM.disconnect; the context argument is not used.
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().disconnect(isReciveMsg);
        }
    }

    /**
     * 清空某个会话
     * 
     * @param type
     * @param userid 消息接收方Id
     * @param isClearHostoryMessage 决定是否清空历史聊天信息（true为清空聊天信息，false为不清空）
     */

    public void clearConversation(Conversation.ConversationType type, String userid, boolean isClearHostoryMessage) {
        // History is deleted only when requested, but the conversation entry is removed in either
        // case.
        if (isClearHostoryMessage) {// 删除历史聊天信息
            RongIM.getInstance().getRongIMClient().clearMessages(type, userid);
        }
        RongIM.getInstance().getRongIMClient().removeConversation(type, userid);
    }

    /**
     * Patient ids for which the server answered the status-change request with "success". onSent
     * skips the request for ids already here. Entries are only ever added, so the set lasts as
     * long as the shared instance.
     */
    private HashMap<String, Boolean> members = new HashMap<String, Boolean>();
    /**
     * Target of the most recent successful send, overwritten on each onSent.
     */
    private String targetId;

    public void connect(String token) {
        try {
            // Listener and provider registration happens only in onSuccess. A failed or
            // token-rejected connect registers nothing and is only logged.
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onSuccess(final String userId) {
                    Log.d("Connect:", "Login successfully.");
                    setConnectionStatusListener();// 监听连接状态
                    RongIM.setOnReceiveMessageListener(RongIMUtils.this);
                    // 设置消息体内是否携带用户信息
                    RongIM.getInstance().setMessageAttachedUserInfo(true);
                    // 设置获取用户信息
                    RongIM.setUserInfoProvider(RongIMUtils.this, false);

                    // Same three providers that setProvider3 installs; each call creates a new
                    // InterrogationProvider with its own worker thread.
                    InputProvider.ExtendProvider[] provider = { new ImageInputProvider(RongContext.getInstance()),// 图片
                            new CameraInputProvider(RongContext.getInstance()),
                            new InterrogationProvider(RongContext.getInstance()) };
                    RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, provider);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.d("Connect:", "Login failed." + errorCode);
                }

                @Override
                public void onTokenIncorrect() {
                    Log.d("Connect:", "Login failed. token incorrect");
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown synchronously by RongIM.connect land here, and they are just
            // printed.
            e.printStackTrace();
        }
    }

    /**
     * 判断token是否存在
     * 
     * @param context
     * @return
     */
    public boolean checkToken(Context context) {
        // The token is read from the "doctor_user" preferences under "Token", which is where
        // cacheToken writes it. A null or empty token returns false without connecting. A true
        // result only means a connect attempt was started, not that it succeeded.
        String token = context.getSharedPreferences("doctor_user", 0).getString("Token", null);
        if (!TextUtils.isEmpty(token)) {
            connect(token);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获得消息内容
     * 
     * @param msgContent JSON格式的消息内容
     * @return
     */
    public String getContent(byte[] msgContent) {
        // The bytes are decoded with the default charset and parsed as JSON. For example,
        // {"content":"hi"} yields "hi". Malformed JSON or a missing "content" key yields the empty
        // string.
        String str = new String(msgContent);

        String content = "";
        try {
            content = new JSONObject(str).getString("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * 把返回的Token存下来
     * 
     * @param context
     * @param token
     */
    public static void cacheToken(Context context, String token) {
        SharedPreferences spf = context.getSharedPreferences("doctor_user", 0);
        // commit writes synchronously, so a checkToken call made right after this one sees the new
        // token.
        spf.edit().putString("Token", token).commit();
    }

    public void setConnectionStatusListener() {
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().getRongIMClient();
            // Registers this object so that onChanged receives connection-state changes.
            RongIMClientWrapper.setConnectionStatusListener(this);
        }
        // 发消息监听
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().setSendMessageListener(this);
        }
    }

    /**
     * 获取未读消息
     * 
     * @return
     */
    public int getTotalUnReadMessage() {
        int msgCount = 0;

        if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
            // Returns 0 whenever RongIM or its client is not available.
            msgCount = RongIM.getInstance().getRongIMClient().getTotalUnreadCount();

        }

        return msgCount;
    }

    /**
     * Also serves as a guard: while it is non-null, later kicked-offline events show no second
     * dialog. It goes back to null only when the dialog's button is pressed.
     */
    AlertDialog dialog;

    @SuppressLint("NewApi")
    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        if (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            Log.e("IMClient", "连接成功");
        } else if (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING) {
            Log.e("IMClient", "连接中");

        } else if (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED) {
            Log.e("IMClient", "断开连接");
        } else if (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE) {
            Log.e("IMClient", "网络不可用");
        } else if (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
            Log.e("IMClient", "其他设备登陆");
            // The last entry of DoctorApplication.list hosts the dialog. When the list is empty,
            // nothing is shown.
            if (DoctorApplication.list.size() > 0) {

                if (dialog == null) {
                    final Activity activity = DoctorApplication.list.get(DoctorApplication.list.size() - 1);
                    // The dialog is built and shown on the activity's UI thread, because Android
                    // views may only be touched there and this callback is not bound to that
                    // thread.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            dialog = new AlertDialog.Builder(activity).create();
                            dialog.setTitle((DoctorApplication.list.get(DoctorApplication.list.size() - 1))
                                    .getResources().getString(R.string.app_name));
                            dialog.setMessage("\r\n您的账号已经在别处登陆，为了您的账户安全，请您重新登陆！\r\n");
                            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {

                                @SuppressLint("NewApi")
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                    // The last activity in the list is looked up again at click
                                    // time and passed to exitLogin, which logs the user out.
                                    DoctorApplication.doctor.exitLogin(DoctorApplication.list.get(DoctorApplication.list.size() - 1));

                                    dialog = null;
                                }
                            });
                            // Not cancelable, so the only way out is the button, which always
                            // leads to exitLogin.
                            dialog.setCancelable(false);
                            try {
                                // A failure to show is only logged, and dialog keeps its value in
                                // that case.
                                dialog.show();
                            } catch (Exception e) {
                                Log.e("IMClient", "出错了。。。。。");
                            }
                        }
                    });// end runonthread

                }

            }
        } else {
            Log.e("IMClient", "其他错误");
        }
    }

    @Override
    public Message onSend(Message message) {
        // Every outgoing message passes through unchanged.
        return message;
    }

    @Override
    public boolean onSent(Message message, RongIM.SentMessageErrorCode errorCode) {
        // Only successful sends, signalled by a null error code, are acted on.
        if (errorCode == null) {
            targetId = message.getTargetId();

            // A send to target "45" is re-sent to each patient through sendToMore. Messages
            // carrying extra "more", which is what sendToMore stamps on its copies, skip the
            // status check.
            if (targetId.equals("45")) {// 转发给所有病人
                sendToMore(message);
            } else if (TextUtils.isEmpty(message.getExtra()) || !message.getExtra().equals("more")) {// 给病人发消息的检查
                // Ids are added to members only when the server replies "success". Any other reply
                // leaves the id absent, so the next send to that patient repeats the request.
                if (!members.containsKey(targetId)) {// 更改通信状态
                    HttpRequestAPI.changeCommunicateStatus(DoctorApplication.doctor.getAUTH(), targetId, responseHandler(targetId));
                }
            }
        }
        return false;
    }

    private void sendToMore(final Message message) {
        // SHOW_DIALOG is sent before the request, and the completion paths below each send
        // CLOSE_DIALOG.
        if (ChatAcitivity.mMoreHandler != null) {
            ChatAcitivity.mMoreHandler.sendEmptyMessage(ChatAcitivity.SHOW_DIALOG);
        }
        HttpRequestAPI.getMyPatient(new JsonHttpResponseHandler() {

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (ChatAcitivity.mMoreHandler != null) {
                    ChatAcitivity.mMoreHandler.sendEmptyMessage(ChatAcitivity.CLOSE_DIALOG);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    if (response.getString("status").equals("ok")) {

                        // data.data must be present and be a JSONArray. Otherwise the dialog is
                        // simply closed.
                        if (response.getJSONObject("data").has("data") && response.getJSONObject("data").get("data") instanceof JSONArray) {
                            final JSONArray arr = response.getJSONObject("data").getJSONArray("data");
                            // An empty patient list shows a toast and closes the dialog without
                            // sending anything.
                            if (arr.length() == 0) {
                                if (ChatAcitivity.mMoreHandler != null) {
                                    ChatAcitivity.mMoreHandler.sendEmptyMessage(ChatAcitivity.SHOW_TOAST);
                                    ChatAcitivity.mMoreHandler.sendEmptyMessage(ChatAcitivity.CLOSE_DIALOG);
                                }

                            } else {
                                final int _length = arr.length();

                                for (int i = 0; i < _length; i++) {
                                    final int postion = i;
                                    if (ChatAcitivity.mMoreHandler != null) {
                                        // All runnables are posted in the same loop with the same
                                        // 200 ms delay, so they run back to back about 200 ms
                                        // later rather than 200 ms apart. For example, with three
                                        // patients all three sends start at roughly 200 ms.
                                        ChatAcitivity.mMoreHandler.postDelayed(new Runnable() {

                                            // Captures the loop index so each runnable reads its
                                            // own patient entry from arr.
                                            final int _position = postion;

                                            @Override
                                            public void run() {
                                                try {
                                                    final String name = arr.getJSONObject(_position).getString("realname");
                                                    Log.d("onSendMessage", "给" + name + "发消息");
                                                    MessageContent _content = message.getContent();
                                                    MessageContent _sendContent = null;
                                                    // Only text, image and voice content are rebuilt as
                                                    // new content objects; for any other type
                                                    // _sendContent stays null.
                                                    if (_content instanceof TextMessage) {
                                                        _sendContent = TextMessage.obtain(((TextMessage) _content).getContent());
                                                    }
                                                    else if(_content instanceof ImageMessage){
                                                        _sendContent = ImageMessage.obtain(((ImageMessage)_content).getThumUri(), ((ImageMessage)_content).getLocalUri());
                                                    }else if(_content instanceof VoiceMessage){
                                                        _sendContent = VoiceMessage.obtain(((VoiceMessage)_content).getUri(), ((VoiceMessage)_content).getDuration());
                                                    }
                                                    // Each copy goes to the patient's "user_id" as a
                                                    // private conversation.
                                                    Message _sendMessage = Message.obtain(arr.getJSONObject(_position)
                                                            .getString("user_id"), Conversation.ConversationType.PRIVATE, _sendContent);
                                                    // The "more" extra is what onSent checks to skip the
                                                    // status-change request.
                                                    _sendMessage.setExtra("more");
                                                    RongIM.getInstance().getRongIMClient()
                                                            .sendMessage(_sendMessage, "", "", new RongIMClient.SendMessageCallback() {

                                                                @Override
                                                                public void onSuccess(Integer messageId) {
                                                                    Log.d("onSendMessage", "给" + name + "发消息 成功");
                                                                    // Closing the dialog depends only on the callback
                                                                    // for the last index. For example, with _length 3,
                                                                    // only the callback for _position 2 sends
                                                                    // CLOSE_DIALOG, whether that send succeeded or
                                                                    // failed.
                                                                    if (_length == (_position + 1)) {
                                                                        if (ChatAcitivity.mMoreHandler != null) {
                                                                            ChatAcitivity.mMoreHandler
                                                                                    .sendEmptyMessage(ChatAcitivity.CLOSE_DIALOG);
                                                                        }
                                                                    }

                                                                }

                                                                @Override
                                                                public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                                                                    Log.d("onSendMessage", "给" + name + "发消息失败" + errorCode);
                                                                    // Same last-index rule as onSuccess, so a failed
                                                                    // final send still closes the dialog.
                                                                    if (_length == (_position + 1)) {
                                                                        if (ChatAcitivity.mMoreHandler != null) {
                                                                            ChatAcitivity.mMoreHandler
                                                                                    .sendEmptyMessage(ChatAcitivity.CLOSE_DIALOG);
                                                                        }
                                                                    }
                                                                }

                                                            });
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        }, 200);
                                    }

                                }

                            }
                        } else if (ChatAcitivity.mMoreHandler != null) {
                            ChatAcitivity.mMoreHandler.sendEmptyMessage(ChatAcitivity.CLOSE_DIALOG);
                        }

                    } else if (ChatAcitivity.mMoreHandler != null) {
                        ChatAcitivity.mMoreHandler.sendEmptyMessage(ChatAcitivity.CLOSE_DIALOG);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (ChatAcitivity.mMoreHandler != null) {
                        ChatAcitivity.mMoreHandler.sendEmptyMessage(ChatAcitivity.CLOSE_DIALOG);
                    }
                }
            }
        }, DoctorApplication.doctor.getAUTH(), "1", "1000", "");
    }

    /** 更改通信状态的回调，记下这次请求的会员 */
    private JsonHttpResponseHandler responseHandler(final String patientId) {
        // A new handler is built for each request and captures patientId, so overlapping requests
        // for different patients each record their own id.
        return new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(JSONObject response) {
            super.onSuccess(response);
            if (response != null && response.has("status")) {
                String result;
                try {
                    result = response.getString("status");
                    if ("success".equals(result)) {
                        members.put(patientId, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        };
    }

    @Override
    public UserInfo getUserInfo(String userId) {
        final String id = userId;
        UserDao userDao = CommonDaoMaster.getDefaultDaoSession(DoctorApplication.doctor
                .getApplicationContext()).getUserDao();
        User user = userDao.queryBuilder().where(UserDao.Properties.UserId.eq(id)).unique();
        // The server fetch is asynchronous, while the return below reads the database immediately.
        // The first lookup of an unknown user therefore returns null, and the fetched name and
        // avatar appear only on a later call.
        if (user == null || StringUtils.isEmpty(user.getUserPhoto())) {
            HttpRequestAPI.getUserPhoto(
                    id,
                    DoctorApplication.doctor.getApplicationContext()
                            .getSharedPreferences("doctor_user", Context.MODE_PRIVATE)
                            .getString("auth", ""), new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(JSONObject response) {
                            super.onSuccess(response);
                            if (response != null) {
                                try {
                                    if (response.getString("status").equals("ok")) {
                                        // userId is converted to an int, which becomes both the
                                        // row key and the stored user id.
                                        insertOrUpdateUserInfo(Integer.valueOf(id),
                                                response.getJSONObject("data").getString("realname"), response
                                                        .getJSONObject("data").getString("avatar"));

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }

        UserInfo _info = getUserInfoById(userId);
        return _info;
    }

    public UserInfo getUserInfoById(String userId) {
        UserDao userDao = CommonDaoMaster.getDefaultDaoSession(DoctorApplication.doctor
                .getApplicationContext()).getUserDao();
        User user = userDao.queryBuilder().where(UserDao.Properties.UserId.eq(userId)).unique();
        if (user == null) {
            return null;
        } else {

            // Builds the SDK's UserInfo from the stored id, name and photo URI.
            UserInfo userInfo = new UserInfo(user.getUserId(), user.getUserName(), Uri.parse(user.getUserPhoto()));
            return userInfo;
        }
    }

    public void insertOrUpdateUserInfo(int id, String userName, String photoUrl) {
        User user = new User();
        // The primary key is set to the numeric id. That way dao.update, which matches by key,
        // hits the same row the UserId query found whenever that row was also written here.
        user.setId((long) id);
        user.setUserId(String.valueOf(id));
        user.setUserName(userName);
        user.setUserPhoto(photoUrl);
        UserDao dao = CommonDaoMaster.getDefaultDaoSession(DoctorApplication.doctor
                .getApplicationContext()).getUserDao();
        User quUser = dao.queryBuilder().where(UserDao.Properties.UserId.eq(String.valueOf(id)))
                .unique();
        // Inserts when no row has this user id; otherwise the whole record is overwritten with the
        // new name and photo.
        if (quUser == null) {
            Log.d("database userdao", "not record");
            dao.insert(user);
        } else {
            Log.d("database userdao", "has record");

            dao.update(user);

        }
    }

    @Override
    public boolean onReceived(Message message, int left) {

        // Each incoming message only asks MainActivity, when its handler exists, to refresh its
        // conversation list.
        if (MainActivity.mHand != null) {
            MainActivity.mHand.sendEmptyMessage(MainActivity.REFRESH_CONNECT_LIST);
        }
        return false;
    }

    /**
     * Installs image, camera and interrogation buttons for private chats, the same set connect
     * installs.
     */
    public void setProvider3() {
        InputProvider.ExtendProvider[] provider = { new ImageInputProvider(RongContext.getInstance()),// 图片
                new CameraInputProvider(RongContext.getInstance()),
                new InterrogationProvider(RongContext.getInstance()) };
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, provider);
    }

    public int getUnReadCustomMsg() {
        // Unread count of the private conversation with target "2000", or 0 when there is no
        // client.
        return RongIM.getInstance().getRongIMClient() == null ? 0 : RongIM.getInstance().getRongIMClient()
                .getUnreadCount(Conversation.ConversationType.PRIVATE, "2000");
    }

    /**
     * Installs only the image and camera buttons, without InterrogationProvider.
     */
    public void setProvider2() {
        InputProvider.ExtendProvider[] provider = { new ImageInputProvider(RongContext.getInstance()),// 图片
                new CameraInputProvider(RongContext.getInstance()) };
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, provider);
    }
}
