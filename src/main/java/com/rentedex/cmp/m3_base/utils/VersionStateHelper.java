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

    private static final String FIRST_VERSION = "first_version";
    private static String appVersion = "";

    private static SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences("version_state", Context.MODE_PRIVATE);
    }

    /** The version running now; the first version run on this install counts as seen for every key. */
    public static void init(String version) {
        appVersion = version;
        SharedPreferences prefs = prefs();
        if (!prefs.contains(FIRST_VERSION)) prefs.edit().putString(FIRST_VERSION, version).apply();
    }

    public static boolean isUpdateFirst(KEY key, boolean markDone) {
        return isUpdateFirst(key, appVersion, markDone);
    }

    /**
     * True the first time the key is asked about since the app was updated to version; with markDone
     * the next call answers false.
     */
    public static boolean isUpdateFirst(KEY key, String version, boolean markDone) {
        SharedPreferences prefs = prefs();
        boolean first = !String.valueOf(version).equals(prefs.getString(key.name(), prefs.getString(FIRST_VERSION, null)));
        if (first && markDone) prefs.edit().putString(key.name(), String.valueOf(version)).apply();
        return first;
    }
}
