// Part of the stand-in for OPPO's heytap push SDK (stubs/com/heytap).
package com.heytap.mcssdk.callback;

public class PushAdapter implements PushCallback {
    @Override
    public void onRegister(int responseCode, String registerID) { }

    @Override
    public void onUnRegister(int responseCode) { }
}
