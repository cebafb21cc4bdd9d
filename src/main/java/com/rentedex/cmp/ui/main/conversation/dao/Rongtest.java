/*
 * Stores an IM user's id, name and portrait as JSON in the Realm cache, under a key made from the
 * user id and with the given cache time.
 */
package com.rentedex.cmp.ui.main.conversation.dao;

import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.m3_base.db.object.RongCacheRealmObject;

import java.util.HashMap;
import java.util.Map;

import io.rong.imlib.model.UserInfo;

/** Keeps IM users' info from the server in Realm, for the next lookup. */
public class Rongtest {
    public static void saveUserInfoToRealm(UserInfo userInfo, long cacheTime) {
        Map<String, String> json = new HashMap<>();
        json.put("id", userInfo.getUserId());
        json.put("name", userInfo.getName());
        // A missing portrait is stored as null, so toString is never called on it.
        json.put("portrait", userInfo.getPortraitUri() == null ? null : userInfo.getPortraitUri().toString());
        RongCacheRealmObject.save("user:" + userInfo.getUserId(), GsonUtil.toJson(json), cacheTime);
    }
}
