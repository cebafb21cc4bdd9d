// Part of the stand-in for the app's modified Apache Cordova (stubs/org/apache/cordova): the web view
// that hosts a page and its plugins, as Cordova's interface of that name.
package org.apache.cordova;

import android.content.Context;
import android.view.View;

public interface CordovaWebView {
    void init(CordovaInterface cordova);

    boolean isInitialized();

    View getView();

    Context getContext();

    PluginManager getPluginManager();

    ICordovaCookieManager getCookieManager();

    void loadUrl(String url);

    String getUrl();

    boolean canGoBack();

    boolean backHistory();

    /** Hands a plugin's answer to the page's callback. */
    void sendPluginResult(PluginResult result, String callbackId);

    /** Tells the plugins, then the activity, of an event (id, data). */
    Object postMessage(String id, Object data);

    void handleDestroy();
}
