/* Stand-in for RongCloud's group notification: what was done to the group (Rename, Add, Kicked, Quit...), details in extra. */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class GroupNotificationMessage extends MessageContent {
    private String operation;
    private String extra;

    public String getOperation() { return operation; }
    public String getExtra() { return extra; }
}
