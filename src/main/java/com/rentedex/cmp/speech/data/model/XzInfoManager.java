package com.rentedex.cmp.speech.data.model;

import com.rentedex.cmp.speech.data.manager.SpeechAuthManager;

/** The voice assistant's data of the signed-in user. */
public class XzInfoManager {
    /** Forgets it (the user signed out). */
    public static void clearXzInfo() {
        SpeechAuthManager.xzServiceDada = new XzServiceData();
    }
}
