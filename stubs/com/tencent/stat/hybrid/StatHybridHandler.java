// Part of the stand-in for Tencent MTA statistics (stubs/com/tencent/stat): the H5 statistics bridge,
// which sends nothing here.
package com.tencent.stat.hybrid;

import android.content.Context;

public class StatHybridHandler {
    public static void init(Context context) {
    }
}
