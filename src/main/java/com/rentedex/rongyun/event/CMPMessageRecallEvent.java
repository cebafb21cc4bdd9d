/*
 * Carries a recalled IM message in a final field, read through its getter.
 */
package com.rentedex.rongyun.event;

import io.rong.imlib.model.Message;

/** A message was recalled. */
public class CMPMessageRecallEvent {
    private final Message message;

    public CMPMessageRecallEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
