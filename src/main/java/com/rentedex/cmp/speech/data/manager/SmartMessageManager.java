package com.rentedex.cmp.speech.data.manager;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/** The voice assistant's messages, refreshed from the server while the user is signed in. */
public class SmartMessageManager {
    private static final SmartMessageManager instance = new SmartMessageManager();
    private static volatile boolean appDownLoaded;
    private Disposable refresh;

    public static SmartMessageManager getInstance() {
        return instance;
    }

    /** Whether the assistant's app package is on the device. */
    public static void setAppDownLoaded(boolean downLoaded) {
        appDownLoaded = downLoaded;
    }

    /** Refreshes the message ticket every ten minutes. */
    public synchronized void initAutoRefresh() {
        if (refresh != null && !refresh.isDisposed()) return;
        refresh = Observable.interval(0, 10, TimeUnit.MINUTES).subscribe(tick -> SpeechAuthManager.getMessageTicket());
    }

    public synchronized void onDestory() {
        if (refresh != null) refresh.dispose();
        refresh = null;
    }
}
