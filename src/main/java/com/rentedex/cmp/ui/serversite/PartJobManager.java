package com.rentedex.cmp.ui.serversite;

import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;

/** The user's part-time posts in other units, chosen for this session. */
public class PartJobManager {
    /** A new login starts in the user's main post. */
    public static void reset() {
        UserInfo user = CMPUserInfoManager.getUserInfo();
        if (user != null && user.getPartJobUserInfo() != null) {
            user.setPartJobUserInfo(null);
            CMPUserInfoManager.setUserInfo(user);
        }
    }
}
