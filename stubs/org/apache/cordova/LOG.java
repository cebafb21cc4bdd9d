// Part of the stand-in for the app's modified Apache Cordova (stubs/org/apache/cordova): Cordova's log,
// with its level, over android.util.Log.
package org.apache.cordova;

import android.util.Log;

public class LOG {
    private static int level = Log.ERROR;

    public static void setLogLevel(int logLevel) {
        level = logLevel;
    }

    public static boolean isLoggable(int logLevel) {
        return logLevel >= level;
    }

    public static void d(String tag, String msg) { if (isLoggable(Log.DEBUG)) Log.d(tag, msg); }
    public static void i(String tag, String msg) { if (isLoggable(Log.INFO)) Log.i(tag, msg); }
    public static void w(String tag, String msg) { if (isLoggable(Log.WARN)) Log.w(tag, msg); }
    public static void e(String tag, String msg) { if (isLoggable(Log.ERROR)) Log.e(tag, msg); }
}
