package com.cydevio.security.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's own stored values (its server, the activated user, the protection chosen). */
public class ShareUtils {
    private static SharedPreferences prefs() {
        return CydevioSDK.getContext().getSharedPreferences("cydevio_sdk", Context.MODE_PRIVATE);
    }

    public static String getValue(String key) {
        return prefs().getString(key, null);
    }

    public static void saveValue(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void removeValue(String key) {
        prefs().edit().remove(key).apply();
    }
}
