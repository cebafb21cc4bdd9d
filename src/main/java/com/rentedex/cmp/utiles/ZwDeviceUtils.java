package com.rentedex.cmp.utiles;

import android.os.Build;

/** The pen devices the app supports apart. */
public class ZwDeviceUtils {
    /** An Eben e-ink pen tablet. */
    public static boolean isEben() {
        return "ebensz".equalsIgnoreCase(Build.MANUFACTURER) || "eben".equalsIgnoreCase(Build.BRAND);
    }
}
