// Part of the stand-in for the app's modified Apache Cordova (stubs/org/apache/cordova): the fork's
// offline resources. A URL http://<app>.m3.cmp/<path> is served from the app package unpacked in
// <files>/h5/<app>/<path>; other URLs go to the network.
package org.apache.cordova.engine;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import org.apache.cordova.CordovaResourceApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class LoadWebResource {
    public static final String HOST_SUFFIX = ".m3.cmp";
    private final Context context;

    public LoadWebResource(Context context) {
        this.context = context;
    }

    public WebResourceResponse loadM3WebResource(String url, CordovaResourceApi resourceApi) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null || !host.endsWith(HOST_SUFFIX) || uri.getPath() == null) return null;
        File root = new File(new File(context.getFilesDir(), "h5"), host.substring(0, host.length() - HOST_SUFFIX.length()));
        File file = new File(root, uri.getPath());
        try {
            if (!file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator) || !file.isFile()) return null;
            String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
            String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            return new WebResourceResponse(type == null ? "application/octet-stream" : type, "utf-8", new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }
}
