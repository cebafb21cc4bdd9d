/*
 * Static display helpers: dp-to-pixel conversion through the application's density, screen size in
 * pixels, a soft-keyboard check and a right-to-left check on the default locale.
 */
package com.rentedex.cmp.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.rentedex.cmp.common.base.BaseApplication;

import java.util.Locale;

public class DisplayUtil {
    public static int dip2px(float dp) {
        // Reads the density through BaseApplication's instance, so it needs the application's
        // onCreate to have run.
        return Math.round(dp * BaseApplication.getInstance().getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Whether the soft keyboard covers part of the activity's window. */
    public static boolean isSoftShowing(android.app.Activity activity) {
        View decor = activity.getWindow().getDecorView();
        android.graphics.Rect visible = new android.graphics.Rect();
        decor.getWindowVisibleDisplayFrame(visible);
        // The keyboard counts as showing when more than a quarter of the root height lies below
        // the visible frame: on a 2000-pixel root, a visible bottom of 1400 leaves 600, which is
        // more than 500.
        return decor.getRootView().getHeight() - visible.bottom > decor.getRootView().getHeight() / 4;
    }

    public static boolean isRTL() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
