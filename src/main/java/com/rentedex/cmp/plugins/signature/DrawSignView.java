/*
 * Lays out a white drawing Board above a clear button, with the board's height taken from the
 * page's size ratio. The Board records finger movement into one Path. confirm crops that Path to
 * its bounds, writes it as temp.png in the signature temp folder and hands the path to the
 * receiver set through setReturn. Without a receiver, the picture is still saved, but nobody is
 * told.
 */
package com.rentedex.cmp.plugins.signature;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentedex.cmp.R;
import com.rentedex.cmp.plugins.signature.entity.HanderSignatureParm;
import com.rentedex.cmp.plugins.signature.utile.FilePathUtils;
import com.rentedex.cmp.plugins.signature.utile.ImageUtile;

import org.json.JSONException;

/** The signing board on phones without a pen: the finger writes, "clear" starts over, confirm saves the ink as a picture. */
public class DrawSignView {
    /**
     * Receives the outcome: on confirm, the saved picture's path with an empty sign name; on
     * cancel, selectCancle.
     */
    public interface IReturnDate {
        void selectDate(String path, String signName) throws JSONException;

        void selectCancle();
    }

    public interface BitmapLoadInterface {
        void returnBitMap(Bitmap bitmap);
    }

    public interface ButtonOnClickInerface {
        void returnString(String text);
    }

    private final Activity activity;
    private final Board board;
    private final LinearLayout view;
    private IReturnDate returnDate;

    public DrawSignView(LayoutInflater inflater, HanderSignatureParm sp, Activity activity, int widthPx) {
        this.activity = activity;
        board = new Board(activity);
        board.setBackgroundColor(Color.WHITE);
        TextView clear = new TextView(activity);
        clear.setText(R.string.signature_clear);
        clear.setPadding(24, 16, 24, 16);
        clear.setOnClickListener(v -> board.clear());
        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        // Height keeps the page's aspect ratio for the given pixel width. For example, widthPx
        // 1080 with a 400 by 200 page gives 540. A page width of zero or less falls back to a
        // square.
        int height = sp.width > 0 ? widthPx * sp.height / sp.width : widthPx;
        // The board is never shorter than half its width. For example, 1080 with a 400 by 100 page
        // computes 270 but gets 540.
        view.addView(board, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.max(height, widthPx / 2)));
        view.addView(clear);
    }

    public View getView() {
        return view;
    }

    public void setReturn(IReturnDate returnDate) {
        this.returnDate = returnDate;
    }

    public void cancle() {
        if (returnDate != null) returnDate.selectCancle();
    }

    /** Saves the ink (its bounds) as temp.png and hands its path on; a board without ink is refused. */
    public void confirm() {
        Bitmap ink = board.export();
        if (ink == null) {
            Toast.makeText(activity, R.string.signature_tip_10, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // The same file name is used every time, so each confirm overwrites the previous
            // picture.
            String path = ImageUtile.saveBitmapToFlie(ink, "temp.png", FilePathUtils.getPath("temp"));
            if (returnDate != null) returnDate.selectDate(path, "");
        } catch (Exception e) {
            Toast.makeText(activity, R.string.signature_error_1, Toast.LENGTH_SHORT).show();
        }
    }

    /** The strokes of the finger. */
    static class Board extends View {
        private final Path ink = new Path();
        private final Paint pen = new Paint(Paint.ANTI_ALIAS_FLAG);

        Board(Context context) {
            super(context);
            pen.setStyle(Paint.Style.STROKE);
            pen.setStrokeWidth(6f);
            pen.setColor(Color.BLACK);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Every event except ACTION_DOWN extends the stroke, including up and cancel. A new
            // down starts a separate subpath in the same Path.
            if (event.getAction() == MotionEvent.ACTION_DOWN) ink.moveTo(event.getX(), event.getY());
            else ink.lineTo(event.getX(), event.getY());
            invalidate();
            return true;
        }

        void clear() {
            ink.reset();
            invalidate();
        }

        Bitmap export() {
            RectF bounds = new RectF();
            ink.computeBounds(bounds, true);
            Rect box = new Rect();
            bounds.roundOut(box);
            // A 4-pixel margin on each side keeps the edges of the 6-pixel stroke from being cut
            // off, since the bounds follow the path's centre line.
            box.inset(-4, -4);
            // An empty path, such as after clear or before any touch, returns null, so confirm
            // shows its tip instead of saving.
            if (ink.isEmpty() || box.width() <= 0 || box.height() <= 0) return null;
            Bitmap out = Bitmap.createBitmap(box.width(), box.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            // Shifting by the box's corner maps the crop to the bitmap's origin. For example, with
            // a box starting at (96, 196), the point (100, 200) is drawn at (4, 4).
            canvas.translate(-box.left, -box.top);
            canvas.drawPath(ink, pen);
            return out;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(ink, pen);
        }
    }
}
