/*
 * Receives OPPO registration callbacks through a single lazily created adapter and stores a
 * successful registration id as the "oppo" push token.
 */
package com.rentedex.push.receiver;

import com.heytap.mcssdk.callback.PushAdapter;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.push.utiles.PushUtile;

public class CMPOppoPushAdapter extends PushAdapter {
    private static CMPOppoPushAdapter instance;

    private CMPOppoPushAdapter() {
    }

    /**
     * Returns the same adapter on every call, so each OPPO register call in this code passes the
     * same listener.
     */
    public static CMPOppoPushAdapter getInstance() {
        if (instance == null) {
            instance = new CMPOppoPushAdapter();
        }
        return instance;
    }

    @Override
    public void onRegister(int responseCode, String registerID) {
        super.onRegister(responseCode, registerID);
        LogUtils.d("pushLog", "oppo token : " + registerID);
        //registerID 即返回的token，保存起来（注册成功时 responseCode 为 0）
        if (responseCode == 0) PushUtile.setPushToken("oppo", registerID);
    }

    @Override
    public void onUnRegister(int responseCode) {
        super.onUnRegister(responseCode);
    }

}
