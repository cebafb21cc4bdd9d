package com.rentedex.cmp.ui.main.conversation.manager;

import com.rentedex.cmp.m3_base.entity.CMPResultCallback;

import io.rong.imlib.model.Message;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The message list's conversations: each one's latest message and how many came in unread. */
public class ConversationInfoManager {
    private static final ConversationInfoManager instance = new ConversationInfoManager();
    private final Map<String, Message> latest = new ConcurrentHashMap<>();
    private final Map<String, Integer> unread = new ConcurrentHashMap<>();

    public static ConversationInfoManager getInstance() {
        return instance;
    }

    /** The message is the conversation's latest now; unreadCount more are unread. */
    public void update(Message message, int unreadCount) {
        latest.put(message.getTargetId(), message);
        unread.merge(message.getTargetId(), unreadCount, Integer::sum);
    }

    /** Each conversation's latest message. */
    public Collection<Message> getLatestMessages() {
        return latest.values();
    }

    /** The user left: the list is theirs. */
    public void clear() {
        latest.clear();
        unread.clear();
    }

    /** The conversation was read: nothing unread is left. */
    public void clearUpdataRongUnRead(String targetId, CMPResultCallback<Boolean> callback) {
        unread.remove(targetId);
        if (callback != null) callback.onSuccess(true);
    }
}
