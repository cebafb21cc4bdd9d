package com.rentedex.cmp.common.base;

import android.app.Application;

import com.rentedex.cmp.manager.activity.CMPActivityManager;

/**
 * The app's Application base: keeps the instance that static helpers reach the context through.
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    public android.app.Activity getTopActivity() {
        return CMPActivityManager.getTopActivity();
    }

    /** The open screens, oldest first; removing one from the list does not close it. */
    public java.util.List<android.app.Activity> getActivityStack() {
        return CMPActivityManager.getActivityStack();
    }

    /** The app's own preferences file. */
    public android.content.SharedPreferences getSharedPreferences() {
        return getSharedPreferences("cmp_app", MODE_PRIVATE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
