/*
 * Renders RpMessage red-packet items in the RongCloud IM chat list. newView inflates the card and
 * keeps its two text views in a ViewHolder stored as the tag. bindView reads that tag, sets a
 * background and action label by message direction, and puts the message content in the title
 * view. The summary is fixed, and clicks only log.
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

@ProviderTag(messageContent = RpMessage.class)
public class RpMessageItemProvider extends IContainerItemProvider.MessageProvider<RpMessage> {

    public final static String TAG = RpMessageItemProvider.class.getSimpleName();

    class ViewHolder {
        TextView message;
        TextView context;
    }

    @SuppressLint("InflateParams")
    @Override
    public View newView(Context context, ViewGroup group) {
        // The layout must contain R.id.content and R.id.context, or the holder fields below are
        // null when bindView uses them.
        View view = LayoutInflater.from(context).inflate(R.layout.item_rp_message, group, false);
        ViewHolder holder = new ViewHolder();
        holder.message = (TextView) view.findViewById(R.id.content);
        holder.context = (TextView) view.findViewById(R.id.context);
        // bindView depends on this tag, so it only works on views made here.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View v, int position, RpMessage content, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();

        // Sent packets get ds_hongbao2 and a "view packet" label; received ones get shou_hongbao2
        // and a "claim packet" label.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            v.setBackgroundResource(R.drawable.ds_hongbao2);
            holder.context.setText("查看红包");
        } else {
            v.setBackgroundResource(R.drawable.shou_hongbao2);
            holder.context.setText("领取红包");
        }

        // Unlike the interrogation card, the content text goes into the title view, and the label
        // view holds the direction-based action.
        holder.message.setText(content.getContent());
    }

    @Override
    public Spannable getContentSummary(RpMessage data) {
        // The summary is the same for every packet, whatever its content.
        return new SpannableString("你收到一个会员红包");
    }

    @Override
    public void onItemClick(View view, int position, RpMessage content, UIMessage message) {
        Log.d(TAG,"点击了消息");
    }

    @Override
    public void onItemLongClick(View view, int position, RpMessage content, UIMessage message) {

    }

}
