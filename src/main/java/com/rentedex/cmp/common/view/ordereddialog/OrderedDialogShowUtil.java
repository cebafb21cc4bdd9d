/*
 * Keeps, per activity, a waiting list and the one wrapper being shown. enqueue adds a wrapper and
 * calls refresh, which hands the chosen one a dismiss callback; that callback frees the slot and
 * calls refresh again.
 */
package com.rentedex.cmp.common.view.ordereddialog;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The queue of OrderedDialogWrappers per activity. */
public class OrderedDialogShowUtil {
    private static final Map<Activity, List<OrderedDialogWrapper>> queues = new HashMap<>();
    private static final Map<Activity, OrderedDialogWrapper> showing = new HashMap<>();

    static synchronized void enqueue(OrderedDialogWrapper wrapper) {
        queues.computeIfAbsent(wrapper.activity, a -> new ArrayList<>()).add(wrapper);
        refresh(wrapper.activity);
    }

    /** Shows the next waiting one when none shows. */
    public static synchronized void refresh(Activity activity) {
        if (showing.containsKey(activity) || activity.isFinishing()) return;
        List<OrderedDialogWrapper> queue = queues.get(activity);
        if (queue == null || queue.isEmpty()) return;
        OrderedDialogWrapper next = queue.get(0);
        // Strict greater-than keeps the earliest queued among equal priorities: priorities 1, 3, 3
        // show the first 3.
        for (OrderedDialogWrapper w : queue) if (w.priority > next.priority) next = w;
        queue.remove(next);
        showing.put(activity, next);
        OrderedDialogWrapper current = next;
        next.showCommand.onShow(() -> {
            synchronized (OrderedDialogShowUtil.class) {
                // The identity check stops a late dismiss from freeing a slot that clear or a
                // newer wrapper now holds.
                if (showing.get(activity) == current) showing.remove(activity);
            }
            refresh(activity);
        });
    }

    public static synchronized void clear(Activity activity) {
        queues.remove(activity);
        showing.remove(activity);
    }
}
