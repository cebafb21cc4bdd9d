/*
 * Every read and write goes through key(), which builds the stored name from the base key plus the
 * selected ids, in the private "cmp_shared" file. A value must therefore be read with the same
 * flags it was saved with, or it is not found.
 */
package com.rentedex.cmp.m3_base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;

/**
 * Settings kept per server, per user and per account as asked: the three flags add the current
 * server's, user's and account's ids to the key.
 */
public class CMPSharedPreferenceUtil {
    private static SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences("cmp_shared", Context.MODE_PRIVATE);
    }

    /**
     * Parts are added in the order server, user, account, each after '_'. Key "theme" with the
     * server and account flags, server "s1" and account "a9", becomes "theme_s1_a9". A missing
     * server or user still adds an empty part, as in "theme_".
     */
    private static String key(String key, boolean byServer, boolean byUser, boolean byAccount) {
        StringBuilder sb = new StringBuilder(key);
        ServerInfo server = ServerInfoManager.getServerInfo();
        // The user is looked up only when a user or account part is needed.
        UserInfo user = byUser || byAccount ? CMPUserInfoManager.getUserInfo() : null;
        if (byServer) sb.append('_').append(server == null ? "" : server.getServerID());
        if (byUser) sb.append('_').append(user == null ? "" : user.getUserID());
        if (byAccount) sb.append('_').append(user == null ? "" : user.getAccountID());
        return sb.toString();
    }

    public static void saveValue(String key, Object value) {
        saveValue(key, value, false, false, false);
    }

    /** A string is kept as it is, anything else as JSON (booleans as booleans). */
    public static void saveValue(String key, Object value, boolean byServer, boolean byUser, boolean byAccount) {
        String k = key(key, byServer, byUser, byAccount);
        SharedPreferences.Editor editor = prefs().edit();
        // A null value removes the key instead of storing anything.
        if (value == null) editor.remove(k);
        else if (value instanceof Boolean) editor.putBoolean(k, (Boolean) value);
        else if (value instanceof String) editor.putString(k, (String) value);
        else editor.putString(k, new Gson().toJson(value));
        // apply writes to disk in the background; reads in the same process see the new value at
        // once.
        editor.apply();
    }

    public static boolean getBooleanValue(String key, boolean byServer, boolean byUser, boolean byAccount, boolean def) {
        return prefs().getBoolean(key(key, byServer, byUser, byAccount), def);
    }

    /**
     * A missing value reads as "", not null; this getter never adds the account part.
     */
    public static String getStringValue(String key, boolean byServer, boolean byUser) {
        return prefs().getString(key(key, byServer, byUser, false), "");
    }
}
