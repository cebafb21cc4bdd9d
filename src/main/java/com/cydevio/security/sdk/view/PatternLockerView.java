/*
 * A 3×3 pattern-entry view: hit maps each touch point to a cell, cells collects the cells in the
 * order they were touched without repeats, and onDraw joins them with lines over the nine dots.
 * ACTION_DOWN starts a fresh gesture, and ACTION_UP hands the listener a copy of the list if any
 * cell was hit. The caller then calls updateStatus to colour the result and clearHitState to
 * reset.
 */
package com.cydevio.security.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** The 3×3 dots of a gesture: a finger drawn across them gives the dots it touched, in order (0–8, row by row). */
public class PatternLockerView extends View {
    public interface OnPatternListener {
        void onComplete(PatternLockerView view, List<Integer> cells);
    }

    /**
     * Cell indices in touch order, each at most once; hit fills it and onDraw reads it.
     */
    private final List<Integer> cells = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private boolean error;

    public PatternLockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(6f);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    /** Shows the drawn pattern in red (refused) or blue. */
    public void updateStatus(boolean isError) {
        error = isError;
        invalidate();
    }

    public void clearHitState() {
        cells.clear();
        error = false;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearHitState();
                hit(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                hit(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                hit(event.getX(), event.getY());
                // The listener gets a copy, so the next touch clearing cells leaves the list it
                // holds unchanged.
                if (!cells.isEmpty() && listener != null) listener.onComplete(this, new ArrayList<>(cells));
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void hit(float x, float y) {
        float w = getWidth() / 3f, h = getHeight() / 3f;
        // Example: a 300×300 view gives w = h = 100, so a touch at (250, 40) maps to col 2, row 0.
        int col = (int) (x / w), row = (int) (y / h);
        // Touches well outside the view give a column or row outside 0–2 and are dropped.
        if (col < 0 || col > 2 || row < 0 || row > 2) return;
        // A cell counts only within a third of the smaller cell side of its centre: with 100-pixel
        // cells the radius is 33.3, and (250, 40) lies 10 from the centre (250, 50), so it hits
        // cell 2.
        float dx = x - (col + 0.5f) * w, dy = y - (row + 0.5f) * h, radius = Math.min(w, h) / 3f;
        int cell = row * 3 + col;
        if (dx * dx + dy * dy <= radius * radius && !cells.contains(cell)) {
            cells.add(cell);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Dots are drawn at a sixth of the smaller cell side, half the touch radius, so a touch
        // registers a little outside the visible dot.
        float w = getWidth() / 3f, h = getHeight() / 3f, radius = Math.min(w, h) / 6f;
        int hitColor = error ? Color.parseColor("#F76260") : Color.parseColor("#2176FF");
        // Lines go down before the dots, so the filled hit dots cover the line ends.
        for (int i = 0; i < cells.size() - 1; i++) {
            paint.setColor(hitColor);
            canvas.drawLine(cx(cells.get(i), w), cy(cells.get(i), h), cx(cells.get(i + 1), w), cy(cells.get(i + 1), h), paint);
        }
        for (int cell = 0; cell < 9; cell++) {
            boolean hit = cells.contains(cell);
            paint.setStyle(hit ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(hit ? hitColor : Color.GRAY);
            canvas.drawCircle(cx(cell, w), cy(cell, h), radius, paint);
        }
    }

    private static float cx(int cell, float w) {
        return (cell % 3 + 0.5f) * w;
    }

    private static float cy(int cell, float h) {
        // Integer division gives the row: cell 5 is row 1, column 2, with its centre at (2.5w,
        // 1.5h).
        return (cell / 3 + 0.5f) * h;
    }
}
