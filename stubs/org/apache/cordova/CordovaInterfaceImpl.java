// Part of the stand-in for the app's modified Apache Cordova (stubs/org/apache/cordova): hands plugins'
// activity starts, results and permission requests between the screen and the plugin that asked.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CordovaInterfaceImpl implements CordovaInterface {
    private static final ExecutorService threadPool = Executors.newCachedThreadPool();
    protected final Activity activity;
    protected final Fragment fragment;
    private CordovaPlugin activityResultCallback;
    private final Map<Integer, CordovaPlugin> permissionRequests = new HashMap<>();

    public CordovaInterfaceImpl(Activity activity) {
        this(activity, null);
    }

    public CordovaInterfaceImpl(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override public Activity getActivity() { return activity; }
    @Override public Fragment getFragment() { return fragment; }
    @Override public ExecutorService getThreadPool() { return threadPool; }

    @Override
    public void startActivityForResult(CordovaPlugin plugin, Intent intent, int requestCode) {
        // The plugin already waiting is replaced without being told; Cordova's class first gives
        // it RESULT_CANCELED.
        activityResultCallback = plugin;
        if (fragment != null) fragment.startActivityForResult(intent, requestCode);
        else activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivity(CordovaPlugin plugin, Intent intent) {
        if (fragment != null) fragment.startActivity(intent);
        else activity.startActivity(intent);
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        activityResultCallback = plugin;
    }

    /** Hands a result to the plugin that started the activity; false when none waits. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        CordovaPlugin plugin = activityResultCallback;
        activityResultCallback = null;
        if (plugin == null) return false;
        plugin.onActivityResult(requestCode, resultCode, intent);
        return true;
    }

    @Override
    public Object onMessage(String id, Object data) {
        if (activity instanceof CordovaActivity) return ((CordovaActivity) activity).onMessage(id, data);
        return null;
    }

    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
        // Request codes are kept as the plugin gave them, so a second request with the same code
        // replaces the first; Cordova's class maps each request to a code of its own.
        permissionRequests.put(requestCode, plugin);
        activity.requestPermissions(permissions, requestCode);
    }

    @Override
    public boolean hasPermission(String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        CordovaPlugin plugin = permissionRequests.remove(requestCode);
        if (plugin == null) return;
        try {
            plugin.onRequestPermissionResult(requestCode, permissions, grantResults);
        } catch (org.json.JSONException ignored) {
        }
    }
}
