package com.rentedex.cmp.plugins.push;

import android.content.Context;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.manager.activity.CMPActivityManager;
import com.rentedex.push.CmpPushContext;

import java.util.Map;

/** The app's answers to the push layer: a message is not notified while the app is on screen. */
public class CmpPushContextImpl implements CmpPushContext {
    private static final CmpPushContextImpl instance = new CmpPushContextImpl();
    public static CmpPushContextImpl getInstance() {
        return instance;
    }

    @Override
    public boolean needSendNotifacation(Context context, Map<String, Object> options) {
        return CMPActivityManager.isForeground();
    }

    @Override
    public boolean needUpdateBadger(Context context) {
        return true;
    }

    @Override
    public int getUnreadMessageCount() {
        // No IM messages are counted until the IM part reports them.
        return 0;
    }

    @Override
    public String getPackageName() {
        return BaseApplication.getInstance().getPackageName();
    }
}
