/*
 * Chooses an activity's requested screen orientation from the server's rotation setting and the
 * device type, extending OrientationUtil. routeScreenOrientation sends "default" to
 * setOrientationByScreen with the portrait lock on and hands every other value to the parent
 * class. setOrientationByScreen forces portrait when there is no server info or rotation is off,
 * and lets tablets rotate freely. On phones it forces portrait or records the current orientation,
 * and it passes each orientation it sets or records to the inherited pushInMap.
 */
package com.rentedex.cmp.m3_base.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.rentedex.cmp.common.utils.DeviceUtils;
import com.rentedex.cmp.common.utils.OrientationUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;

/**
 * 屏幕方向控制
 */

public class OrientationControl extends OrientationUtil {


    /**
     * 路由判断需要设置的屏幕方向
     *
     * @param activity
     * @param screenOrientation 强制屏幕方向，"default"时根据服务器配置和设备决定
     */
    public static void routeScreenOrientation(Activity activity, String screenOrientation) {
        // isPortraitLock is always true on this path, so phones end up in portrait even when the
        // server allows rotation.
        if ("default".equals(screenOrientation)) {
            setOrientationByScreen(activity, true);
        } else {
            OrientationUtil.routeScreenOrientation(activity, screenOrientation);
        }
    }

    /**
     * 根据屏幕获取方向
     *
     * @param activity
     * @param isPortraitLock 强制竖屏
     */
    public static void setOrientationByScreen(Activity activity, boolean isPortraitLock) {
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        // With no server info or rotation disallowed, every device gets portrait, tablets
        // included.
        if (serverInfo == null || !ServerInfoManager.getServerInfo().isAllowRotation()) {
            //固定竖屏
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                pushInMap(activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (DeviceUtils.isPad(activity)) {//支持旋转
            //横竖屏切换
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                // Tablets with rotation allowed get UNSPECIFIED, which lets the system choose the
                // orientation.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                pushInMap(activity, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        } else {
            //强制竖屏并且原先已不为竖屏，修成为竖屏
            if (isPortraitLock && activity.getRequestedOrientation() !=
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                // On phones with the lock on and not yet in portrait, portrait is forced.
                // Otherwise the requested orientation is left alone and only the current
                // configuration's orientation, portrait or landscape, is recorded.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                pushInMap(activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            } else {
                //跟随屏幕
                pushInMap(activity, activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ?
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }


        }
    }


}
