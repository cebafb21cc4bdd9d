package com.rentedex.cmp.ui.serversite;

/** The poll of associated accounts' unread messages; no such poll runs in this build, so there is nothing to stop. */
public class AccountMsgManager {
    public static void stopPollAssociatedMsg() {
    }
}
