/*
 * Keeps the group notification listeners that open screens register and remove; the copy-on-write
 * list gives any iteration a fixed snapshot while listeners change.
 */
package com.rentedex.rongyun.utile;

import com.rentedex.rongyun.listener.GroupNotifacationListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The open group screens that hear the group notifications. */
public class GroupMessageUtile {
    private static final List<GroupNotifacationListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Adding the same listener twice keeps two entries, and one remove drops only the first.
     */
    public static void addGroupNotifacationListener(GroupNotifacationListener listener) {
        listeners.add(listener);
    }

    public static void removeGroupNotifacationListener(GroupNotifacationListener listener) {
        listeners.remove(listener);
    }

}
