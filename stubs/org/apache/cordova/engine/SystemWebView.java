// Part of the stand-in for the app's modified Apache Cordova (stubs/org/apache/cordova): the Android web
// view a page runs in.
package org.apache.cordova.engine;

import android.content.Context;
import android.webkit.WebView;

public class SystemWebView extends WebView {
    public SystemWebView(Context context) {
        super(context);
    }
}
