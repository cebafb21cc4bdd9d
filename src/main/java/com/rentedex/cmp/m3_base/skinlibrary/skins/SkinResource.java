package com.rentedex.cmp.m3_base.skinlibrary.skins;

import android.content.res.Resources;

/** Which skin the screens draw with; a screen's resources as the skin gives them. */
public class SkinResource extends Resources {
    private static volatile boolean darkMode;

    /** The screen's own resources, which the skin draws over. */
    public interface OriginResourceGetter {
        Resources get();
    }

    @SuppressWarnings("deprecation")
    public SkinResource(OriginResourceGetter origin) {
        super(origin.get().getAssets(), origin.get().getDisplayMetrics(), origin.get().getConfiguration());
    }

    public static boolean isDarkMode() {
        return darkMode;
    }

    public static void setDarkMode(boolean dark) {
        darkMode = dark;
    }
}
