package com.rentedex.cmp.common.utils;

import android.webkit.MimeTypeMap;

import java.net.URLConnection;

public class FileUtils {
    /** The MIME type for a file's extension, or application/octet-stream. */
    /** Whether the shared storage is mounted for reading and writing. */
    public static boolean isExternalStorageReadableAndWritable() {
        return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
    }

    public static String getMimeType(String path) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(path);
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        if (type == null) type = URLConnection.guessContentTypeFromName(path);
        return type == null ? "application/octet-stream" : type;
    }
}
