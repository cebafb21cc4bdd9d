/*
 * Extends the Cordova system WebView client so that page resources can be served from an offline
 * package and two fixed bridge URLs become native back and refresh messages. A resource request
 * first goes to the engine's web resource loader, if one is set, and falls back to normal loading
 * when it has no answer. The SSL error, HTTP auth and client certificate overrides only pass each
 * call on to the parent class.
 */
package com.rentedex.cmp.engine;

import android.net.http.SslError;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * cordova webview client
 *  获得离线包替换的资源的流
 */
public class MyWebviewCordovaResourceClient extends SystemWebViewClient {

    public MyWebviewCordovaResourceClient(SystemWebViewEngine parentEngine) {
        super(parentEngine);

    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse response;
        if (parentEngine.getLoadWebResource() != null) {
            // The loader gets the engine's resource API and returns null when the offline package
            // has no replacement for this URL.
            response = parentEngine.getLoadWebResource().loadM3WebResource(url, parentEngine.resourceApi);
            if (response == null){
                return super.shouldInterceptRequest(view,url);
            }
                return response;
            }else{
                return super.shouldInterceptRequest(view,url);
        }
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // The URL must match this exact string, quotes included; a different parameter order or
        // encoding falls through to normal handling.
        if(url.equals("jsbridge://cmp?isSync=true&bridge='CoreBridge'&action='back'")){
            // Returning true after posting the message keeps the WebView from navigating to the
            // bridge URL.
            parentEngine.getCordovaWebView().postMessage("h5Back",null);
            return true;
        }else if(url.equals("jsbridge://cmp?isSync=true&bridge='CoreBridge'&action='refresh'")){
            parentEngine.getCordovaWebView().postMessage("h5Refresh",null);
            return true;
        }
        return super.shouldOverrideUrlLoading(view,url);
    }
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);

    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
      super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
       super.onReceivedClientCertRequest(view, request);

    }



}
