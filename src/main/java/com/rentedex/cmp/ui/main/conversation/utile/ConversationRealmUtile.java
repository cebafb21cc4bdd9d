package com.rentedex.cmp.ui.main.conversation.utile;

/**
 * The IM conversation list's per-user storage; this build keeps conversations in the IM stand-in, not
 * in a Realm of their own, so a new login has nothing to drop here.
 */
public class ConversationRealmUtile {
    public static void clearConversationRealmConfiguration() {
    }
}
