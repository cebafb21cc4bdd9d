/*
 * Decides whether the privacy protection screen must be shown, and records that it has been. A
 * check starts PrivacyProtectionCheckActivity and hands it the listener through its companion, or
 * calls the listener at once when no prompt is needed. The screen is needed only when the server's
 * privacy view type is "1" and the current user has not seen it. The first time versionCompare
 * against V_7_1_SP1 holds, every existing user is marked as having seen it.
 */
package com.rentedex.cmp.ui;

import android.content.Context;
import android.content.Intent;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.entity.SimpleCallBack;
import com.rentedex.cmp.m3_base.utils.CMPSharedPreferenceUtil;

import java.util.List;

public class PrivacyProtectionCheckUtil {

    public static void showPrivacyProtectionCheck(Context context, final SimpleCallBack listener) {
        // Returns without calling the listener, so a repeat request does not stack a second
        // screen.
        if (BaseApplication.getInstance().getTopActivity() instanceof PrivacyProtectionCheckActivity) {
            return;
        }
        if (shouldShow()) {
            Intent intent = new Intent(context, PrivacyProtectionCheckActivity.class);
            PrivacyProtectionCheckActivity.Companion.setListener(listener);
            context.startActivity(intent);
        } else {
            listener.onSuccess();
        }
    }

    public static boolean shouldShow() {
        return !CMPUserInfoManager.getUserInfo().isShowedPrivacyProtection() && isTypeNew();
    }

    public static boolean isTypeNew() {
        // With no stored server, the new type cannot apply.
        if (ServerInfoManager.getServerInfo() == null) {
            return false;
        }
        return "1".equals(ServerInfoManager.getServerInfo().getPrivacyViewType());
    }

    /**
     * Marks every stored user of every server as having seen the screen, so existing users are not
     * prompted.
     */
    public static void updateExistsUserInfosBefore() {
        if (isFirst71sp1Update()) {
            List<ServerInfo> serverInfoList = ServerInfoManager.getServerInfoList();
            for (ServerInfo serverInfo : serverInfoList) {
                List<UserInfo> userInfoListByServerID = CMPUserInfoManager.getUserInfoListByServerID(serverInfo.getServerID());
                for (UserInfo userInfo : userInfoListByServerID) {
                    userInfo.setShowedPrivacyProtection(true);
                    CMPUserInfoManager.setUserInfo(userInfo, false);
                }
            }
        }
    }

    /**
     * 用户时候更新到7.1sp1
     *
     * @return false 之前已更新  true ：更新到了7x且之前版本低于7.1sp1
     */
    private static boolean isFirst71sp1Update() {
        if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_1_SP1)) {
            // Reads the flag and then writes false, so later calls return false.
            boolean isFirstUpdatePrivacy = CMPSharedPreferenceUtil.getBooleanValue("isFirstUpdatePrivacy", false, false, false, true);
            CMPSharedPreferenceUtil.saveValue("isFirstUpdatePrivacy", false, false, false, false);
            return isFirstUpdatePrivacy;
        }
        return false;
    }

    public static void setCheckedPrivacyProtection() {
        UserInfo userInfo = CMPUserInfoManager.getUserInfo();
        // Marks the current user as having seen the screen, which makes shouldShow return false
        // from then on.
        userInfo.setShowedPrivacyProtection(true);
        CMPUserInfoManager.setUserInfo(userInfo);
    }


}
