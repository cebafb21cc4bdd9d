package com.rentedex.cmp.m3_base.utils;

import android.app.Activity;
import android.net.Uri;

/** The orientation a page asks for in its url (screenOrientation=portrait|landscape|default). */
public class M3OrientationControl extends OrientationControl {
    public static void setOrientation(Activity activity, String url) {
        String orientation = Uri.parse(url).getQueryParameter("screenOrientation");
        routeScreenOrientation(activity, orientation == null ? "default" : orientation);
    }
}
