/*
 * Writes a bitmap as a PNG file into a folder and returns the file's absolute path.
 */
package com.rentedex.cmp.plugins.signature.utile;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtile {
    /** Saves the picture as a PNG in the folder; its path. */
    public static String saveBitmapToFlie(Bitmap bitmap, String fileName, String dirPath) throws IOException {
        File file = new File(dirPath, fileName);
        // The stream is closed even when writing fails. An existing file with the same name is
        // overwritten, and a missing folder raises an IOException.
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }
}
