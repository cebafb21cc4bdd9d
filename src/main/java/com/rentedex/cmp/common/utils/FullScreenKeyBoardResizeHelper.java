package com.rentedex.cmp.common.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/** On a full-screen activity, shrinks the content to the space the soft keyboard leaves. */
public class FullScreenKeyBoardResizeHelper {
    private final View content;
    private final int originalHeight;
    private final ViewTreeObserver.OnGlobalLayoutListener listener;

    private FullScreenKeyBoardResizeHelper(Activity activity) {
        FrameLayout frame = activity.findViewById(android.R.id.content);
        content = frame.getChildCount() > 0 ? frame.getChildAt(0) : frame;
        originalHeight = content.getLayoutParams().height;
        listener = () -> {
            Rect visible = new Rect();
            content.getWindowVisibleDisplayFrame(visible);
            int usable = visible.bottom - visible.top;
            int full = content.getRootView().getHeight();
            int height = full - usable > full / 4 ? usable : originalHeight;
            if (content.getLayoutParams().height != height) {
                content.getLayoutParams().height = height;
                content.requestLayout();
            }
        };
        content.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    public static FullScreenKeyBoardResizeHelper assistActivity(Activity activity) {
        return new FullScreenKeyBoardResizeHelper(activity);
    }

    public void reset() {
        content.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        content.getLayoutParams().height = originalHeight;
        content.requestLayout();
    }
}
