// Stand-in for Tencent Bugly's crash reporting (a service on Tencent's servers that cannot be had here;
// the served SDK fails under this host and ends the process on the next uncaught exception). A crash is
// written to the Android log, then handed to the previous handler; nothing is uploaded.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static volatile String userId;

    /** Who the crashes are reported for. */
    public static void setUserId(String id) {
        userId = id;
    }

    public static void initCrashReport(Context context, String appId, boolean debug) {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            Log.e("CrashReport", "crash in " + thread.getName() + " (app " + appId + ", user " + userId + ")", e);
            if (previous != null) previous.uncaughtException(thread, e);
        });
    }
}
