// Part of the stand-in for the app's modified Apache Cordova (stubs/org/apache/cordova): the web view's
// cookies, over android.webkit.CookieManager.
package org.apache.cordova.engine;

import android.webkit.CookieManager;
import android.webkit.WebView;

import org.apache.cordova.ICordovaCookieManager;

public class SystemCookieManager implements ICordovaCookieManager {
    /** One lock for all web views: the platform's cookie store is shared, and callers use it from several threads. */
    private static final Object lock = new Object();
    private final CookieManager cookieManager = CookieManager.getInstance();

    public SystemCookieManager(WebView webView) {
        cookieManager.setAcceptThirdPartyCookies(webView, true);
    }

    @Override public void setCookiesEnabled(boolean accept) { synchronized (lock) { cookieManager.setAcceptCookie(accept); } }
    @Override public void setCookie(String url, String value) { synchronized (lock) { cookieManager.setCookie(url, value); } }
    @Override public String getCookie(String url) { synchronized (lock) { return cookieManager.getCookie(url); } }
    @Override public void clearCookies() { synchronized (lock) { cookieManager.removeAllCookies(null); } }
    @Override public void flush() { synchronized (lock) { cookieManager.flush(); } }
}
