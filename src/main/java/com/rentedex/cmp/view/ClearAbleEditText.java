/*
 * A text field that clears itself when a touch is lifted near its right end, and names a colour
 * resource for its default text.
 */
package com.rentedex.cmp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.rentedex.cmp.R;

/** A text field that a tap on its right end clears. */
public class ClearAbleEditText extends EditText {
    public ClearAbleEditText(Context context) {
        super(context);
    }

    public ClearAbleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static int getDefaultTextColorId() {
        return R.color.main_fc;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The clear zone is a square as wide as the view is tall, just left of the right padding.
        // For example, width 300, height 48 and padding 12 give x > 240. Other events go to
        // EditText.
        if (event.getAction() == MotionEvent.ACTION_UP && length() > 0
                && event.getX() > getWidth() - getPaddingRight() - getHeight()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
