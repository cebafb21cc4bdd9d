package com.rentedex.cmp.common.utils;

import android.webkit.MimeTypeMap;

import java.net.URLConnection;

public class FileUtils {
    /** The MIME type for a file's extension, or application/octet-stream. */
    public static String getMimeType(String path) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(path);
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        if (type == null) type = URLConnection.guessContentTypeFromName(path);
        return type == null ? "application/octet-stream" : type;
    }
}
