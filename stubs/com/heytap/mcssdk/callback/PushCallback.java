// Part of the stand-in for OPPO's heytap push SDK (stubs/com/heytap), a device push service.
package com.heytap.mcssdk.callback;

public interface PushCallback {
    void onRegister(int responseCode, String registerID);

    void onUnRegister(int responseCode);
}
