package com.rentedex.cmp.speech.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.rentedex.cmp.common.utils.LogUtils;

/**
 * The voice assistant's wake-up: runs while the app listens for its wake word. The wake-word engine is a
 * speech SDK that is not part of this build, so the service only keeps the listening state.
 */
public class SpeechMyServerOpen extends Service {
    private static SpeechMyServerOpen running;

    /** Stops listening for the wake word. */
    public static void stopWeakUpServer() {
        if (running != null) running.stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = this;
        LogUtils.i("SpeechMyServerOpen", "listening for the wake word");
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        running = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
