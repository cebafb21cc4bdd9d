/*
 * Each instance opens the private cmp_settings file. Reads fall back to the given default for an
 * absent key, and writes are saved asynchronously through apply.
 */
package com.rentedex.cmp.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's general settings file. */
public class SharedPreferencesUtils {
    private final SharedPreferences prefs;

    public SharedPreferencesUtils(Context context) {
        prefs = context.getSharedPreferences("cmp_settings", Context.MODE_PRIVATE);
    }

    public boolean getBooleanValue(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBooleanValue(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
