// Part of the stand-in for the app's modified Apache Cordova (stubs/org/apache/cordova): the web view's
// cookies, over android.webkit.CookieManager.
package org.apache.cordova.engine;

import android.webkit.CookieManager;
import android.webkit.WebView;

import org.apache.cordova.ICordovaCookieManager;

public class SystemCookieManager implements ICordovaCookieManager {
    private final CookieManager cookieManager = CookieManager.getInstance();

    public SystemCookieManager(WebView webView) {
        cookieManager.setAcceptThirdPartyCookies(webView, true);
    }

    @Override public void setCookiesEnabled(boolean accept) { cookieManager.setAcceptCookie(accept); }
    @Override public void setCookie(String url, String value) { cookieManager.setCookie(url, value); }
    @Override public String getCookie(String url) { return cookieManager.getCookie(url); }
    @Override public void clearCookies() { cookieManager.removeAllCookies(null); }
    @Override public void flush() { cookieManager.flush(); }
}
