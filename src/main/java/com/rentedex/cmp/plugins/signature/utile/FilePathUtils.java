package com.rentedex.cmp.plugins.signature.utile;

import android.os.Environment;

import com.rentedex.cmp.common.base.BaseApplication;

import java.io.File;

/** The signature's working folders, on the shared storage. */
public class FilePathUtils {
    public static boolean judgeIsExistSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The folder of that name for the signatures (made when missing). */
    public static String getPath(String subDir) {
        File dir = new File(BaseApplication.getInstance().getExternalFilesDir("signature"), subDir);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
