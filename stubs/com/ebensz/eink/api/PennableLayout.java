// Stand-in for the Eben pen SDK's ink layout (stubs/com/ebensz): the e-ink pen device's drawing
// surface, not rebuilt. It draws the finger's (or pen's) strokes and inserted pictures, undoes and
// clears them, and exports the ink as a bitmap.
package com.ebensz.eink.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class PennableLayout extends FrameLayout {
    private final List<Object[]> marks = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int strokeColor = Color.BLACK;
    private float strokeWidth = 4f;
    private Path current;

    public PennableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setSideKeyEnable(boolean enable) {
    }

    public void setStrokeColor(int color) { strokeColor = color; }
    public void setStrokeWidth(float width) { strokeWidth = width; }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            current = new Path();
            current.moveTo(event.getX(), event.getY());
            marks.add(new Object[]{current, strokeColor, strokeWidth});
        } else if (current != null) {
            current.lineTo(event.getX(), event.getY());
        }
        invalidate();
        return true;
    }

    public void insertImage(int x, int y, Bitmap bitmap) {
        marks.add(new Object[]{bitmap, x, y});
        invalidate();
    }

    public boolean isDataModified() { return !marks.isEmpty(); }

    public void undo() {
        if (!marks.isEmpty()) marks.remove(marks.size() - 1);
        invalidate();
    }

    public void clear() {
        marks.clear();
        invalidate();
    }

    /** The box around the ink, into rect. */
    public Rect computeBounds(Rect rect) {
        RectF all = null;
        for (Object[] mark : marks) {
            RectF box = new RectF();
            if (mark[0] instanceof Path) ((Path) mark[0]).computeBounds(box, true);
            else box.set((int) mark[1], (int) mark[2], (int) mark[1] + ((Bitmap) mark[0]).getWidth(), (int) mark[2] + ((Bitmap) mark[0]).getHeight());
            if (all == null) all = box;
            else all.union(box);
        }
        if (all == null) rect.setEmpty();
        else all.roundOut(rect);
        return rect;
    }

    /** The ink inside the box, scaled to width × height. */
    public Bitmap export(Rect box, int width, int height) {
        if (box.isEmpty() || width <= 0 || height <= 0) return null;
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.scale((float) width / box.width(), (float) height / box.height());
        canvas.translate(-box.left, -box.top);
        drawMarks(canvas);
        return out;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawMarks(canvas);
    }

    private void drawMarks(Canvas canvas) {
        for (Object[] mark : marks) {
            if (mark[0] instanceof Path) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor((int) mark[1]);
                paint.setStrokeWidth((float) mark[2]);
                canvas.drawPath((Path) mark[0], paint);
            } else {
                canvas.drawBitmap((Bitmap) mark[0], (int) mark[1], (int) mark[2], null);
            }
        }
    }
}
