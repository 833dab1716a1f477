/*
 * Renders InterrogationMessage items in the RongCloud IM chat list. ProviderTag ties this provider
 * to that content type. newView inflates the card and stores its two text views in a ViewHolder
 * kept as the view's tag, and bindView reads that tag back to fill each card. It also supplies a
 * fixed summary text, and clicks only log.
 */
package io.rong.imkit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

@ProviderTag(messageContent = InterrogationMessage.class)
public class InterrogationMessageItemProvider extends IContainerItemProvider.MessageProvider<InterrogationMessage> {

    public final static String TAG = InterrogationMessageItemProvider.class.getSimpleName();

    /**
     * message holds the R.id.content view, which gets the fixed title; context holds R.id.context,
     * which gets the message text.
     */
    class ViewHolder {
        TextView message;
        TextView context;
    }

    @SuppressLint("InflateParams")
    @Override
    public View newView(Context context, ViewGroup group) {
        // attachToRoot is false, so group only supplies layout params and the list attaches the
        // view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_interrogation_message, group, false);
        ViewHolder holder = new ViewHolder();
        holder.message = (TextView) view.findViewById(R.id.content);
        holder.context = (TextView) view.findViewById(R.id.context);
        // bindView casts this tag back, so any view passed to it must come from newView.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View v, int position, InterrogationMessage content, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();

        // Only the background depends on direction: sent cards use im_wenzhen2 and received ones
        // im_wenzhen, with the same body text either way.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            v.setBackgroundResource(R.drawable.im_wenzhen2);
            holder.context.setText(content.getContent());
        } else {
            v.setBackgroundResource(R.drawable.im_wenzhen);
            holder.context.setText(content.getContent());
        }

        holder.message.setText("症状问卷");
    }

    @Override
    public Spannable getContentSummary(InterrogationMessage data) {
        // The summary ignores data and is always the same fixed sentence.
        return new SpannableString("你收到一条问诊单");
    }

    @Override
    public void onItemClick(View view, int position, InterrogationMessage content, UIMessage message) {
        // Clicks only write a log line, and long clicks do nothing.
        Log.d(TAG,"点击了消息");
    }

    @Override
    public void onItemLongClick(View view, int position, InterrogationMessage content, UIMessage message) {

    }

}
