// Stand-in for Tencent MTA statistics (an analytics service that cannot be had here): starting checks
// the arguments as the SDK does and sends nothing.
package com.tencent.stat;

import android.content.Context;

public class StatService {
    public static boolean startStatService(Context context, String appKey, String sdkVersion) throws MtaSDkException {
        if (context == null || appKey == null || appKey.isEmpty() || sdkVersion == null) {
            throw new MtaSDkException("MTA start failed: missing context, app key or version");
        }
        return true;
    }
}
