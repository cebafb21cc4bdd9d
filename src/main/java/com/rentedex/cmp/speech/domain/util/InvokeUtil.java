package com.rentedex.cmp.speech.domain.util;

import com.rentedex.cmp.manager.updateapp.CMPCheckUpdate;

/** The voice assistant's state between its screens. */
public class InvokeUtil {
    private static volatile boolean showSmartPop;
    private static int checkPwdCount;
    private static boolean hasCheckPwd;

    /** Whether the assistant may pop up its messages. */
    public static void setShowSmartPOP(boolean show) {
        showSmartPop = show;
    }

    public static boolean showSmartPop() {
        return showSmartPop;
    }

    /** The app packages are being downloaded (the update check runs). */
    public static boolean isDownloading() {
        return CMPCheckUpdate.statusMap.containsKey(CMPCheckUpdate.DOWNLOAD_KEY);
    }

    /** How often the user's password was checked for the assistant, and whether it passed. */
    public static void setHasCheckPwdAndCount(int count, boolean checked) {
        checkPwdCount = count;
        hasCheckPwd = checked;
    }
}
