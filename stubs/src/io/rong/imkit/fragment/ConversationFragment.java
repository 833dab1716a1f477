/* Stand-in for the RongCloud IM kit's conversation screen: the messages of one conversation (from
 * the in-process client, shown with the registered templates), the plugins of the input, a text
 * box with a send button and a press-and-hold voice button (records with MediaRecorder, sends a
 * VoiceMessage on release). Its conversation comes from setUri() or else the activity's rong:// uri;
 * while shown, a message delivered to it is shown at once and read. */
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ConversationFragment extends Fragment implements RongIMClient.OnReceiveMessageListener {
    private Uri uri;
    private Conversation conversation;
    private final Map<Integer, InputProvider.ExtendProvider> pending = new HashMap<>();
    private MessageAdapter adapter;
    private EditText input;
    private LinearLayout plugins;

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(context);
        adapter = new MessageAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked(view, position, false);
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return clicked(view, position, true);
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(-1, 0, 1));
        plugins = new LinearLayout(context);
        root.addView(plugins);
        LinearLayout bar = new LinearLayout(context);
        input = new EditText(context);
        bar.addView(input, new LinearLayout.LayoutParams(0, -2, 1));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (TextUtils.isEmpty(text.trim())) return;
                send(TextMessage.obtain(text));
                input.setText("");
            }
        });
        bar.addView(send);
        final Button voice = new Button(context);
        voice.setText("按住说话");
        voice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startVoice();
                    voice.setText("松开发送");
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    sendVoice();
                    voice.setText("按住说话");
                }
                return true;
            }
        });
        bar.addView(voice);
        root.addView(bar);
        return root;
    }

    private void send(MessageContent content) {
        if (conversation == null) return;
        RongIMClient.getInstance().sendMessage(Message.obtain(conversation.getTargetId(),
                conversation.getConversationType(), content), null, null, null);
        refresh();
    }

    private MediaRecorder recorder;
    private File voiceFile;
    private long voiceStart;

    private void startVoice() {
        voiceFile = new File(getActivity().getCacheDir(), "voice_" + System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(voiceFile.getAbsolutePath());
        try {
            recorder.prepare();
            recorder.start();
            voiceStart = SystemClock.elapsedRealtime();
        } catch (IOException e) {
            recorder.release();
            recorder = null;
        }
    }

    private void sendVoice() {
        if (recorder == null) return;
        recorder.stop();
        recorder.release();
        recorder = null;
        int seconds = (int) Math.max(1, (SystemClock.elapsedRealtime() - voiceStart + 500) / 1000);
        send(VoiceMessage.obtain(Uri.fromFile(voiceFile), seconds));
    }

    @Override
    public void onResume() {
        super.onResume();
        Uri data = uri != null ? uri : getActivity().getIntent().getData();
        if (data != null && data.getPathSegments().size() > 1) {
            Conversation.ConversationType type = Conversation.ConversationType.valueOf(
                    data.getPathSegments().get(1).toUpperCase(Locale.US));
            conversation = RongIMClient.getInstance().getConversation(type, data.getQueryParameter("targetId"));
            showPlugins(type);
        }
        refresh();
        RongIMClient.getInstance().setShownConversation(this);
    }

    @Override
    public void onPause() {
        RongIMClient.getInstance().setShownConversation(null);
        super.onPause();
    }

    @Override
    public boolean onReceived(Message message, int left) {
        if (conversation != null && conversation.getTargetId().equals(message.getTargetId())) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
        return false;
    }

    private void showPlugins(Conversation.ConversationType type) {
        plugins.removeAllViews();
        InputProvider.ExtendProvider[] providers = extensionsOf(type);
        for (final InputProvider.ExtendProvider provider : providers) {
            provider.attach(this, conversation);
            Button button = new Button(getActivity());
            button.setText(provider.obtainPluginTitle(getActivity()));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    current = provider;
                    provider.onPluginClick(v);
                }
            });
            plugins.addView(button);
        }
    }

    private InputProvider.ExtendProvider current;

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        pending.put(requestCode, current);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        InputProvider.ExtendProvider provider = pending.remove(requestCode);
        if (provider != null) provider.onActivityResult(requestCode, resultCode, data);
        refresh();
    }

    /** Shows the conversation's messages again and marks them read. */
    public void refresh() {
        if (conversation != null) {
            RongIMClient.getInstance().clearMessagesUnreadStatus(conversation.getConversationType(),
                    conversation.getTargetId(), null);
        }
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private boolean clicked(View view, int position, boolean longClick) {
        Message message = adapter.getItem(position);
        RongIM.ConversationBehaviorListener listener = behaviorListener();
        boolean handled = listener != null && (longClick
                ? listener.onMessageLongClick(getActivity(), view, message)
                : listener.onMessageClick(getActivity(), view, message));
        IContainerItemProvider.MessageProvider provider = templateOf(message);
        if (!handled && provider != null) {
            if (longClick) {
                provider.onItemLongClick(view, position, message.getContent(), new UIMessage(message));
            } else {
                provider.onItemClick(view, position, message.getContent(), new UIMessage(message));
            }
        }
        return handled;
    }

    private class MessageAdapter extends BaseAdapter {
        private List<Message> messages() {
            return conversation == null ? java.util.Collections.<Message>emptyList() : conversation.getMessages();
        }

        @Override
        public int getCount() {
            return messages().size();
        }

        @Override
        public Message getItem(int position) {
            return messages().get(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).getMessageId();
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public View getView(int position, View convertView, ViewGroup parent) {
            Message message = getItem(position);
            IContainerItemProvider.MessageProvider provider = templateOf(message);
            if (provider != null) {
                View view = provider.newView(parent.getContext(), parent);
                provider.bindView(view, position, message.getContent(), new UIMessage(message));
                return view;
            }
            if (message.getContent() instanceof ImageMessage) {
                ImageView image = new ImageView(parent.getContext());
                image.setContentDescription(String.valueOf(((ImageMessage) message.getContent()).getRemoteUri()));
                return image;
            }
            TextView text = new TextView(parent.getContext());
            if (message.getContent() instanceof TextMessage) {
                text.setText(((TextMessage) message.getContent()).getContent());
            } else if (message.getContent() instanceof VoiceMessage) {
                text.setText("[语音] " + ((VoiceMessage) message.getContent()).getDuration() + "\"");
            } else {
                text.setText(message.getObjectName());
            }
            return text;
        }
    }

    private static IContainerItemProvider.MessageProvider<?> templateOf(Message message) {
        return RongIM.getMessageTemplate(message.getContent().getClass());
    }

    private static RongIM.ConversationBehaviorListener behaviorListener() {
        return RongIM.getConversationBehaviorListener();
    }

    private static InputProvider.ExtendProvider[] extensionsOf(Conversation.ConversationType type) {
        InputProvider.ExtendProvider[] providers = RongIM.getInputExtensionProviders(type);
        return providers == null ? new InputProvider.ExtendProvider[0] : providers;
    }
}
