/*
 * Draws a round shutter control: a grey ring, a blue arc over it for the progress, and a white
 * circle or a red square in the middle. Each setter stores its value and calls invalidate, and
 * onDraw repaints everything from the stored fields.
 */
package com.rentedex.cmp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** The shutter button: a ring that fills with the recording's progress around a circle (photo) or a square (recording). */
public class CameraProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int maxProgress = 100;
    private int progress;
    private boolean centerCircle = true;

    public CameraProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setCenterShapeIsCircle(boolean circle) {
        this.centerCircle = circle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The ring's geometry comes from the shorter side. For example, a 120x100 view gives size
        // 100, a stroke of about 8.3 and a radius of about 41.7, so the stroke stays inside the
        // view.
        float stroke = size / 12;
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = size / 2 - stroke;
        ring.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawOval(ring, paint);
        paint.setColor(0xFF2176FF);
        // The arc starts at the top (-90°) and sweeps clockwise in proportion to progress. For
        // example, 25 of 100 sweeps 90°, to the right side.
        canvas.drawArc(ring, -90, 360f * progress / maxProgress, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(centerCircle ? Color.WHITE : Color.RED);
        // The centre shape is 60% of the ring's radius. The square's half side is that divided by
        // 1.5, so a radius of 41.7 gives a circle of radius 25 or a square about 33 wide.
        float inner = r * 0.6f;
        if (centerCircle) canvas.drawCircle(cx, cy, inner, paint);
        else canvas.drawRect(cx - inner / 1.5f, cy - inner / 1.5f, cx + inner / 1.5f, cy + inner / 1.5f, paint);
    }
}
