/*
 * Reads per-vendor push credentials that the app declares as meta-data in its own manifest. Each
 * public getter passes one key constant to getMetaValue, which asks the package manager for the
 * app's ApplicationInfo with meta-data included and returns the string stored under that key, or
 * null.
 */
package com.rentedex.push.utiles;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.rentedex.cmp.common.utils.LogUtils;

/**
 * 获取开发者申请的token
 *
 */

public class DevTokenUtile {

    /**
     * Names of the manifest meta-data entries; each getter below looks up exactly one of them.
     */
    public static final String C_sXiaomi_AppID = "xiaomi_appid";
    public static final String C_sXiaomi_APPTOKEN = "xiaomi_apptoken";
    public static final String C_sHuawei_APPID = "huawei_appid";
    public static final String C_sBaidu_APIKEY = "baidu_apikey";
    public static final String C_sOPPO_APPKEY = "oppo_appkey";
    public static final String C_sOPPO_APPSEC = "oppo_appsecret";

    public static String getXiaomiAppID(Context context) {
        String id = getMetaValue(context,C_sXiaomi_AppID);
        LogUtils.i("C_sXiaomi_AppID==========  " + id);
        return id;
    }

    public static String getXiaomiToken(Context context) {
        String token = getMetaValue(context,C_sXiaomi_APPTOKEN);
        LogUtils.i("C_sXiaomi_APPTOKEN==========  " + token);
        return token;
    }

    public static String getHuaWeiAppID(Context context) {
        String id = getMetaValue(context,C_sHuawei_APPID);
        LogUtils.i("C_sHuawei_APPID==========  " + id);
        return id;
    }

    public static String getBaiduApiKey(Context context) {
        String apiKey = getMetaValue(context,C_sBaidu_APIKEY);
        LogUtils.i("C_sBaidu_APIKEY==========  " + apiKey);
        return apiKey;
    }

    public static String getOPPOAppKey(Context context) {
        String appkey = getMetaValue(context,C_sOPPO_APPKEY);
        LogUtils.i("C_sBaidu_APIKEY==========  " + appkey);
        return appkey;
    }

    public static String getOPPOAppSecret(Context context) {
        return getMetaValue(context,C_sOPPO_APPSEC);
    }


    /**
     * Returns null rather than throwing whenever no value can be had: a null context or key, no
     * meta-data bundle, an absent key, or a failed package lookup, which is only logged.
     */
    private static String getMetaValue(Context context, String metaSymbol) {
        String value = null;
        if (context != null && metaSymbol != null) {
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (ai != null) {
                    Bundle bundle = ai.metaData;
                    if (bundle != null && bundle.containsKey(metaSymbol)) {
                        // Bundle.getString yields null when the entry exists but holds a
                        // non-string value, such as a purely numeric meta-data value that the
                        // platform stores as a number.
                        value = bundle.getString(metaSymbol);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.e("DevTokenUtile", "error " + e.getMessage());
            }
        }
        return value;
    }

}
