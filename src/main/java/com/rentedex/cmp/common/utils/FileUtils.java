package com.rentedex.cmp.common.utils;

import android.webkit.MimeTypeMap;

import java.net.URLConnection;

public class FileUtils {
    /** The MIME type for a file's extension, or application/octet-stream. */
    /** Whether the shared storage is mounted for reading and writing. */
    public static boolean isExternalStorageReadableAndWritable() {
        return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
    }

    /** Copies the file; false when it could not. */
    public static boolean copyFile(String src, String dst) {
        try (java.io.InputStream in = new java.io.FileInputStream(src)) {
            copy(in, new java.io.File(dst));
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** Writes the stream into the file (replacing it). */
    public static void copy(java.io.InputStream in, java.io.File target) throws java.io.IOException {
        try (java.io.OutputStream out = new java.io.FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        }
    }

    /** Deletes the file; true when it is gone. */
    public static boolean deleteFile(String path) {
        java.io.File file = new java.io.File(path);
        return file.delete() || !file.exists();
    }

    public static String getMimeType(String path) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(path);
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        if (type == null) type = URLConnection.guessContentTypeFromName(path);
        return type == null ? "application/octet-stream" : type;
    }
}
