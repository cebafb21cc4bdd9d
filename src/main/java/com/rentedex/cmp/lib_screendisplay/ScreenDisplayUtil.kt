/*
 * Starts and stops screen casting. startScreenDisplay asks AndPermission for phone-state and
 * storage-write permissions. Once they are granted, it opens the pad or phone device-search
 * activity, chosen by FeatureSupportControl.isPadLayout. stopDisplay ends a session through state
 * held by DeviceSearchActivity: it stops the player, stops LelinkServiceManager browsing and
 * removes the floating icon. init only obtains the LelinkServiceManager instance ahead of use.
 */
package com.rentedex.cmp.lib_screendisplay

import android.Manifest
import android.content.Context
import android.content.Intent
import android.view.WindowManager
import com.hpplay.sdk.source.browse.api.LelinkServiceManager
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionListener
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl

object ScreenDisplayUtil {
    @JvmStatic
    fun startScreenDisplay(context:Context) {
        // Request code 116 is set here and checked again in onSucceed, so both must change
        // together.
        AndPermission.with(context)
                .requestCode(116)
                .permission(Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .rationale(StartScreenDisplayRationale())
                .callback(object : PermissionListener
                {
                    override fun onSucceed(requestCode: Int, permissions: List<String>) {
                        if (requestCode == 116) {
                            if (FeatureSupportControl.isPadLayout(context)) {
                                context.startActivity(Intent(context, DeviceSearchPadActivity::class.java))
                            } else {
                                context.startActivity(Intent(context, DeviceSearchActivity::class.java))
                            }
                        }
                    }

                    override fun onFailed(requestCode: Int, deniedPermissions: List<String>) {
                        // Any denial shows the library's default settings dialog, whatever the
                        // request code.
                        AndPermission.defaultSettingDialog(context).show()
                    }
                }).start()

    }

    @JvmStatic
    fun stopDisplay(context:Context){
        // Each step tolerates absence: null references are skipped, and a stopBrowse exception is
        // swallowed so the icon is still removed.
        DeviceSearchActivity.player?.get()?.stop()
        try {
            LelinkServiceManager.getInstance(context.applicationContext).stopBrowse()
        } catch (e: Exception) {

        }
        DeviceSearchActivity.floatIcon?.run {
            get()?.let {
                (context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeView(it)
            }
        }
    }

    @JvmStatic
    fun init(context:Context){
        LelinkServiceManager.getInstance(context.applicationContext)
    }
}
