/*
 * Builds its header in code as three rows: a zero-height status spacer wrapped by
 * FakeStatusHolder, a 44dp FrameLayout bar, and a 1px divider. Children added later appear below
 * these rows. Inside the bar, a centred title fills the full width underneath, while the
 * back/close group is pinned to the start and the right group to the end. Long side content
 * therefore overlaps the title rather than pushing it aside. Getters expose each piece, so pages
 * set texts, visibility and click handlers themselves.
 */
package com.rentedex.cmp.libCommonTitle;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.base.LifecycleFragment;

/** A column whose first row is a title bar (back, close, title, a right-hand action, a divider); content follows. */
public class TitledLinearLayout extends LinearLayout {
    private final FrameLayout titleBar;
    private final LinearLayout backLL;
    private final ImageView backIv;
    private final TextView backTv;
    private final TextView closeTv;
    private final RelativeLayout titleContainer;
    private final TextView titleTv;
    private final LinearLayout rightLL;
    private final TextView rightDefaultTv;
    private final View divider;
    /**
     * Wraps the spacer that is added as this column's first child with zero height.
     */
    private final LifecycleFragment.FakeStatusHolder fakeStatusBar;

    public TitledLinearLayout(Context context) {
        this(context, null);
    }

    public TitledLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Converts 44dp to pixels for this display; at density 3.0 the bar is 132 px high.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());
        titleBar = new FrameLayout(context);
        backLL = new LinearLayout(context);
        backLL.setGravity(Gravity.CENTER_VERTICAL);
        // These padding values are raw pixels, not dp, so they look smaller on denser screens.
        backLL.setPadding(24, 0, 24, 0);
        backIv = new ImageView(context);
        backIv.setImageResource(R.drawable.title_back);
        backTv = new TextView(context);
        backLL.addView(backIv);
        backLL.addView(backTv);
        closeTv = new TextView(context);
        closeTv.setText(R.string.close);
        closeTv.setGravity(Gravity.CENTER_VERTICAL);
        closeTv.setPadding(0, 0, 24, 0);
        closeTv.setVisibility(GONE);
        titleContainer = new RelativeLayout(context);
        titleTv = new TextView(context);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleTv.setTextColor(Color.BLACK);
        // CENTER_IN_PARENT keeps the title in the middle of the whole bar, whatever the side
        // groups contain.
        RelativeLayout.LayoutParams centered = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        centered.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleContainer.addView(titleTv, centered);
        rightLL = new LinearLayout(context);
        rightDefaultTv = new TextView(context);
        rightDefaultTv.setPadding(24, 0, 24, 0);
        rightDefaultTv.setGravity(Gravity.CENTER_VERTICAL);
        // The default right text starts GONE, so the right group shows nothing until a page uses
        // it.
        rightDefaultTv.setVisibility(GONE);
        rightLL.addView(rightDefaultTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // The title container is added first, so the side groups added after it draw above it and
        // get touches there first.
        titleBar.addView(titleContainer, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout left = new LinearLayout(context);
        left.addView(backLL, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        left.addView(closeTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        titleBar.addView(left, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));
        titleBar.addView(rightLL, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        divider = new View(context);
        divider.setBackgroundColor(0xFFDDDDDD);
        View statusSpace = new View(context);
        fakeStatusBar = new LifecycleFragment.FakeStatusHolder(statusSpace);
        addView(statusSpace, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        // The divider is 1 pixel high, not 1dp.
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    public View getTitleBar() { return titleBar; }
    public View getBackLL() { return backLL; }
    public ImageView getBackIv() { return backIv; }
    /** The text beside the back arrow (the page's back button title). */
    public TextView getBackTv() { return backTv; }
    /** Beside the back button: closes the page's screen; hidden until a page shows it. */
    public TextView getCloseTv() { return closeTv; }
    public RelativeLayout getTitleContainer() { return titleContainer; }
    public TextView getTitleTv() { return titleTv; }
    /**
     * Returned as a ViewGroup so callers can add their own action views beside the default text.
     */
    public ViewGroup getRightLL() { return rightLL; }
    public TextView getRightDefaultTv() { return rightDefaultTv; }
    public View getDivider() { return divider; }
    public LifecycleFragment.FakeStatusHolder getFakeStatusBar() { return fakeStatusBar; }
}
