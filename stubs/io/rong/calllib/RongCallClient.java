/* Stand-in for RongCloud's audio and video call library: no call engine runs here, so VoIP is never enabled. */
package io.rong.calllib;

import android.content.Context;

public class RongCallClient {
    private static final RongCallClient instance = new RongCallClient();

    public static RongCallClient getInstance() {
        return instance;
    }

    public boolean isVoIPEnabled(Context context) {
        return false;
    }
}
