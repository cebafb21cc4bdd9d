// Part of the stand-in for the app's modified Apache Cordova (stubs/org/apache/cordova): the Cordova web
// view over the system engine. Plugin answers go to the page as cordova.callbackFromNative(...).
package org.apache.cordova;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.apache.cordova.engine.SystemCookieManager;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONObject;

public class CordovaWebViewImpl implements CordovaWebView {
    private final SystemWebViewEngine engine;
    private final ICordovaCookieManager cookieManager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private CordovaInterface cordova;
    private PluginManager pluginManager;

    public CordovaWebViewImpl(SystemWebViewEngine engine) {
        this.engine = engine;
        this.cookieManager = new SystemCookieManager(engine.getView());
    }

    @Override
    public void init(CordovaInterface cordova) {
        if (pluginManager != null) throw new IllegalStateException("already initialized");
        this.cordova = cordova;
        this.pluginManager = new PluginManager(this, cordova);
        engine.init(this);
    }

    @Override public boolean isInitialized() { return pluginManager != null; }
    @Override public View getView() { return engine.getView(); }
    @Override public Context getContext() { return engine.getView().getContext(); }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public ICordovaCookieManager getCookieManager() { return cookieManager; }
    public SystemWebViewEngine getEngine() { return engine; }

    @Override
    public void loadUrl(String url) {
        runOnMain(() -> engine.getView().loadUrl(url));
    }

    @Override public String getUrl() { return engine.getView().getUrl(); }
    @Override public boolean canGoBack() { return engine.getView().canGoBack(); }

    @Override
    public boolean backHistory() {
        if (!engine.getView().canGoBack()) return false;
        engine.getView().goBack();
        return true;
    }

    @Override
    public void sendPluginResult(PluginResult result, String callbackId) {
        boolean ok = result.getStatus() == PluginResult.Status.OK.ordinal()
                || result.getStatus() == PluginResult.Status.NO_RESULT.ordinal();
        // A NO_RESULT that keeps the callback still goes to the page here; Cordova's queue drops
        // it and sends nothing.
        String js = "cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + ok + "," + result.getStatus()
                + ",[" + result.getMessage() + "]," + result.getKeepCallback() + ");";
        runOnMain(() -> engine.getView().evaluateJavascript(js, null));
    }

    @Override
    public Object postMessage(String id, Object data) {
        return pluginManager == null ? (cordova == null ? null : cordova.onMessage(id, data)) : pluginManager.postMessage(id, data);
    }

    @Override
    public void handleDestroy() {
        if (pluginManager != null) pluginManager.onDestroy();
        runOnMain(() -> engine.getView().destroy());
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else main.post(r);
    }
}
