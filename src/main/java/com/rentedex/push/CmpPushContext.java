package com.rentedex.push;

import android.content.Context;

import java.util.Map;

/** What the app tells the push layer: whether to hold a notification back, badge rules, unread count. */
public interface CmpPushContext {
    /** True holds the notification for these message options back. */
    boolean needSendNotifacation(Context context, Map<String, Object> options);

    boolean needUpdateBadger(Context context);

    int getUnreadMessageCount();

    String getPackageName();
}
