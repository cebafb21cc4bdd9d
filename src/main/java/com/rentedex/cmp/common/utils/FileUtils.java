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
        try {
            java.nio.file.Files.copy(new java.io.File(src).toPath(), new java.io.File(dst).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (java.io.IOException e) {
            return false;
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
