package com.rentedex.cmp.m3_base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;

import java.util.Locale;

/** The language the user chose for the app ("zh_CN" style), kept in the "language" preferences. */
public class LanguageUtil {
    private static final String PREFS = "language";
    private static final String KEY_TAG = "cur_language_tag";

    private static SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The chosen tag, or "" when the user chose none (the system language applies). */
    public static String getCurLanguageTag() {
        return prefs().getString(KEY_TAG, "");
    }

    /** The chosen tag, or the system's language as a tag. */
    public static String getFixedCurLanguageTag() {
        String tag = getCurLanguageTag();
        if (!tag.isEmpty()) return tag;
        Locale locale = Locale.getDefault();
        return TextUtils.isEmpty(locale.getCountry()) ? locale.getLanguage() : locale.getLanguage() + "_" + locale.getCountry();
    }

    /** True when the current server names no languages it supports (an older server). */
    public static boolean isLowSupport() {
        ServerInfo server = ServerInfoManager.getServerInfo();
        return server == null || TextUtils.isEmpty(server.getSupportLanguageTags());
    }

    /** The context with the chosen language applied to its resources. */
    public static Context attachBaseContext(Context context) {
        if (context == null) return null;
        String tag = getCurLanguageTag();
        if (tag.isEmpty()) return context;
        String[] parts = tag.split("_");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    public static void clear() {
        prefs().edit().remove(KEY_TAG).apply();
    }
}
