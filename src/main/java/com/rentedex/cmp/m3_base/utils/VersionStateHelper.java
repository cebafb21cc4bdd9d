package com.rentedex.cmp.m3_base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentedex.cmp.common.base.BaseApplication;

/**
 * Tells, per key, whether this is the first time it is asked since the app's version changed, so a new
 * version can drop state an older one left (a stored token, the cached login background).
 */
public class VersionStateHelper {
    public enum KEY {TOKEN, LOGIN_BG}

    private static String appVersion = "";

    public static void init(String version) {
        appVersion = version;
    }

    public static boolean isUpdateFirst(KEY key, boolean markDone) {
        return isUpdateFirst(key, appVersion, markDone);
    }

    /** True when the key has not yet been marked for version; with markDone the next call answers false. */
    public static boolean isUpdateFirst(KEY key, String version, boolean markDone) {
        SharedPreferences prefs = BaseApplication.getInstance().getSharedPreferences("version_state", Context.MODE_PRIVATE);
        boolean first = !String.valueOf(version).equals(prefs.getString(key.name(), null));
        if (first && markDone) prefs.edit().putString(key.name(), String.valueOf(version)).apply();
        return first;
    }
}
