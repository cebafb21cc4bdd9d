/* Stand-in for RongCloud's group notification: who did what to the group (Rename, Add, Kicked, Quit...), details in extra. */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class GroupNotificationMessage extends MessageContent {
    private String operatorUserId;
    private String operation;
    private String data;
    private String message;
    private String extra;

    public static GroupNotificationMessage obtain(String operatorUserId, String operation, String data, String message) {
        GroupNotificationMessage notification = new GroupNotificationMessage();
        notification.operatorUserId = operatorUserId;
        notification.operation = operation;
        notification.data = data;
        notification.message = message;
        return notification;
    }

    public String getOperatorUserId() { return operatorUserId; }
    public String getOperation() { return operation; }
    public String getData() { return data; }
    public String getMessage() { return message; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }
}
