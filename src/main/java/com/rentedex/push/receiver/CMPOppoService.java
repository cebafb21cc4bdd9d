/*
 * Logs each of the three OPPO message types (app, SPT data and command) and then passes the
 * message unchanged to the base push service's handling.
 */
package com.rentedex.push.receiver;

import android.content.Context;

import com.heytap.mcssdk.PushService;
import com.heytap.mcssdk.mode.AppMessage;
import com.heytap.mcssdk.mode.CommandMessage;
import com.heytap.mcssdk.mode.SptDataMessage;
import com.rentedex.cmp.common.utils.LogUtils;

public class CMPOppoService extends PushService {
    @Override
    public void processMessage(Context context, AppMessage appMessage) {
        LogUtils.d("pushLog", "processMessage : appMessage = " + appMessage);
        super.processMessage(context, appMessage);
    }

    @Override
    public void processMessage(Context context, SptDataMessage sptDataMessage) {
        LogUtils.d("pushLog", "processMessage : sptDataMessage = " + sptDataMessage);
        super.processMessage(context, sptDataMessage);
    }

    @Override
    public void processMessage(Context context, CommandMessage commandMessage) {
        LogUtils.d("pushLog", "processMessage : commandMessage = " + commandMessage);
        super.processMessage(context, commandMessage);
    }
}
