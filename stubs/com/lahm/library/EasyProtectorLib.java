// Stand-in for the EasyProtector library (not served): the emulator check reads the build properties
// an emulator image reports, and tells the callback what it found.
package com.lahm.library;

import android.content.Context;
import android.os.Build;

public class EasyProtectorLib {
    public static boolean checkIsRunningInEmulator(Context context, EmulatorCheckCallback callback) {
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String hardware = String.valueOf(Build.HARDWARE);
        boolean emulator = fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || hardware.equals("goldfish") || hardware.equals("ranchu") || String.valueOf(Build.MODEL).contains("Emulator");
        if (callback != null) callback.findEmulator("fingerprint=" + fingerprint + " hardware=" + hardware);
        return emulator;
    }
}
