package com.rentedex.cmp.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.TreeSet;

/**
 * Tamper check: the certificates the app is signed with must be the ones it was first run with. A
 * copy re-signed by someone else and installed over it fails.
 */
public class SignCheckUtile {
    private static final String PREFS = "sign_check";

    public static boolean check(Context context) {
        String current = certificates(context);
        if (current == null) return false;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String first = prefs.getString("certs", null);
        if (first == null) {
            prefs.edit().putString("certs", current).apply();
            return true;
        }
        return first.equals(current);
    }

    /** The SHA-256 of each signing certificate, sorted and joined; null when the package cannot be read. */
    private static String certificates(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
            Signature[] signatures = info.signingInfo == null ? new Signature[0] : info.signingInfo.getApkContentsSigners();
            TreeSet<String> hashes = new TreeSet<>();
            for (Signature s : signatures) {
                hashes.add(Arrays.toString(MessageDigest.getInstance("SHA-256").digest(s.toByteArray())));
            }
            return String.join(";", hashes);
        } catch (Exception e) {
            return null;
        }
    }
}
