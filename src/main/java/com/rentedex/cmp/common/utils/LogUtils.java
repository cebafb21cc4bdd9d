/*
 * Every call ends in log, which always prints to logcat and also appends a timestamped line to
 * logFile when the priority reaches writeToFileLevel. initEnv must run first to choose that file;
 * until then, nothing reaches disk. The threshold is shared static state. It is read from
 * preferences at class load, changed by setWriteToFileLevel and put back to ERROR by
 * stopLogIfOverTime once the saved deadline has passed.
 */
package com.rentedex.cmp.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.rentedex.cmp.common.base.BaseApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.jvm.functions.Function0;

/**
 * Logs to logcat and, from writeToFileLevel up, to a file per process in the app's files/logs.
 * A lower level set with setWriteToFileLevel lasts the given hours, then stopLogIfOverTime resets it.
 */
public class LogUtils {
    private static final String DEFAULT_TAG = "cmp";
    private static final String PREFS = "cmp_log";
    public static final int DEFAULT_FILE_LEVEL = Log.ERROR;

    public static String APPLICATION_ID = "";
    public static int writeToFileLevel = readPrefs().getInt("level", DEFAULT_FILE_LEVEL);
    private static File logFile;

    private static SharedPreferences readPrefs() {
        BaseApplication app = BaseApplication.getInstance();
        return app == null ? null : app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The file is files/logs/<name>.log, with ':' turned into '_', so process "app:push" writes
     * app_push.log. A null process name uses APPLICATION_ID, and clear deletes the old file so the
     * run starts empty.
     */
    public static void initEnv(String processName, boolean clear) {
        BaseApplication app = BaseApplication.getInstance();
        if (app == null) return;
        File dir = new File(app.getFilesDir(), "logs");
        dir.mkdirs();
        String name = processName == null ? APPLICATION_ID : processName;
        logFile = new File(dir, name.replace(':', '_') + ".log");
        if (clear) logFile.delete();
    }

    /**
     * The new level applies at once in this process and is saved with the deadline now plus hours.
     * For example, hours = 2 stores now + 7,200,000 ms. The long literal makes the product a long.
     */
    public static void setWriteToFileLevel(int level, int hours) {
        writeToFileLevel = level;
        SharedPreferences prefs = readPrefs();
        if (prefs != null) {
            prefs.edit().putInt("level", level)
                    .putLong("until", System.currentTimeMillis() + hours * 3600_000L).apply();
        }
    }

    public static void stopLogIfOverTime() {
        SharedPreferences prefs = readPrefs();
        // Acts only when a deadline was saved and has passed: both keys are removed, so the next
        // class load also starts from ERROR.
        if (prefs != null && prefs.contains("until") && System.currentTimeMillis() > prefs.getLong("until", 0)) {
            prefs.edit().remove("level").remove("until").apply();
            writeToFileLevel = DEFAULT_FILE_LEVEL;
        }
    }

    public static void v(String tag, String msg) { log(Log.VERBOSE, tag, msg); }
    public static void d(String msg) { log(Log.DEBUG, DEFAULT_TAG, msg); }
    public static void d(String tag, String msg) { log(Log.DEBUG, tag, msg); }
    public static void d(Function0<String> msg) { d(DEFAULT_TAG, msg); }
    public static void d(String tag, Function0<String> msg) { lazy(Log.DEBUG, tag, msg); }
    public static void i(String msg) { log(Log.INFO, DEFAULT_TAG, msg); }
    public static void i(String tag, String msg) { log(Log.INFO, tag, msg); }
    public static void i(String tag, Function0<String> msg) { lazy(Log.INFO, tag, msg); }
    public static void e(String msg) { log(Log.ERROR, DEFAULT_TAG, msg); }
    public static void e(String tag, String msg) { log(Log.ERROR, tag, msg); }
    public static void e(String tag, Function0<String> msg) { lazy(Log.ERROR, tag, msg); }

    /** Debug log with the caller's stack, to find who did it. */
    public static void dStack(String tag, Function0<String> msg) {
        lazy(Log.DEBUG, tag, () -> msg.invoke() + "\n" + Log.getStackTraceString(new Throwable()));
    }

    public static void json(String tag, Function0<String> json) {
        lazy(Log.DEBUG, tag, () -> getFormattedJson(json.invoke()));
    }

    /** Indents a JSON object or array; other text comes back as it is. */
    public static String getFormattedJson(String json) {
        // Null stays null. Text that does not start with { or [, or fails to parse, is returned
        // exactly as given, untrimmed.
        if (json == null) return null;
        try {
            String trimmed = json.trim();
            if (trimmed.startsWith("{")) return new JSONObject(trimmed).toString(2);
            if (trimmed.startsWith("[")) return new JSONArray(trimmed).toString(2);
        } catch (Exception ignored) {
        }
        return json;
    }

    /**
     * The supplier is invoked before any level check, so the message is always built, even when it
     * only goes to logcat.
     */
    private static void lazy(int priority, String tag, Function0<String> msg) {
        log(priority, tag, msg.invoke());
    }

    private static void log(int priority, String tag, String msg) {
        if (msg == null) msg = "null";
        Log.println(priority, tag, msg);
        // With the default ERROR threshold, an i() call reaches logcat only; a null logFile also
        // skips the file.
        if (priority >= writeToFileLevel && logFile != null) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            // The class lock keeps lines from different threads from interleaving. Each line
            // reopens the file in append mode, and write errors are dropped.
            synchronized (LogUtils.class) {
                try (FileWriter writer = new FileWriter(logFile, true)) {
                    writer.write(time + " " + tag + ": " + msg + "\n");
                } catch (IOException ignored) {
                }
            }
        }
    }
}
