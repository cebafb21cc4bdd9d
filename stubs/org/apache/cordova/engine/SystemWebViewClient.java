// Part of the stand-in for the app's modified Apache Cordova (stubs/org/apache/cordova): the web view's
// client; it serves the fork's offline resources and hands page loads to the Cordova web view.
package org.apache.cordova.engine;

import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SystemWebViewClient extends WebViewClient {
    protected final SystemWebViewEngine parentEngine;

    public SystemWebViewClient(SystemWebViewEngine parentEngine) {
        this.parentEngine = parentEngine;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return parentEngine.getLoadWebResource() == null ? null
                : parentEngine.getLoadWebResource().loadM3WebResource(url, parentEngine.resourceApi);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        parentEngine.getCordovaWebView().postMessage("onPageStarted", url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        parentEngine.getCordovaWebView().postMessage("onPageFinished", url);
    }
}
