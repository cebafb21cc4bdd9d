// Part of the stand-in for Huawei Mobile Services 2.x (stubs/com/huawei): HMS is the app
// com.huawei.hwid on the device; missing or older than asked, the user is offered its update screen.
package com.huawei.hms.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class HuaweiApiAvailability {
    public static final String HMS_PACKAGE = "com.huawei.hwid";
    public static final String ACTION_UPDATE = "com.huawei.hms.action.UPDATE_HMS";
    /** The HMS version this SDK needs. */
    public static final int HMS_SDK_VERSION_CODE = 20503300;

    private static final HuaweiApiAvailability instance = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return instance;
    }

    public int isHuaweiMobileServicesAvailable(Context context) {
        return isHuaweiMobileServicesAvailable(context, HMS_SDK_VERSION_CODE);
    }

    public int isHuaweiMobileServicesAvailable(Context context, int minVersion) {
        try {
            PackageInfo hms = context.getPackageManager().getPackageInfo(HMS_PACKAGE, 0);
            if (hms.applicationInfo != null && !hms.applicationInfo.enabled) return ConnectionResult.SERVICE_DISABLED;
            int required = Math.max(minVersion, HMS_SDK_VERSION_CODE);
            return hms.getLongVersionCode() < required ? ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED : ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public boolean isUserResolvableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
    }

    /** Opens the screen that installs or updates HMS; its result comes back under requestCode. */
    public void resolveError(Activity activity, int errorCode, int requestCode) {
        Intent intent = new Intent(ACTION_UPDATE).putExtra("errorCode", errorCode);
        activity.startActivityForResult(intent, requestCode);
    }
}
