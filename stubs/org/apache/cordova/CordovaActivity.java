// Part of the stand-in for the app's modified Apache Cordova (stubs/org/apache/cordova): the screen base
// that owns a Cordova web view (appView), on the support library so screens have fragments.
package org.apache.cordova;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import org.apache.cordova.engine.SystemWebViewEngine;

public class CordovaActivity extends AppCompatActivity {
    public CordovaWebView appView;
    protected CordovaInterfaceImpl cordovaInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        cordovaInterface = makeCordovaInterface();
        super.onCreate(savedInstanceState);
    }

    protected CordovaInterfaceImpl makeCordovaInterface() {
        return new CordovaInterfaceImpl(this);
    }

    /** Makes the web view, puts it on screen and loads its plugins. */
    protected void init() {
        appView = makeWebView();
        createViews();
        if (!appView.isInitialized()) appView.init(cordovaInterface);
    }

    protected CordovaWebView makeWebView() {
        return new CordovaWebViewImpl(makeWebViewEngine());
    }

    protected SystemWebViewEngine makeWebViewEngine() {
        return new SystemWebViewEngine(this);
    }

    protected void createViews() {
        setContentView(appView.getView());
    }

    public void loadUrl(String url) {
        if (appView == null) init();
        appView.loadUrl(url);
    }

    /** Events from the page and the plugins (id, data); subclasses answer the ones they know. */
    public Object onMessage(String id, Object data) {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        cordovaInterface.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        cordovaInterface.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        if (appView != null) appView.handleDestroy();
        super.onDestroy();
    }
}
