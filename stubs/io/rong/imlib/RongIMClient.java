/* Stand-in for RongCloud IMLib's client and its cloud: login with a token, the connection state, messages sent and kept. */
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.rong.imlib.model.Message;

public class RongIMClient {
    private static final RongIMClient instance = new RongIMClient();
    private static final String TOKEN_PREFIX = "rong:";
    private volatile String currentUserId;
    private volatile ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;

    public static RongIMClient getInstance() {
        return instance;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    /**
     * Logs in to the IM cloud. This stand-in's cloud issues tokens of the form "rong:" + user id (the office
     * server stand-in hands them out in the IM settings); any other token is refused.
     */
    public void connect(String token, ConnectCallback callback) {
        boolean valid = token != null && token.startsWith(TOKEN_PREFIX) && token.length() > TOKEN_PREFIX.length();
        status = valid ? ConnectionStatusListener.ConnectionStatus.CONNECTED : ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT;
        currentUserId = valid ? token.substring(TOKEN_PREFIX.length()) : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) return;
            if (!valid) callback.onTokenIncorrect();
            else callback.onSuccess(currentUserId);
        });
    }

    public void logout() {
        status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
        currentUserId = null;
    }

    /** Sends a message as the logged-in user; it is kept in the local store. Not logged in: an error. */
    public void sendMessage(Message message, IRongCallback.ISendMessageCallback callback) {
        boolean connected = status == ConnectionStatusListener.ConnectionStatus.CONNECTED;
        if (connected) {
            message.setSenderUserId(currentUserId);
            message.setMessageDirection(Message.MessageDirection.SEND);
            store(message);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) return;
            callback.onAttached(message);
            if (connected) callback.onSuccess(message);
            else callback.onError(message, ErrorCode.RC_NET_UNAVAILABLE);
        });
    }

    /** The newest messages of a conversation, newest first. */
    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count, ResultCallback<List<Message>> callback) {
        List<Message> messages = new ArrayList<>(NativeClient.getInstance().getMessages(type, targetId));
        Collections.reverse(messages);
        List<Message> latest = new ArrayList<>(messages.subList(0, Math.min(count, messages.size())));
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(latest));
    }

    public abstract static class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    /** Keeps the message in the local store (which gives it its id). */
    public Message store(Message message) {
        if (message.getSentTime() == 0) message.setSentTime(System.currentTimeMillis());
        return NativeClient.getInstance().save(message);
    }

    /** The SDK's error codes the app reads (see the app's IM engineering page for their meaning). */
    public enum ErrorCode {
        UNKNOWN(-1, "unknown"),
        RC_NET_UNAVAILABLE(30002, "Network is unavailable."),
        RC_MSG_RESP_TIMEOUT(30003, "Message response timeout."),
        RC_HTTP_SEND_FAIL(30004, "Http send fail."),
        RC_FILE_NOT_FOUND(30009, "File not found."),
        RC_CONN_ID_REJECT(31002, "App key error."),
        RC_CONN_USER_OR_PASSWD_ERROR(31004, "Token incorrect.");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }

        public static ErrorCode valueOf(int code) {
            for (ErrorCode c : values()) if (c.value == code) return c;
            return UNKNOWN;
        }
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED(0, "Connect Success."),
            CONNECTING(1, "Connecting"),
            DISCONNECTED(2, "Disconnected"),
            KICKED_OFFLINE_BY_OTHER_CLIENT(3, "Login on the other device, and be kicked offline."),
            NETWORK_UNAVAILABLE(-1, "Network is unavailable."),
            TOKEN_INCORRECT(4, "Token incorrect.");

            private final int value;
            private final String message;

            ConnectionStatus(int value, String message) {
                this.value = value;
                this.message = message;
            }

            public int getValue() {
                return value;
            }

            public String getMessage() {
                return message;
            }
        }
    }
}
