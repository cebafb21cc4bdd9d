package com.rentedex.rongyun.utile;

import android.content.Context;

import com.rentedex.cmp.common.base.BaseApplication;

/** IM notification rules: do-not-disturb, or quiet hours, as the push settings say. */
public class RongUtile {
    private static final String PREFS = "rong_notification";

    public static void setDoNotDisturb() {
        BaseApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("doNotDisturb", true).remove("quietStart").remove("quietEnd").apply();
    }

    public static void setNotiQuietHours(String start, String end) {
        BaseApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("doNotDisturb", false).putString("quietStart", start).putString("quietEnd", end).apply();
    }
}
