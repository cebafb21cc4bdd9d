/*
 * Bridges three JavaScript actions to native voice features: recording audio to a file and saving
 * the assistant setting. Starting a recording first asks for microphone and storage permission,
 * and only on grant calls startRecord, which stops wake-up before the shared AudioRecorder
 * instance begins. stopRecord restarts wake-up whether saving succeeded or failed, and on success
 * returns the file's path, size and extension. Permission failures report error 20001 and recorder
 * failures 20002.
 */
package com.rentedex.cmp.plugins.voice;

import android.Manifest;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.m3_base.utils.AudioRecorder;
import com.rentedex.cmp.m3_base.utils.FilePathUtils;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.m3_base.utils.SpeechRobotSettingUtile;
import com.rentedex.cmp.speech.domain.util.XiaoZhiUtil;

import java.io.File;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMPVoicePlugin extends CordovaPlugin {
    /**
     * These are the action names JavaScript sends to execute; any other name goes to the base
     * CordovaPlugin handling.
     */
    private static final String ACTION_START_RECORD = "startRecord";
    private static final String ACTION_STOP_RECORD = "stopRecord";
    private static final String ACTION_SET_ROBOT = "setSpeechRobotSetting";

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if (action.equals(ACTION_START_RECORD)) {//开始录音
            // callbackContext is answered later from the permission listener, so execute returns
            // true at once without sending a result.
            AndPermission.with(cordova.getActivity())
                    .requestCode(103)
                    .permission(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .rationale(new com.yanzhenjie.permission.RationaleListener() {
                        @Override
                        public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                            AndPermission.rationaleDialog(CMPVoicePlugin.this.cordova.getActivity(), rationale).show();

                        }
                    })
                    .callback(new PermissionListener() {
                        @Override
                        public void onSucceed(int requestCode, List<String> grantedPermissions) {
                            // Request code 103 ties this grant to the request built above, and
                            // only a grant with that code starts recording.
                            if (requestCode == 103) {
                                startRecord( callbackContext);
                            }

                        }

                        @Override
                        public void onFailed(int requestCode, List<String> deniedPermissions) {
                            // If a permission is denied for good, the settings dialog is shown so
                            // it can be granted there; the error goes to JavaScript in either
                            // case.
                            if (AndPermission.hasAlwaysDeniedPermission(CMPVoicePlugin.this.cordova.getActivity(), deniedPermissions)) {
                                AndPermission.defaultSettingDialog(CMPVoicePlugin.this.cordova.getActivity(), 400).show();

                            }
                            callbackContext.error(CMPToJsErrorEntityUtile.creatError(20001, "permission denied", "permission denied"));

                        }
                    }).start();
            return true;
        } else if (action.equals(ACTION_STOP_RECORD)) {//结束录音
            stopRecord(callbackContext);

            return true;
        } else if (action.equals(ACTION_SET_ROBOT)) {
            // The setting must be a JSON object at index 0; otherwise getJSONObject throws
            // JSONException, which leaves execute through its throws clause.
            setRobotSetting(args.getJSONObject(0), callbackContext);
            return true;
        } else {
            return super.execute(action, args, callbackContext);
        }
    }

    /**
     * Keeps the user's assistant setting {onShow, autoAwake}: its button shows or hides by it, and
     * wake-up starts (asking for the microphone) or stops.
     */
    private void setRobotSetting(JSONObject setting, CallbackContext callbackContext) {
        // The raw JSON text is stored before any UI change, so every key JavaScript sent is kept.
        LocalDataUtile.saveDataForKey(SpeechRobotSettingUtile.KEY, setting.toString(), false, true);
        // optBoolean gives false for a missing key, so a setting without onShow hides the button.
        if (setting.optBoolean("onShow")) XiaoZhiUtil.showRobot(cordova.getActivity());
        else XiaoZhiUtil.hideRobot(cordova.getActivity());
        // A missing or false autoAwake calls stopWeakUp; CheckPerAndWeakUp runs after this check
        // in both cases.
        if (!setting.optBoolean("autoAwake")) XiaoZhiUtil.stopWeakUp(cordova.getActivity());
        XiaoZhiUtil.CheckPerAndWeakUp(cordova.getActivity());
        callbackContext.success();
    }

    /**
     * 停止录音并保存文件
     *
     * @param callbackContext
     */
    private void stopRecord(final CallbackContext callbackContext) {
        AudioRecorder.getInstance().stopRecordAndFile(new AudioRecorder.CallBack() {
            @Override
            public void onSuccess(String filepath) {

                // startRecord stopped wake-up before recording; it is resumed here once the file
                // is returned, and in onError as well.
                XiaoZhiUtil.startWeakUp(cordova.getActivity());
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("filepath", filepath);
                    jsonObject.put("fileSize", new File(filepath).length());
                    // The type is the text after the last dot, so "/voice/a1.amr" gives "amr";
                    // with no dot, lastIndexOf gives -1 and the whole path is returned.
                    jsonObject.put("type", filepath.substring(filepath.lastIndexOf(".") + 1));
                    callbackContext.success(jsonObject);
                } catch (JSONException e) {
                    callbackContext.error(CMPToJsErrorEntityUtile.creatError(20002, e.getLocalizedMessage(), e.getLocalizedMessage()));
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String tips) {
                XiaoZhiUtil.startWeakUp(cordova.getActivity());
                callbackContext.error(CMPToJsErrorEntityUtile.creatError(20002, tips, tips));
            }
        });
    }

    /**
     * 开始录音
     *
     * @param callbackContext
     */
    private void startRecord(final CallbackContext callbackContext) {
        // Wake-up is stopped before recording begins and is resumed by stopRecord or by the error
        // branch below.
        XiaoZhiUtil.stopWeakUp(cordova.getActivity());
        String savePath = FilePathUtils.getVoiceDir(cordova.getActivity()).getAbsolutePath();
        AudioRecorder.getInstance().startRecordAndFile(cordova.getActivity(), savePath, new AudioRecorder.CallBack() {
            @Override
            public void onSuccess(String filepath) {
                callbackContext.success();
            }

            @Override
            public void onError(String tips) {
                // Only the tips value "recording" leaves wake-up stopped; any other error resumes
                // it at once, and the text is sent to JavaScript in both cases.
                if (!"recording".equals(tips)) {
                    XiaoZhiUtil.startWeakUp(cordova.getActivity());
                }
                callbackContext.error(CMPToJsErrorEntityUtile.creatError(20002, tips, tips));
            }
        });
    }


}
