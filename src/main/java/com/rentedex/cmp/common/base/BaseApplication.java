package com.rentedex.cmp.common.base;

import android.app.Application;

/**
 * The app's Application base: keeps the instance that static helpers reach the context through.
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
