/* Stand-in for RongCloud IMLib's local message store: messages by their id. */
package io.rong.imlib;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import io.rong.imlib.model.Message;

public class NativeClient {
    private static final NativeClient instance = new NativeClient();
    /**
     * Messages live only in this map and are gone when the process ends, whereas RongCloud's
     * library keeps them in an on-disk database.
     */
    private final Map<Integer, Message> messages = new ConcurrentHashMap<>();
    private final AtomicInteger lastId = new AtomicInteger();

    public static NativeClient getInstance() {
        return instance;
    }

    public Message getMessage(int messageId) {
        return messages.get(messageId);
    }

    /** The shown messages of a conversation, oldest first. */
    public List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        List<Message> found = new ArrayList<>();
        for (Message message : messages.values()) {
            MessageTag tag = message.getContent().getClass().getAnnotation(MessageTag.class);
            if (message.getConversationType() == type && targetId.equals(message.getTargetId())
                    && (tag == null || (tag.flag() & MessageTag.ISPERSISTED) != 0)) found.add(message);
        }
        Collections.sort(found, (a, b) -> Long.compare(a.getSentTime(), b.getSentTime()));
        return found;
    }

    public void delete(int messageId) {
        messages.remove(messageId);
    }

    /** Keeps the message, giving it an id when it has none. */
    Message save(Message message) {
        if (message.getMessageId() == 0) message.setMessageId(lastId.incrementAndGet());
        messages.put(message.getMessageId(), message);
        return message;
    }
}
