package com.rentedex.cmp.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

public class DeviceUtils {
    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The device's brand in lower case ("xiaomi", "huawei", ...); "android" when the device names none. */
    public static String getBrand() {
        String brand = Build.BRAND;
        return brand == null || brand.trim().isEmpty() ? "android" : brand.trim().toLowerCase(java.util.Locale.US);
    }

    /** An id of this installation, made once and kept. */
    public static synchronized String getUuid(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = java.util.UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    private static final java.util.Map<String, String> CN_BRANDS = new java.util.HashMap<>();

    static {
        CN_BRANDS.put("huawei", "华为");
        CN_BRANDS.put("honor", "荣耀");
        CN_BRANDS.put("xiaomi", "小米");
        CN_BRANDS.put("redmi", "红米");
        CN_BRANDS.put("oppo", "OPPO");
        CN_BRANDS.put("vivo", "vivo");
        CN_BRANDS.put("samsung", "三星");
        CN_BRANDS.put("meizu", "魅族");
        CN_BRANDS.put("oneplus", "一加");
    }

    /** The brand as the device names it. */
    public static String getEnBrand() {
        return Build.BRAND;
    }

    /** The brand's Chinese name, or the brand itself when it has none here. */
    public static String getCnBrand() {
        String cn = CN_BRANDS.get(getBrand());
        return cn == null ? Build.BRAND : cn;
    }

    public static String getTimeZoneID() {
        return java.util.TimeZone.getDefault().getID();
    }

    public static boolean isHUAWEI() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
