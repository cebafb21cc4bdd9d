package com.rentedex.cmp.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** A row of links with a divider the caller makes between each two of them. */
public class WrapLinearLayout extends LinearLayout {
    public interface DividerViewCreator {
        View create();
    }

    /** The divider view. */
    public static class WrapDivider extends View {
        public WrapDivider(Context context) {
            super(context);
        }
    }

    public WrapLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Puts a divider between each two children, replacing dividers put before. */
    public void setDividerViewCreator(DividerViewCreator creator) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) instanceof WrapDivider) removeViewAt(i);
        }
        for (int i = getChildCount() - 1; i > 0; i--) addView(creator.create(), i);
    }
}
