/* Stand-in for the RongCloud IM kit: the plugins ("+" menu) of the conversation screen's input. */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.Conversation;

public abstract class InputProvider {

    public abstract static class ExtendProvider {
        private final RongContext context;
        private Fragment fragment;
        private Conversation conversation;

        public ExtendProvider(RongContext context) {
            this.context = context;
        }

        public abstract Drawable obtainPluginDrawable(Context context);

        public abstract CharSequence obtainPluginTitle(Context context);

        public abstract void onPluginClick(View view);

        public void onActivityResult(int requestCode, int resultCode, Intent data) {}

        public RongContext getContext() {
            return context;
        }

        /** The conversation screen that shows this plugin, and its conversation. */
        public void attach(Fragment fragment, Conversation conversation) {
            this.fragment = fragment;
            this.conversation = conversation;
        }

        public Conversation getCurrentConversation() {
            return conversation;
        }

        public void startActivityForResult(Intent intent, int requestCode) {
            fragment.startActivityForResult(intent, requestCode);
        }
    }
}
