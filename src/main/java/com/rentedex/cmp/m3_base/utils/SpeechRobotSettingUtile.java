package com.rentedex.cmp.m3_base.utils;

import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.m3_base.entity.SpeechRobotSettingEntity;

/** The voice-assistant settings the user's setting page keeps (JSON under "speechRobotSetting"). */
public class SpeechRobotSettingUtile {
    public static final String KEY = "speechRobotSetting";

    /** Null when the user has none. */
    public static SpeechRobotSettingEntity getSpeechRobotSetting() {
        String json = LocalDataUtile.getDataForKey(KEY, true);
        return json == null || json.isEmpty() ? null : GsonUtil.fromJson(json, SpeechRobotSettingEntity.class);
    }
}
