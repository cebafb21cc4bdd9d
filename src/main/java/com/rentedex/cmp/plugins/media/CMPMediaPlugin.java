/*
 * Bridges page calls to native media screens. execute routes each action name. playAudio and
 * playVideo turn the options object into extras on an implicit intent and report success as soon
 * as the screen starts, and the two screen-display actions go straight to ScreenDisplayUtil.
 * takePicture first asks for storage, camera and microphone permissions, then starts
 * VideoRecordActivity for a result. The callback of that request is kept in a field, and
 * onActivityResult turns the returned path into a file descriptor and answers it, so only the most
 * recent takePicture caller hears the outcome.
 */
package com.rentedex.cmp.plugins.media;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.lib_screendisplay.ScreenDisplayUtil;
import com.rentedex.cmp.ui.VideoRecordActivity;

import java.io.File;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMPMediaPlugin  extends CordovaPlugin{
	/**
	 * Request code for VideoRecordActivity; onActivityResult answers only results that carry this
	 * code.
	 */
	public static final int REQUEST_CODE_TAKE_PICTURE = 256;

    /**
     * Set by takePicture and read by onActivityResult; a second takePicture before the first
     * result arrives replaces it.
     */
    private CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Each branch that reads options takes them from args index 0 with getJSONObject, so a
        // missing or non-object first argument throws JSONException out of execute. Unknown
        // actions return false.
        if(action.equals("playAudio")){
            this.playAudio(args.getJSONObject(0),callbackContext);
        }else if(action.equals("playVideo")){
            this.playVideo(args.getJSONObject(0),callbackContext);
        }else if(action.equals("takePicture")){
            takePicture(args.getJSONObject(0), callbackContext);
        }else if(action.equals("startScreenDisplay")){
            // Success is sent right after the util call returns, with no result value.
            ScreenDisplayUtil.startScreenDisplay(cordova.getActivity());
            callbackContext.success();
        }else if(action.equals("stopScreenDisplay")){
            ScreenDisplayUtil.stopDisplay(cordova.getActivity());
            callbackContext.success();
        }else{
            return false;
        }
        return true;
    }

    /**
     * Stores the callback for onActivityResult before asking for permissions, since the result
     * path has no other way to reach it; permission failure and the both-disabled case answer
     * through the parameter directly.
     */
    private void takePicture(JSONObject jsonObject, CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
        AndPermission.with(this.cordova.getActivity())
                .requestCode(116)
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        AndPermission.rationaleDialog(cordova.getActivity(), rationale).show();
                    }
                })
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantPermissions) {
                        // Matches the code passed to requestCode above, so only this request's
                        // grant opens the capture screen.
                        if (requestCode == 116) {

                            // Absent keys default to both modes enabled and a videoMaxLength of
                            // 15, which is passed on unchanged.
                            boolean pictureEnable = jsonObject.optBoolean("pictureEnable", true);
                            boolean videoEnable = jsonObject.optBoolean("videoEnable", true);
                            int videoMaxLength = jsonObject.optInt("videoMaxLength", 15);
                            // With both modes off there is nothing to capture, so the page gets an
                            // error and no screen opens.
                            if(!pictureEnable && !videoEnable){
                                callbackContext.error("pictureEnable和videoEnable都为false，无需打开拍照界面");
                                return;
                            }

                            Intent intent = new Intent(cordova.getActivity(), VideoRecordActivity.class);
                            intent.putExtra("pictureEnable", pictureEnable);
                            intent.putExtra("videoEnable", videoEnable);
                            intent.putExtra("videoMaxLength", videoMaxLength);
                            // Passing this plugin as the receiver routes the activity result back
                            // to onActivityResult below.
                            cordova.startActivityForResult(CMPMediaPlugin.this, intent, REQUEST_CODE_TAKE_PICTURE);
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        // Only a permanent denial opens the settings dialog, which is started with
                        // request code 400. The page hears the refusal either way.
                        if (AndPermission.hasAlwaysDeniedPermission(cordova.getActivity(), deniedPermissions)) {
                            AndPermission.defaultSettingDialog(cordova.getActivity(), 400)
                                    .show();
                        }
                        callbackContext.error(CMPToJsErrorEntityUtile.creatError(56004, "permission denied", "permission denied"));
                    }

                }).start();
    }

    private void playAudio(JSONObject options, CallbackContext callbackContext){
        // Implicit intent by action string: whichever activity declares it receives the extras
        // from setPlayMediaParams, and success only means it was started.
        Intent intent = new Intent("com.rentedex.cmp.cmpaudioplayer");
        setPlayMediaParams(options, intent);
        this.cordova.getActivity().startActivity(intent);
        callbackContext.success();
    }

    private void playVideo(JSONObject options, CallbackContext callbackContext){
        Intent intent = new Intent("com.rentedex.cmp.cmpvideoplayer");
        setPlayMediaParams(options, intent);
        this.cordova.getActivity().startActivity(intent);
        callbackContext.success();
    }

    //把传递的参数的统一封装成一个方法
    private  void setPlayMediaParams(JSONObject options,Intent intent){
        // optString and optBoolean give empty strings and false for absent keys, so every extra
        // below is always set, even when the page leaves it out.
        String path = options.optString("path");
        boolean onlinePlay = options.optBoolean("onlinePlay");
        String filename = options.optString("filename");

        // Missing videoMenuKey or extData objects read as empty ones.
        JSONObject jsonObject = options.optJSONObject("videoMenuKey");
        if (jsonObject == null) jsonObject = new JSONObject();
        boolean share = jsonObject.optBoolean("share");
        boolean save = jsonObject.optBoolean("save");
        boolean collect = jsonObject.optBoolean("collect");

        String imageUrl = options.optString("imageUrl");
        String from = options.optString("from");

        JSONObject extObj = options.optJSONObject("extData");
        if (extObj == null) extObj = new JSONObject();

        String fileId = extObj.optString("fileId");
        String lastModified = extObj.optString("lastModified");
        String origin= extObj.optString("origin");
        long fileSize = extObj.optLong("fileSize",0);//附件大小

        boolean autoSave = extObj.optBoolean("autoSave");

        intent.putExtra("uri", Uri.parse(path));
        if(path.startsWith("http")){
            intent.putExtra("httpUri",Uri.parse(path));
        }
        intent.putExtra("share",share);
        intent.putExtra("save",save);
        intent.putExtra("autoSave",autoSave);
        intent.putExtra("collect",collect);

        intent.putExtra("onlinePlay",onlinePlay);
        // Some keys are renamed on the way: filename becomes fileName, and lastModified becomes
        // lastModify.
        intent.putExtra("fileName",filename);

        intent.putExtra("fileId",fileId);
        intent.putExtra("lastModify",lastModified);
        intent.putExtra("origin",origin);
        intent.putExtra("imageUrl",imageUrl);

        intent.putExtra("from",from);
        // fileSize stays 0 when extData has no fileSize.
        intent.putExtra("fileSize",fileSize);

    }

    /**
     * 相机拍照的返回,要求路径，文件大小，类型，名字
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Nothing to answer if takePicture has not run on this plugin instance.
        if(callbackContext == null) return;

        if(requestCode == REQUEST_CODE_TAKE_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                // The capture screen returns its output file path in the path extra.
                String path = intent.getStringExtra("path");

                JSONArray fileArr = new JSONArray();
                JSONObject fileObj = new JSONObject();

                // The type is the text after the last dot, so clip.mp4 gives mp4; with no dot,
                // lastIndexOf gives -1 and substring(0) returns the whole path.
                int index = path.lastIndexOf(".");
                String type = path.substring(index+1);

                File file = new File(path);

                try{
                    fileObj.put("filepath", path);
                    // File.length gives 0 if nothing exists at the path.
                    fileObj.put("fileSize", file.length());
                    fileObj.put("type", type);
                    fileObj.put("filename", file.getName());
                }catch(Exception e){

                }
                fileArr.put(fileObj);
                // The page receives {success: true, files: [one file object]}.
                JSONObject resultObj = new JSONObject();
                try {
                    resultObj.put("success", true);
                    resultObj.put("files", fileArr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callbackContext.success(resultObj);


            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Result codes other than OK and canceled send nothing.
                callbackContext.error(CMPToJsErrorEntityUtile.creatError(56004, "取消", ""));
            }
        }

    }
}
