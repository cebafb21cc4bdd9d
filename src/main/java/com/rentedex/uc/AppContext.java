package com.rentedex.uc;

import android.content.Context;

import com.rentedex.cmp.common.base.BaseApplication;

/** The application context, for code that has none at hand. */
public class AppContext {
    public static Context getInstance() {
        return BaseApplication.getInstance();
    }
}
