package com.rentedex.cmp.plugins.apps.utiles;

import android.content.Context;

import com.rentedex.cmp.common.base.BaseApplication;

/** The calendar sync's settings: whether it runs by itself, for which apps, and the server's time of the last sync. */
public class SchduleManager {
    public static void saveCalenderConfig(boolean autoSync, String apps, String syncTime) {
        BaseApplication.getInstance().getSharedPreferences("calendar_sync", Context.MODE_PRIVATE).edit()
                .putBoolean("autoSync", autoSync).putString("apps", apps).putString("syncTime", syncTime).apply();
    }
}
