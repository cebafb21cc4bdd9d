/*
 * Stand-in for RongCloud IMKit's conversation screen: the conversation's messages from the local store, each
 * tap handed to the app's behaviour listener, and the input below. Sent messages show as they go out.
 */
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imlib.NativeClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.Locale;

public class ConversationFragment extends Fragment {
    private String targetId;
    private Conversation.ConversationType conversationType;
    private LinearLayout messageList;
    private RongExtension extension;

    /** rong://{package}/conversation/{type}?targetId=... */
    public void setUri(Uri uri) {
        targetId = uri.getQueryParameter("targetId");
        conversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.ROOT));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(getContext());
        messageList = new LinearLayout(getContext());
        messageList.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(messageList);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        extension = new RongExtension(getContext(), conversationType, targetId);
        root.addView(extension);
        showMessages();
        EventBus.getDefault().register(this);
        return root;
    }

    public RongExtension getRongExtension() {
        return extension;
    }

    /** A message was sent or came in. */
    public void onEventMainThread(Message message) {
        // Only a sent or received message refreshes the list; no method here takes
        // Event.MessageDeleteEvent, so deleted messages stay shown until this conversation's next
        // message, unlike IMKit's screen, which drops them.
        if (targetId.equals(message.getTargetId()) && conversationType == message.getConversationType()) showMessages();
    }

    private void showMessages() {
        messageList.removeAllViews();
        for (Message message : NativeClient.getInstance().getMessages(conversationType, targetId)) {
            TextView item = new TextView(getContext());
            String text = message.getContent() instanceof TextMessage ? ((TextMessage) message.getContent()).getContent()
                    : "[" + message.getContent().getClass().getSimpleName() + "]";
            item.setText(message.getSenderUserId() + ": " + text);
            // Of the behaviour listener only onMessageClick is ever called here; the portrait and
            // long-press callbacks never fire.
            item.setOnClickListener(v -> {
                if (RongIM.getConversationBehaviorListener() != null)
                    RongIM.getConversationBehaviorListener().onMessageClick(v.getContext(), v, message);
            });
            messageList.addView(item);
        }
    }

    /** True when the press closed the input's board. */
    public boolean onBackPressed() {
        return extension != null && extension.collapse();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
