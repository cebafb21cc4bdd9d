// Stand-in for the Lelink (hpplay) casting SDK's player (stubs/com/hpplay): casting the screen to
// a receiver, a device, not rebuilt; it keeps whether it plays.
package com.hpplay.sdk.source.api;

public class LelinkPlayer {
    private final String receiver;
    private volatile boolean playing;

    public LelinkPlayer(String receiver) {
        this.receiver = receiver;
    }

    public void start() {
        playing = true;
    }

    public void stop() {
        playing = false;
    }
}
