package com.rentedex.cmp.m3_base.receiver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Whether the app server answers: HTTP results report it, screens listen for changes. */
public class M3AppOnlineStatusObserver {
    public interface Listener {
        void onStatusChanged(boolean online, String code, String url);
    }

    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private static volatile boolean online = true;

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public static boolean isOnline() {
        return online;
    }

    public static void notifyOffline(String code, String url) {
        online = false;
        for (Listener l : listeners) l.onStatusChanged(false, code, url);
    }

    public static void notifyOnline() {
        boolean changed = !online;
        online = true;
        if (changed) for (Listener l : listeners) l.onStatusChanged(true, null, null);
    }
}
