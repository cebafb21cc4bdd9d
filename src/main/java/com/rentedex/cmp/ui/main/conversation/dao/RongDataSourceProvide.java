package com.rentedex.cmp.ui.main.conversation.dao;

import com.rentedex.cmp.ui.main.conversation.manager.ConversationInfoManager;

import io.rong.imlib.model.Message;

/** Feeds the message list with the IM's messages. */
public class RongDataSourceProvide {
    /** The message becomes its conversation's latest; unreadCount of them are unread. */
    public static void addRongMessage(Message message, int unreadCount) {
        ConversationInfoManager.getInstance().update(message, unreadCount);
    }
}
