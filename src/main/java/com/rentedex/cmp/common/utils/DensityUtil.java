package com.rentedex.cmp.common.utils;

import android.content.res.Resources;

public class DensityUtil {
    /** Pixels of this screen in dip. */
    public static int px2dip(int px) {
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }
}
