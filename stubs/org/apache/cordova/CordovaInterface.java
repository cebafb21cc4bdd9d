// Part of the stand-in for the app's modified Apache Cordova (stubs/org/apache/cordova): what plugins
// reach the screen through; getFragment and startActivity are the fork's additions.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.concurrent.ExecutorService;

public interface CordovaInterface {
    Activity getActivity();

    /** The fragment that hosts the web view, or null when an activity hosts it directly. */
    Fragment getFragment();

    void startActivityForResult(CordovaPlugin plugin, Intent intent, int requestCode);

    void startActivity(CordovaPlugin plugin, Intent intent);

    void setActivityResultCallback(CordovaPlugin plugin);

    Object onMessage(String id, Object data);

    ExecutorService getThreadPool();

    void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions);

    boolean hasPermission(String permission);
}
