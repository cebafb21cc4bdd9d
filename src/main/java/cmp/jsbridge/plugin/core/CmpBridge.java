/*
 * Adapts Cordova's plugin entry points to two simpler hooks. executeSync passes the page's raw
 * argument string to syncExecute and returns the Result as JSON text. execute wraps Cordova's
 * callback in this file's CallbackContext and hands it to asyncExecute. initialize must run first,
 * because it builds the Host that getActivity and getFragment read through. By default both hooks
 * refuse every action.
 */
package cmp.jsbridge.plugin.core;

import android.app.Activity;
import android.support.v4.app.Fragment;

import cmp.jsbridge.BridgeFragment;
import cmp.jsbridge.util.Result;
import cmp.jsbridge.util.ResultError;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * A bridge that pages call by name, registered in res/xml/config.xml like a Cordova plugin. The data is the
 * page's raw string; a sync call answers at once, an async one through its callback.
 */
public class CmpBridge extends CordovaPlugin {
    /** The page's host, with the fragment as a bridge fragment. */
    protected Host cordova;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Within subclasses the name cordova now means this Host, so it is null until initialize
        // has run.
        this.cordova = new Host(cordova);
    }

    public Activity getActivity() {
        return cordova.getActivity();
    }

    public BridgeFragment getFragment() {
        return cordova.getFragment();
    }

    public SystemWebViewEngine getEngine() {
        // The cast holds only while the plugin's web view is a CordovaWebViewImpl; any other
        // implementation throws ClassCastException here.
        return ((CordovaWebViewImpl) webView).getEngine();
    }

    public Result syncExecute(String action, String data) {
        // For example, the action "scan" gives {"success":false,"message":"scan is not a sync
        // action"}.
        return new ResultError(action + " is not a sync action");
    }

    /** False when the action is unknown. */
    public boolean asyncExecute(String action, String data, CallbackContext callbackContext) {
        return false;
    }

    @Override
    public String executeSync(String action, String rawArgs) {
        // The page receives the JSON text itself, such as {"success":true,"data":...}.
        return syncExecute(action, rawArgs).toString();
    }

    @Override
    public boolean execute(String action, String rawArgs, org.apache.cordova.CallbackContext callbackContext) {
        // Only the callback id is carried over, so answers still reach the same web view. A false
        // return tells Cordova the action is unknown.
        return asyncExecute(action, rawArgs, new CallbackContext(callbackContext.getCallbackId(), webView));
    }

    public static class Host {
        private final CordovaInterface cordova;

        Host(CordovaInterface cordova) {
            this.cordova = cordova;
        }

        public Activity getActivity() {
            return cordova.getActivity();
        }

        public BridgeFragment getFragment() {
            Fragment fragment = cordova.getFragment();
            // Gives null when there is no fragment, or when the fragment is not a BridgeFragment.
            return fragment instanceof BridgeFragment ? (BridgeFragment) fragment : null;
        }

        public Object onMessage(String id, Object data) {
            return cordova.onMessage(id, data);
        }
    }

    public static class CallbackContext extends org.apache.cordova.CallbackContext {
        public CallbackContext(String callbackId, CordovaWebView webView) {
            super(callbackId, webView);
        }

        public void error() {
            // Sends {"success":false,"message":""} through Cordova's error(JSONObject).
            error(new ResultError("").toJson());
        }

        public void error(ResultError error) {
            error(error.toJson());
        }
    }
}
