/*
 * Looks for root on the file system: a Superuser package among the system apps, or an su binary at
 * any of the listed paths.
 */
package com.rentedex.cmp.common.utils;

import java.io.File;

/** Signs that the device is rooted. */
public class RootCheckUtils {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/su/bin/su"};

    public static boolean checkSuperuserApk() {
        return new File("/system/app/Superuser.apk").exists();
    }

    public static boolean checkGetRootAuth() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) return true;
        }
        return false;
    }
}
