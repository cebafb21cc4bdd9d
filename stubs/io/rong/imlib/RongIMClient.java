/* Stand-in for RongCloud IMLib's client: its connection state (no IM cloud is connected until the app connects). */
package io.rong.imlib;

import io.rong.imlib.model.Message;

public class RongIMClient {
    private static final RongIMClient instance = new RongIMClient();
    private volatile ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;

    public static RongIMClient getInstance() {
        return instance;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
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
