/*
 * Builds a horizontally scrolling row of text tabs from string resource ids. setTabs rebuilds the
 * row and keeps the ids so that refreshLanguage can reload the texts from another context. select
 * asks the listener first and recolours only when the listener agrees. The selected index, the
 * colours and the tab list are shared by every method, and paint applies the colours from them.
 */
package com.rentedex.cmp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A row of text tabs; selecting one asks the listener, which may refuse. */
public class ScrollTabLayout extends HorizontalScrollView {
    public interface OnTabSelectedListener {
        boolean onTabSelected(int index);
    }

    private final LinearLayout row;
    private final List<TextView> tabs = new ArrayList<>();
    /**
     * Kept so that refreshLanguage can look up each tab's text again. It stays the same length as
     * tabs.
     */
    private final List<Integer> titles = new ArrayList<>();
    private OnTabSelectedListener listener;
    /**
     * -1 means no tab is selected. setTabs keeps the old index, so after a rebuild the tab at that
     * position, if there is one, shows as selected.
     */
    private int selected = -1;
    private int normalColor = 0xFF666666, selectColor = 0xFF2176FF;

    public ScrollTabLayout(Context context) {
        this(context, null);
    }

    public ScrollTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    public void setTabs(List<Integer> titleIds) {
        titles.clear();
        titles.addAll(titleIds);
        row.removeAllViews();
        tabs.clear();
        for (int i = 0; i < titleIds.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titleIds.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(24, 16, 24, 16);
            // Each tab's click handler captures its own copy of the index.
            int index = i;
            tab.setOnClickListener(v -> select(index));
            row.addView(tab);
            tabs.add(tab);
        }
        paint();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public void select(int index) {
        // Indexes out of range are ignored, including every index when there are no tabs.
        if (index < 0 || index >= tabs.size()) return;
        // A refusal leaves the previous selection and its colours in place.
        if (listener != null && !listener.onTabSelected(index)) return;
        selected = index;
        paint();
    }

    public void setIndexVisibility(int index, boolean visible) {
        // Indexes at or past the tab count are ignored.
        if (index < tabs.size()) tabs.get(index).setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTextStyle(int normalColor, int selectColor, int textSizeSp) {
        this.normalColor = normalColor;
        this.selectColor = selectColor;
        // The size is applied only to the existing tabs. Tabs built by a later setTabs use the
        // TextView default size.
        for (TextView tab : tabs) tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        paint();
    }

    public void refreshLanguage(Context languageContext) {
        for (int i = 0; i < tabs.size(); i++) tabs.get(i).setText(languageContext.getString(titles.get(i)));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (TextView tab : tabs) tab.setEnabled(enabled);
    }

    private void paint() {
        for (int i = 0; i < tabs.size(); i++) tabs.get(i).setTextColor(i == selected ? selectColor : normalColor);
    }
}
