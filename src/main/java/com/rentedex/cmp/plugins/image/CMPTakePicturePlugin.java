/*
 * Runs a two-step activity flow, first the camera and then the watermark screen, while the
 * plugin's fields hold the callback and the page's options between the steps. Before the watermark
 * screen opens, the camera's path and the options are stored as a PicPathInfo in Realm, and that
 * screen is started without extras. onActivityResult tells the steps apart by request code.
 */
package com.rentedex.cmp.plugins.image;

import android.app.Activity;
import android.content.Intent;

import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.db.object.PicPathInfo;
import com.rentedex.cmp.ui.ShowPictureActivity;
import com.rentedex.cmp.ui.VideoRecordActivity;

import io.realm.Realm;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A watermarked photo: takePicture {serverDateUrl, uploadPicUrl, username, location} opens the camera, then
 * the watermark screen (user, the server's time, the address); "use" answers the watermarked picture,
 * "retake" opens the camera again, a cancelled camera gives 56004.
 */
public class CMPTakePicturePlugin extends CordovaPlugin {
    /**
     * Two distinct request codes let onActivityResult tell which screen answered.
     */
    private static final int REQUEST_CAMERA = 0x7101;
    private static final int REQUEST_WATERMARK = 0x7102;
    private CallbackContext callbackContext;
    private JSONObject options;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (!"takePicture".equals(action)) return false;
        this.callbackContext = callbackContext;
        // A missing or non-object first argument becomes an empty object, so the optString lookups
        // below fall back to defaults instead of failing.
        this.options = args.optJSONObject(0) == null ? new JSONObject() : args.optJSONObject(0);
        openCamera();
        return true;
    }

    private void openCamera() {
        Intent camera = new Intent(cordova.getActivity(), VideoRecordActivity.class).putExtra("videoEnable", false);
        cordova.startActivityForResult(this, camera, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (callbackContext == null) return;
        // Any result other than OK, or a missing intent, from either screen ends the request with
        // error 56004. Backing out of the watermark screen therefore also counts as cancelled.
        if (resultCode != Activity.RESULT_OK || intent == null) {
            callbackContext.error(CMPToJsErrorEntityUtile.creatError(56004, "取消", ""));
        } else if (requestCode == REQUEST_CAMERA) {
            UserInfo user = CMPUserInfoManager.getUserInfo(true);
            // A username given by the page wins; otherwise the logged-in user's name is used, or
            // an empty string when no user is stored.
            String username = options.optString("username", user == null ? "" : user.getUserName());
            PicPathInfo photo = new PicPathInfo(getClass().getSimpleName(), intent.getStringExtra("path"),
                    options.optString("serverDateUrl"), options.optString("uploadPicUrl"), username, options.optString("location"));
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(r -> r.copyToRealm(photo));
            realm.close();
            cordova.startActivityForResult(this, new Intent(cordova.getActivity(), ShowPictureActivity.class), REQUEST_WATERMARK);
        } else if (intent.getIntExtra(ShowPictureActivity.RESULT_INTENT_KEY, 0) == ShowPictureActivity.CLICK_REPEAT) {
            openCamera();
        } else {
            try {
                // The location extra must hold a JSON object string; if it does not, the
                // JSONException sends error 56005 instead of a result.
                JSONObject picture = new JSONObject()
                        .put("picpath", intent.getStringExtra(ShowPictureActivity.C_sShowPicture_PICPATH))
                        .put("location", new JSONObject(intent.getStringExtra(ShowPictureActivity.C_sShowPicture_Location)))
                        .put("uploadPicUrl", intent.getStringExtra("uploadPicUrl"));
                callbackContext.success(picture);
            } catch (JSONException e) {
                callbackContext.error(CMPToJsErrorEntityUtile.creatError(56005, e.toString(), ""));
            }
        }
    }
}
