package com.rentedex.cmp.m3_base.entity;

/** The user's voice-assistant settings: its floating button shown, woken by voice. */
public class SpeechRobotSettingEntity {
    private boolean onShow;
    private boolean autoAwake;

    public boolean isOnShow() { return onShow; }
    public boolean isAutoAwake() { return autoAwake; }
}
