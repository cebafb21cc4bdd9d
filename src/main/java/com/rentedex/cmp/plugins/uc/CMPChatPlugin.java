package com.rentedex.cmp.plugins.uc;

import android.app.Activity;

import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;

import org.apache.cordova.CordovaPlugin;

/** The IM plugin of the pages. */
public class CMPChatPlugin extends CordovaPlugin {
    /** A user logs out (or another logs in): the IM forgets the user's settings. */
    public static void doLogoutThings(Activity activity, boolean clearConfig) {
        if (clearConfig) CMPUserInfoManager.cleanUcInfoJsonObj();
    }
}
