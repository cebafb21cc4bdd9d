package com.rentedex.cmp.m3_base.skinlibrary.skins;

/** Which skin the screens draw with. */
public class SkinResource {
    private static volatile boolean darkMode;

    public static boolean isDarkMode() {
        return darkMode;
    }

    public static void setDarkMode(boolean dark) {
        darkMode = dark;
    }
}
