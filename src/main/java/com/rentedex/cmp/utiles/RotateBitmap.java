/*
 * Rotates a bitmap by a matrix into a new, filtered bitmap.
 */
package com.rentedex.cmp.utiles;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class RotateBitmap {
    /** The picture turned clockwise by the degrees. */
    public static Bitmap rotateImage(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The whole source is used; at 90 or 270 degrees, width and height swap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
