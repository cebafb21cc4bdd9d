/*
 * Static helpers for the microphone permission flow. accessRequest shows a dialog that can send
 * the user to the system settings screen. requestAudioPermission asks for RECORD_AUDIO through
 * AndPermission and, if it is denied, passes a message to the caller's ReciveTypeInterface to
 * display. Neither helper calls the other; the caller picks which one to use.
 */
package com.rentedex.cmp.speech.domain.util;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.rentedex.cmp.speech.ui.myinterface.ReciveTypeInterface;

import java.util.List;

/**
 * 权限检查
 */
public class PermissionUtils {
    /**
     * 权限被禁止
     *
     * @param context
     * @param errorMsg
     */
    public static boolean accessRequest(Context context, String errorMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);

        builder.setMessage(errorMsg);

        // The positive button opens the general system settings screen, not a page specific to
        // this app.
        builder.setPositiveButton("去设置", (dialog, which) -> context.startActivity(new Intent(Settings.ACTION_SETTINGS)));

        builder.setNegativeButton("取消", null);

        builder.show();
        // The method returns false whatever the user picks, because show() returns at once without
        // waiting for a choice.
        return false;

    }

    /**
     * 申请录音权限
     *
     * @param context
     */
    public static void requestAudioPermission(final Context context, ReciveTypeInterface mReciveTypeInterface) {
        // Request code 120 matches the one used in XiaoZhiUtil.CheckPerAndWeakUp.
        AndPermission.with(context)
                .requestCode(120)
                .permission(Manifest.permission.RECORD_AUDIO)
                .rationale(new RationaleListener() {
                    // The rationale is resumed at once, so no explanation is shown before the
                    // request goes on.
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        // 这里的对话框可以自定义，只要调用rationale.resume()就可以继续申请。
                        rationale.resume();
                    }
                })
                .callback(new PermissionListener() {
                    // Nothing happens on grant; the caller has to start recording itself.
                    @Override
                    public void onSucceed(int requestCode, List<String> grantedPermissions) {
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        // The listener is called without a null check, so callers must pass a
                        // non-null ReciveTypeInterface.
                        mReciveTypeInterface.showNoPermissionDialog("麦克风没有声音，可能是录音权限被禁，请尝试去设置\n");
                    }
                }).start();
    }
}
