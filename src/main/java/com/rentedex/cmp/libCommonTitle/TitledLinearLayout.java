package com.rentedex.cmp.libCommonTitle;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A column whose first row is a title bar (back, title, a right-hand action, a divider); content follows. */
public class TitledLinearLayout extends LinearLayout {
    private final FrameLayout titleBar;
    private final TextView backLL;
    private final TextView titleTv;
    private final TextView rightDefaultTv;
    private final View divider;

    public TitledLinearLayout(Context context) {
        this(context, null);
    }

    public TitledLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());
        titleBar = new FrameLayout(context);
        backLL = new TextView(context);
        backLL.setText("‹");
        backLL.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        backLL.setPadding(24, 0, 24, 0);
        backLL.setGravity(Gravity.CENTER_VERTICAL);
        titleTv = new TextView(context);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleTv.setTextColor(Color.BLACK);
        rightDefaultTv = new TextView(context);
        rightDefaultTv.setPadding(24, 0, 24, 0);
        rightDefaultTv.setGravity(Gravity.CENTER_VERTICAL);
        rightDefaultTv.setVisibility(GONE);
        titleBar.addView(backLL, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));
        titleBar.addView(titleTv, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        titleBar.addView(rightDefaultTv, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        divider = new View(context);
        divider.setBackgroundColor(0xFFDDDDDD);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    public View getTitleBar() { return titleBar; }
    public View getBackLL() { return backLL; }
    public TextView getTitleTv() { return titleTv; }
    public TextView getRightDefaultTv() { return rightDefaultTv; }
    public View getDivider() { return divider; }
}
