package com.rentedex.cmp.common.base;

import android.util.Log;

import com.rentedex.cmp.common.utils.LogUtils;

/** Writes an uncaught exception to the app's log file, then lets the previous handler end the process. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler previous;

    public void init() {
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        LogUtils.e("crash", "thread " + thread.getName() + ": " + Log.getStackTraceString(e));
        if (previous != null) previous.uncaughtException(thread, e);
    }
}
