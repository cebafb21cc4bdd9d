package com.rentedex.cmp.m3_base.receiver;

/** Whether the app server answers, as the last HTTP result showed; the connection state reads it. */
public class M3AppOnlineStatusObserver {
    private static volatile boolean online = true;

    public static boolean isOnline() {
        return online;
    }

    public static void notifyOffline(String code, String url) {
        online = false;
    }

    public static void notifyOnline() {
        online = true;
    }
}
