package com.rentedex.cmp.lib_swipeclose;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

/** Makes a screen see-through, so the screen under it shows around its content. */
public class WindowIsTranslucentSetUtil {
    public interface Callback {
        void onTranslucent();
    }

    public static void convertActivityToTranslucent(Activity activity, Callback callback) {
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        activity.setTranslucent(true);
        if (callback != null) callback.onTranslucent();
    }
}
