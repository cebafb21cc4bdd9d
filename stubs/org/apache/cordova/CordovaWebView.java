// Part of the stand-in for the app's modified Apache Cordova (stubs/org/apache/cordova): the web view
// that hosts a page and its plugins, as Cordova's interface of that name.
package org.apache.cordova;

public interface CordovaWebView {
    /** Hands a plugin's answer to the page's callback. */
    void sendPluginResult(PluginResult result, String callbackId);
}
