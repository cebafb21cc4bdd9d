package com.rentedex.rongyun.listener;

import io.rong.imlib.model.Message;

/** Hears the group notifications that come in. */
public interface GroupNotifacationListener {
    void onReceived(Message message);
}
