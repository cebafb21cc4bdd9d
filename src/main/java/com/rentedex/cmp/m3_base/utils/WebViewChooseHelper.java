package com.rentedex.cmp.m3_base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentedex.cmp.common.base.BaseApplication;

/** Which web view the app runs its pages in; the system web view is the only kind in this build. */
public class WebViewChooseHelper {
    public static final String SYSTEM = "system";

    /** Records the kind to use; true when it differs from the kind used before, so web views must be made anew. */
    public static boolean chooseWebViewType() {
        SharedPreferences prefs = BaseApplication.getInstance().getSharedPreferences("webview_type", Context.MODE_PRIVATE);
        String before = prefs.getString("type", SYSTEM);
        prefs.edit().putString("type", SYSTEM).apply();
        return !SYSTEM.equals(before);
    }
}
