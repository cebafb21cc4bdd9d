/*
 * Keeps the show-call flag in a static Boolean cache backed by the "callstate" SharedPreferences
 * file, which is read only while the cache is empty.
 */
package com.rentedex.cmp.m3_base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentedex.cmp.common.base.BaseApplication;

public class SettingUtil {
    /**
     * null means not yet loaded; both methods fill it.
     */
    private static Boolean isShowCall;

    public static void setIsShowCall(boolean bool) {
        isShowCall = bool;
        SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("callstate", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("state", bool);
        // commit writes synchronously, so the value is on disk when this returns; its success
        // result is ignored.
        edit.commit();
    }

    public static boolean isShowCall() {
        if (isShowCall == null) {
            SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("callstate", Context.MODE_PRIVATE);
            // Defaults to false when the preference was never written.
            isShowCall = sp.getBoolean("state", false);
        }
        return isShowCall;
    }
}
