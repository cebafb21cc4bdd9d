/*
 * Copies a fixed set of native libraries from the app's assets into a private app directory and
 * loads them with System.load, at most once per process. This happens only on the two device kinds
 * that ZwDeviceUtils checks for. A copy is made only when no file of that name exists yet, so
 * later runs reuse earlier copies. Any copy or load failure is printed and the method returns with
 * loaded left false, so the next call tries again.
 */
package com.rentedex.cmp.plugins.signature;

import android.content.Context;

import com.rentedex.cmp.common.utils.AssetCopyer;
import com.rentedex.cmp.utiles.ZwDeviceUtils;

import java.io.File;

public class EbenSoHelper {

    /**
     * Set only after all nine loads succeed; as a static field it lasts for the life of the
     * process.
     */
    private static boolean loaded;

    public static void load(Context context) {
        if (!ZwDeviceUtils.isEben() && !ZwDeviceUtils.isHuaweiM5Pro()) {
            return;
        }
        if (loaded) {
            return;
        }
        // getDir creates the private directory if it does not exist.
        File dir = context.getDir("cmpPendingLib", Context.MODE_PRIVATE);
        AssetCopyer assetCopyer = new AssetCopyer(context);
        //复制so到目录中
        try {
            // A file that already exists is kept as it is, whatever its content, and is not
            // compared with the asset.
            File so = new File(dir, "AesHmac5.so");
            if (!so.exists()) {
                assetCopyer.copy("armeabi-v7a/libAesHmac.so", dir, "AesHmac5.so");
            }
            File so1 = new File(dir, "HandParser.520.so");
            if (!so1.exists()) {
                assetCopyer.copy("armeabi-v7a/libHandParser.5.so", dir, "HandParser.520.so");
            }
            File so2 = new File(dir, "HandParser.81.so");
            if (!so2.exists()) {
                assetCopyer.copy("armeabi-v7a/libHandParser.8.so", dir, "HandParser.81.so");
            }
            File so3 = new File(dir, "PathHelper10.so");
            if (!so3.exists()) {
                assetCopyer.copy("armeabi-v7a/libPathHelper.so", dir, "PathHelper10.so");
            }
            File so4 = new File(dir, "Strokes10.so");
            if (!so4.exists()) {
                assetCopyer.copy("armeabi-v7a/libStrokes.so", dir, "Strokes10.so");
            }
            File so5 = new File(dir, "iapppdf.so");
            if (!so5.exists()) {
                assetCopyer.copy("armeabi-v7a/libiapppdf.so", dir, "iapppdf.so");
            }
            File so6 = new File(dir, "LMSecurityPlugin.so");
            if (!so6.exists()) {
                assetCopyer.copy("armeabi-v7a/libLMSecurityPlugin.so", dir, "LMSecurityPlugin.so");
            }
            File so7 = new File(dir, "TFDriver.so");
            if (!so7.exists()) {
                assetCopyer.copy("armeabi-v7a/libTFDriver.so", dir, "TFDriver.so");
            }
            File so8 = new File(dir, "libistylepdfengine.so");
            if (!so8.exists()) {
                assetCopyer.copy("armeabi-v7a/libistylepdfengine.so", dir, "libistylepdfengine.so");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        }

        // If any load throws, the remaining loads are skipped and loaded stays false, so a later
        // call repeats the whole sequence, including libraries that already loaded.
        try {
            System.load(dir.getAbsolutePath() + "/AesHmac5.so");
            System.load(dir.getAbsolutePath() + "/HandParser.520.so");
            System.load(dir.getAbsolutePath() + "/HandParser.81.so");
            System.load(dir.getAbsolutePath() + "/PathHelper10.so");
            System.load(dir.getAbsolutePath() + "/Strokes10.so");
            System.load(dir.getAbsolutePath() + "/LMSecurityPlugin.so");
            System.load(dir.getAbsolutePath() + "/TFDriver.so");
            System.load(dir.getAbsolutePath() + "/libistylepdfengine.so");
            System.load(dir.getAbsolutePath() + "/iapppdf.so");
            loaded = true;
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        }


    }

    /**
     * Returns the app's native library directory, falling back to the conventional lib path under
     * /data/data when it is null.
     */
    private static String getNativePath(Context context) {
        String dir = context.getApplicationInfo().nativeLibraryDir;
        if (dir == null) {
            dir = "/data/data/" + context.getPackageName() + "/lib";
        }
        return dir;

    }
}
