/*
 * Reads one application meta-data entry by key as a string, giving null when the package, the
 * meta-data bundle or the key is missing.
 */
package com.rentedex.cmp.utiles;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** Values the build writes into the manifest's application meta-data. */
public class MainifestUtile {
    public static String getMetaValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Values that are not strings, such as numbers, come back in their toString form.
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
