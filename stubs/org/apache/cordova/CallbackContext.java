// Part of the stand-in for the app's modified Apache Cordova (stubs/org/apache/cordova): a page's
// callback for one plugin call, as Cordova's CallbackContext.
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallbackContext {
    private final String callbackId;
    private final CordovaWebView webView;
    protected boolean finished;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public boolean isFinished() {
        return finished;
    }

    public void sendPluginResult(PluginResult result) {
        synchronized (this) {
            // A result after the final one is dropped silently here, and with a null web view
            // every result is dropped; Cordova's class logs a warning for the first case.
            if (finished) return;
            finished = !result.getKeepCallback();
        }
        if (webView != null) webView.sendPluginResult(result, callbackId);
    }

    public void success(JSONObject message) { sendPluginResult(new PluginResult(PluginResult.Status.OK, message)); }
    public void success(String message) { sendPluginResult(new PluginResult(PluginResult.Status.OK, message)); }
    public void success(JSONArray message) { sendPluginResult(new PluginResult(PluginResult.Status.OK, message)); }
    public void success(int message) { sendPluginResult(new PluginResult(PluginResult.Status.OK, message)); }
    public void success() { sendPluginResult(new PluginResult(PluginResult.Status.OK)); }
    public void error(JSONObject message) { sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message)); }
    public void error(String message) { sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message)); }
    public void error(int message) { sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message)); }
}
