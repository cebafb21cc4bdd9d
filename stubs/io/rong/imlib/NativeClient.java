/* Stand-in for RongCloud IMLib's local message store: messages by their id. */
package io.rong.imlib;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import io.rong.imlib.model.Message;

public class NativeClient {
    private static final NativeClient instance = new NativeClient();
    private final Map<Integer, Message> messages = new ConcurrentHashMap<>();
    private final AtomicInteger lastId = new AtomicInteger();

    public static NativeClient getInstance() {
        return instance;
    }

    public Message getMessage(int messageId) {
        return messages.get(messageId);
    }

    /** Keeps the message, giving it an id when it has none. */
    Message save(Message message) {
        if (message.getMessageId() == 0) message.setMessageId(lastId.incrementAndGet());
        messages.put(message.getMessageId(), message);
        return message;
    }
}
