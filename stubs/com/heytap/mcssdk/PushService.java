// Part of the stand-in for OPPO's heytap push SDK (stubs/com/heytap): the service that gets the
// device service's messages.
package com.heytap.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.mcssdk.mode.AppMessage;
import com.heytap.mcssdk.mode.CommandMessage;
import com.heytap.mcssdk.mode.SptDataMessage;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void processMessage(Context context, AppMessage appMessage) { }

    public void processMessage(Context context, SptDataMessage sptDataMessage) { }

    public void processMessage(Context context, CommandMessage commandMessage) { }
}
