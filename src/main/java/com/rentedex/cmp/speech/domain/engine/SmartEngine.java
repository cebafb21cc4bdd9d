package com.rentedex.cmp.speech.domain.engine;

import android.content.Context;

/** The voice assistant's understanding of what the user said: the scene of the last command. */
public class SmartEngine {
    private static SmartEngine instance;
    private volatile String lastScene;

    public static synchronized SmartEngine getInstance(Context context) {
        if (instance == null) instance = new SmartEngine();
        return instance;
    }

    /** "callPhone", "sendTo", "findUser", "im", ...; null before the first command. */
    public String getLastScene() {
        return lastScene;
    }
}
