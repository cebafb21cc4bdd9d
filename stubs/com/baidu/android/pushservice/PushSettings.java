// Part of the Baidu push stand-in (stubs/com/baidu).
package com.baidu.android.pushservice;

import android.content.Context;

public class PushSettings {
    /** The real service's debug logging; this stand-in logs nothing either way. */
    public static void enableDebugMode(Context context, boolean enable) {
    }
}
