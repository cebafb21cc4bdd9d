package com.rentedex.cmp.ui.main.utile;

import com.rentedex.cmp.m3_base.utils.LocalDataUtile;

import org.json.JSONArray;
import org.json.JSONObject;

/** The main screen's tabs (navBar) and its portal, from the app config the server gave at login. */
public class NavBarUtile {
    public static final String KEY_APP_CONFIG = "app_config";

    /** The tab settings the main screen worked out for this user; cleared when the user changes. */
    public static String staticTabSetting;

    /** The tabs kept from the last login, or null when none are kept. */
    public static JSONArray getLocalNavBar() {
        JSONObject config = config();
        return config == null ? null : config.optJSONArray("navBar");
    }

    /** The portal the user was on, or null. */
    public static String getPortal() {
        JSONObject config = config();
        return config == null || !config.has("portal") ? null : config.optJSONObject("portal").toString();
    }

    private static JSONObject config() {
        String json = LocalDataUtile.getDataForKey(KEY_APP_CONFIG);
        try {
            return json == null ? null : new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }
}
