// Part of the stand-in for the app's modified Apache Cordova (stubs/org/apache/cordova): reads the
// resources a page names (file, content and asset URLs).
package org.apache.cordova;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CordovaResourceApi {
    private final Context context;

    public CordovaResourceApi(Context context) {
        this.context = context;
    }

    public InputStream openForRead(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            String path = uri.getPath();
            if (path != null && path.startsWith("/android_asset/")) {
                return context.getAssets().open(path.substring("/android_asset/".length()));
            }
            return new FileInputStream(path);
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("cannot read " + uri);
        return in;
    }
}
