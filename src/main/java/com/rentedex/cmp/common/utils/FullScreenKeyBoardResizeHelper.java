/*
 * Handles full-screen windows whose content the soft keyboard does not resize. A global layout
 * listener measures the visible frame and sets the content view's height to it while the keyboard
 * is up, then restores the original height. reset removes the listener and restores that height.
 */
package com.rentedex.cmp.common.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/** On a full-screen activity, shrinks the content to the space the soft keyboard leaves. */
public class FullScreenKeyBoardResizeHelper {
    private final View content;
    private final int originalHeight;
    private final ViewTreeObserver.OnGlobalLayoutListener listener;

    /** withStatusBar: the screen shows the status bar, which the visible frame then starts below. */
    private FullScreenKeyBoardResizeHelper(View content, boolean withStatusBar) {
        this.content = content;
        // The view returns to the height its layout params held at setup; without params,
        // MATCH_PARENT is assumed.
        originalHeight = content.getLayoutParams() == null ? ViewGroup.LayoutParams.MATCH_PARENT : content.getLayoutParams().height;
        listener = () -> {
            Rect visible = new Rect();
            content.getWindowVisibleDisplayFrame(visible);
            int usable = withStatusBar ? visible.bottom - visible.top : visible.bottom;
            int full = content.getRootView().getHeight();
            // A gap over a quarter of the root means the keyboard is up: on a 2000-pixel root, a
            // usable height of 1200 leaves 800, which is more than 500, so the height becomes
            // 1200.
            int height = full - usable > full / 4 ? usable : originalHeight;
            // The view is laid out again only when the height changes, since each layout fires
            // this listener again.
            if (content.getLayoutParams().height != height) {
                content.getLayoutParams().height = height;
                content.requestLayout();
            }
        };
        content.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    public static FullScreenKeyBoardResizeHelper assistActivity(Activity activity) {
        FrameLayout frame = activity.findViewById(android.R.id.content);
        return new FullScreenKeyBoardResizeHelper(frame.getChildCount() > 0 ? frame.getChildAt(0) : frame, true);
    }

    /** The same for a page's root view. */
    public static FullScreenKeyBoardResizeHelper assistRoot(View root, boolean withStatusBar) {
        return new FullScreenKeyBoardResizeHelper(root, withStatusBar);
    }

    public void reset() {
        content.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        content.getLayoutParams().height = originalHeight;
        content.requestLayout();
    }
}
