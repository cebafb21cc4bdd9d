package com.rentedex.cmp.utiles;

import android.os.Build;

/** The pen devices the app supports apart. */
public class ZwDeviceUtils {
    /** An Eben e-ink pen tablet. */
    public static boolean isEben() {
        return "ebensz".equalsIgnoreCase(Build.MANUFACTURER) || "eben".equalsIgnoreCase(Build.BRAND);
    }

    /** Huawei's M5 Pro tablet, with its pen. */
    public static boolean isHuaweiM5Pro() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) && Build.MODEL != null && Build.MODEL.startsWith("CMR-");
    }
}
