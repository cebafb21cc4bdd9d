// Part of the stand-in for the app's modified Apache Cordova (stubs/org/apache/cordova): the engine over
// an Android web view; pages call plugins through _cordovaNative (exec, and the fork's execSync). The
// fork adds the offline resources (getLoadWebResource) and a public resourceApi.
package org.apache.cordova.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.CordovaWebView;

public class SystemWebViewEngine {
    protected final SystemWebView webView;
    public final CordovaResourceApi resourceApi;
    private final LoadWebResource loadWebResource;
    private CordovaWebView parentWebView;

    public SystemWebViewEngine(Context context) {
        webView = new SystemWebView(context);
        resourceApi = new CordovaResourceApi(context);
        loadWebResource = new LoadWebResource(context);
        webView.setWebViewClient(new SystemWebViewClient(this));
    }

    /** Called by the Cordova web view: the page's calls reach its plugins through _cordovaNative. */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void init(CordovaWebView parentWebView) {
        this.parentWebView = parentWebView;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void exec(String service, String action, String callbackId, String args) {
                parentWebView.getPluginManager().exec(service, action, callbackId, args);
            }

            @JavascriptInterface
            public String execSync(String service, String action, String args) {
                return parentWebView.getPluginManager().execSync(service, action, args);
            }
        }, "_cordovaNative");
    }

    public SystemWebView getView() {
        return webView;
    }

    public CordovaWebView getCordovaWebView() {
        return parentWebView;
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public void loadUrl(String url, boolean clearNavigationStack) {
        if (clearNavigationStack) webView.clearHistory();
        webView.loadUrl(url);
    }

    public LoadWebResource getLoadWebResource() {
        return loadWebResource;
    }

    public void setWebViewClient(SystemWebViewClient client) {
        webView.setWebViewClient(client);
    }
}
