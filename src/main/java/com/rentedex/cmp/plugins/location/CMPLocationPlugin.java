/*
 * Serves two page actions. getLocation asks for fine location permission and, once it is granted,
 * passes the shared provider's answer back to the page. showLocation opens the map screen at the
 * coordinates the page gives. Any other action returns false, which Cordova reports as an unknown
 * action.
 */
package com.rentedex.cmp.plugins.location;

import android.Manifest;
import android.content.Intent;

import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.plugins.location.utile.AMapLocationUtiles;
import com.rentedex.cmp.plugins.location.utile.LocationProvider;
import com.rentedex.cmp.ui.ShowLocationActivity;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONObject;

/** Location for pages: where the device is (with its address), and the map screen at a point of that answer. */
public class CMPLocationPlugin extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        if ("getLocation".equals(action)) {
            // The call returns true at once. The page's answer comes later from the listener:
            // either the location, or error 28002 when permission is denied.
            AndPermission.with(cordova.getActivity()).requestCode(109).permission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .callback(new PermissionListener() {
                        @Override
                        public void onSucceed(int requestCode, List<String> grantPermissions) {
                            locate(callbackContext);
                        }

                        @Override
                        public void onFailed(int requestCode, List<String> deniedPermissions) {
                            callbackContext.error(CMPToJsErrorEntityUtile.creatError(28002, "permission denied", "permission denied"));
                        }
                    }).start();
            return true;
        } else if ("showLocation".equals(action)) {
            // The point must be a JSON object. Otherwise error 30002 is sent and true is still
            // returned, because the action itself was recognised.
            JSONObject point = args.optJSONObject(0);
            if (point == null) {
                callbackContext.error(CMPToJsErrorEntityUtile.creatError(30002, "参数格式不对", ""));
                return true;
            }
            cordova.getActivity().startActivity(new Intent(cordova.getActivity(), ShowLocationActivity.class)
                    .putExtra("lbsLatitude", point.optDouble("lbsLatitude", 0)).putExtra("lbsLongitude", point.optDouble("lbsLongitude", 0)));
            // Success is sent as soon as the map screen is started, not when it closes.
            callbackContext.success();
            return true;
        }
        return false;
    }

    private void locate(CallbackContext callbackContext) {
        // Each of the listener's four outcomes, text or JSON, success or error, is forwarded
        // unchanged to the page.
        AMapLocationUtiles.getLocation(cordova.getActivity(), new LocationProvider.LocationListener(LocationProvider.LocationListener.TYPE_GETLOCATIONINFO, true) {
            @Override public void success(String result) { callbackContext.success(result); }
            @Override public void success(JSONObject json) { callbackContext.success(json); }
            @Override public void error(String error) { callbackContext.error(error); }
            @Override public void error(JSONObject json) { callbackContext.error(json); }
        });
    }
}
