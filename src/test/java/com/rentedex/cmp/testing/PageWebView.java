package com.rentedex.cmp.testing;

import android.content.Context;

import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebViewEngine;

/** A Cordova web view whose page keeps the last answer a plugin sent it. */
public class PageWebView extends CordovaWebViewImpl {
    public volatile PluginResult result;

    public PageWebView(Context context) {
        super(new SystemWebViewEngine(context));
    }

    @Override
    public void sendPluginResult(PluginResult result, String callbackId) {
        this.result = result;
        super.sendPluginResult(result, callbackId);
    }
}
