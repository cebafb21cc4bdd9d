package com.rentedex.cmp.m3_base.xiaozi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rentedex.cmp.m3_base.activity.CMPBaseWebActivity;

/** Shows or hides the voice assistant's button on the web screen that shows now (extra "isshow"). */
public class SpeechOffTimeBrodcast extends BroadcastReceiver {
    public static final String SPEECH_OFF = "com.rentedex.cmp.SPEECH_OFF";
    private final CMPBaseWebActivity screen;

    public SpeechOffTimeBrodcast(CMPBaseWebActivity screen) {
        this.screen = screen;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getBooleanExtra("isshow", false)) screen.showRobortButton();
        else screen.hideRobortButton();
    }
}
