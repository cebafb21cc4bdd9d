package com.rentedex.cmp.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** Files that other apps hand over by uri. */
public class FileProviderUtil {
    /** The content uri other apps open the file by, through the app's FileProvider of that authority. */
    public static Uri getUriForFile(Context context, String authority, File file) {
        return android.support.v4.content.FileProvider.getUriForFile(context, authority, file);
    }

    /**
     * Copies the uri's content into the folder under its own name (the provider's display name, else the
     * last path segment); null when it cannot be read.
     */
    public static File getFileFromConntentUri(Uri uri, Context context, File dir) throws IOException {
        String name = null;
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) name = cursor.getString(0);
            }
        }
        if (name == null || name.isEmpty()) name = uri.getLastPathSegment();
        File file = new File(dir, new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) return null;
            FileUtils.copy(in, file);
        }
        return file;
    }
}
