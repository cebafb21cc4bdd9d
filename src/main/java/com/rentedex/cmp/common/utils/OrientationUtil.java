/*
 * Maps the text setting to an orientation constant, applies it to the activity and records it in a
 * weakly keyed map. getOrientation can then report what was requested, and returns null for an
 * activity that was never routed here.
 */
package com.rentedex.cmp.common.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import java.util.Map;
import java.util.WeakHashMap;

/** Sets a screen's orientation and remembers the one each open screen was given. */
public class OrientationUtil {
    /**
     * Weak keys let a destroyed activity drop out of the map without explicit removal.
     */
    private static final Map<Activity, Integer> orientations = new WeakHashMap<>();

    /** "portrait", "landscape" or anything else (follows the sensor). */
    public static void routeScreenOrientation(Activity activity, String screenOrientation) {
        int orientation;
        if ("portrait".equalsIgnoreCase(screenOrientation)) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if ("landscape".equalsIgnoreCase(screenOrientation)) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        activity.setRequestedOrientation(orientation);
        pushInMap(activity, orientation);
    }

    protected static void pushInMap(Activity activity, int orientation) {
        orientations.put(activity, orientation);
    }

    public static Integer getOrientation(Activity activity) {
        return orientations.get(activity);
    }
}
