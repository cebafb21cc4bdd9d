/*
 * Resolves and creates the app's storage folders: fixed folders under the internal files
 * directory, per-server folders named with the current server ID, and per-user download, media and
 * attachment folders that prefer app-specific external storage and fall back to internal storage.
 * Most getters call mkdirs on the result, so callers normally receive a folder that already
 * exists. Several getters branch on FeatureSupportControl.isFileSelectTypeNew(): when true they
 * route through getUserDir, otherwise through older layouts such as getOldDownload. The class also
 * copies directory trees, logs the contents of a few folders, and limits media-scanner broadcasts
 * through one shared timestamp.
 */
package com.rentedex.cmp.m3_base.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.rentedex.cmp.common.extentions.AndroidKt;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FilePathUtils {
        /**
         * <根目录路径>/files/h5
         */
    public static File getApps(Context context) {
        File databaseFilepath = context.getFilesDir();
        File apps = new File(databaseFilepath, "h5");
        // The exists check lets repeated calls skip mkdirs, which also creates missing parents;
        // its result is ignored, so the returned File may not exist if creation fails.
        if (!apps.exists()) {
            apps.mkdirs();
        }
        return apps;
    }
    /**
     * <根目录路径>/files
     */
    public static File getClientRoot(Context context) {
        File databaseFilepath = context.getFilesDir();
        return databaseFilepath;
    }
        /**
         * <根目录路径>/files/app_zip
         */
    public static File getAppsZip(Context context) {
        File databaseFilepath = context.getFilesDir();
        File apps = new File(databaseFilepath, "app_zip");
        if (!apps.exists()) {
            apps.mkdirs();
        }
        return apps;
    }

    /**
     * <根目录路径>/files/xz_zip_<服务器id>
     */
    public static File getXzZip(Context context) {
        // If the server lookup throws, serverID keeps this initial value, so the folder name is
        // the bare prefix. With server ID "s1" the result is files/xz_zip_s1, so each server gets
        // its own folder.
        String serverID = "";
        try {
            serverID = ServerInfoManager.getServerInfo().getServerID();
        } catch (Exception e) {
            e.printStackTrace();
        }
        File databaseFilepath = context.getFilesDir();
        File apps = new File(databaseFilepath, "xz_zip_" + serverID);
        if (!apps.exists()) {
            apps.mkdirs();
        }
        return apps;
    }
    /**
     * Same per-server scheme as getXzZip, with the prefix xz_error_ in place of xz_zip_.
     */
    public static File getXzError(Context context) {
        String serverID = "";
        try {
            serverID = ServerInfoManager.getServerInfo().getServerID();
        } catch (Exception e) {
            e.printStackTrace();
        }
        File databaseFilepath = context.getFilesDir();
        File apps = new File(databaseFilepath, "xz_error_" + serverID);
        if (!apps.exists()) {
            apps.mkdirs();
        }
        return apps;
    }
    /**
     * Same per-server scheme as getXzZip, with the prefix xz_pinyin_.
     */
    public static File getXzPinyin(Context context) {
        String serverID = "";
        try {
            serverID = ServerInfoManager.getServerInfo().getServerID();
        } catch (Exception e) {
            e.printStackTrace();
        }
        File databaseFilepath = context.getFilesDir();
        File apps = new File(databaseFilepath, "xz_pinyin_" + serverID);
        if (!apps.exists()) {
            apps.mkdirs();
        }
        return apps;
    }
    /***
     * 复制目录到目标目录下；如果目标文件存在会被覆盖
     *
     * @param sourceDir 目录
     * @param targetDir 目标目录
     * @throws java.io.IOException
     */
    public static void copyDirectory(File sourceDir, File targetDir) throws
            IOException {
        // Base case: a non-directory source is copied as one file, and targetDir is then the
        // destination file path, not a folder. Its parent folders are created first so the output
        // stream can open.
        if (!sourceDir.isDirectory()) {
            final File parent = targetDir.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("Cannot create dir " + parent.getAbsolutePath());
            }

            InputStream input = new FileInputStream(sourceDir);
            OutputStream output = new FileOutputStream(targetDir);

            // Copies in 1024-byte chunks until read signals end of stream. FileOutputStream
            // truncates an existing target, which is how an existing file gets overwritten.
            byte[] buf = new byte[1024];
            int bytesRead;

            while ((bytesRead = input.read(buf)) > 0) {
                output.write(buf, 0, bytesRead);
            }
            input.close();
            output.close();

            return;
        }

        // 2. create matching sub-dir, if necessary
        if (!targetDir.exists() && !targetDir.mkdirs()) {
            throw new IOException("Cannot create dir " + targetDir.getAbsolutePath());
        }
        // 3. iterate over source sub-dirs
        String[] children = sourceDir.list();
        // Recurses once per child name, using the same name under targetDir. Copying a/{b.txt,
        // c/d.txt} to t gives t/b.txt and t/c/d.txt, and each folder is created before its
        // children are copied.
        for (int i = 0; i < children.length; i++) {
            copyDirectory(new File(sourceDir, children[i]), new File(targetDir, children[i]));
        }
    }
    /**
     * <根目录路径>/files/init
     */
    public static File getInitZip(Context context) {
        File databaseFilepath = context.getFilesDir();
        File apps = new File(databaseFilepath, "init");
        if (!apps.exists()) {
            apps.mkdirs();
        }
        return apps;
    }
    /**
     * In the new selection mode the folder is <user>/uc from getUserDir. Otherwise it is external
     * files/uc when storage is mounted and the platform returns a folder, and internal files/uc in
     * both other cases.
     */
    public static File getUcDownload(Context context) {
        if (FeatureSupportControl.isFileSelectTypeNew()){//new
            return getUserDir(context,"uc");
        }else{
            Boolean isSDCardExist = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);
            // getExternalFilesDir can return null when external storage is unavailable, so the
            // mounted check below is paired with a null check.
            File file = context.getExternalFilesDir("uc");
            if (isSDCardExist) {
                if (file != null) {
                    file.mkdirs();
                }else {//如果外部内存不可用，存放入内部空间
                    File databaseFilepath = context.getFilesDir();
                    File apps = new File(databaseFilepath, "uc");
                    if (!apps.exists()) {
                        apps.mkdirs();
                    }
                    return apps;
                }
            } else {
                // 存放入内部空间
                File databaseFilepath = context.getFilesDir();
                File apps = new File(databaseFilepath, "uc");
                if (!apps.exists()) {
                    apps.mkdirs();
                }
                return apps;
            }
            // Reached only on the mounted path with a non-null external folder.
            return file;
        }
    }
    //Download/modify
    public static File getOfficeDownload(Context context) {
        // Always uses the per-user layout, whatever the selection-mode flag says.
        return getUserDir(context,"modify");
    }


    /**
     * New mode gives <user>/files from getUserDir. Old mode gives the user-ID folder from
     * getOldDownload.
     */
    public static File getDownload(Context context) {
        if (FeatureSupportControl.isFileSelectTypeNew()){//new
            return getUserDir(context,"files");
        }else{//old
            return getOldDownload(context);
        }
    }

    /**
     * Names the folder after the stored user's ID, or "def" when no user is stored. It sits under
     * external files/download when storage is mounted and under internal files otherwise, so users
     * switching on one device keep separate downloads.
     */
    public static File getOldDownload(Context context) {
        Boolean isSDCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        String userID = "def";
        UserInfo userInfo = CMPUserInfoManager.getUserInfo();
        if (userInfo != null) {
            userID = userInfo.getUserID();
        }
        if (isSDCardExist) {
            File file = new File(context.getExternalFilesDir("download"), userID);
            boolean flag = true;
            if (!file.exists()) {
                // flag stays true when the folder already exists and otherwise takes mkdirs'
                // result, so only a failed creation sends the call to internal storage.
                flag = file.mkdirs();
            }
            if (flag) {//如果外部内存不可用，存放入内部空间
                return file;
            } else {
                // 存放入内部空间
                File databaseFilepath = context.getFilesDir();
                File apps = new File(databaseFilepath, userID);
                if (!apps.exists()) {
                    apps.mkdirs();
                }
                return apps;
            }
        } else {
            //添加userid目录，解决异账号切换后，下载好的文件不在清除只能还在（android O 8.0）
            File databaseFilepath = context.getFilesDir();
            File apps = new File(databaseFilepath, userID);
            if (!apps.exists()) {
                apps.mkdirs();
            }
            return apps;
        }

    }
    /**
     * 图片去下载文件夹或者新建的专属文件夹
     *
     * @param context
     * @return
     */

    public static File getImageDir(Context context) {
        // New mode gives <user>/image. Old mode shares the general download folder, which in that
        // mode comes from getOldDownload.
        if (FeatureSupportControl.isFileSelectTypeNew()){//new
            return getUserDir(context,"image");
        }else{//old
            return getDownload(context);
        }
    }
    /**
     * Same pattern as getImageDir, with the per-user subfolder video.
     */
    public static File getVideoDir(Context context) {
        if (FeatureSupportControl.isFileSelectTypeNew()){//new
            return getUserDir(context,"video");
        }else{//old
            return getDownload(context);
        }
    }
    /**
     * Same pattern as getImageDir, with the per-user subfolder voice.
     */
    public static File getVoiceDir(Context context) {
        if (FeatureSupportControl.isFileSelectTypeNew()){//new
            return getUserDir(context,"voice");
        }else{//old
            return getDownload(context);
        }
    }
    /**
     * New mode shares <user>/files with getDownload. Old mode uses an attachment folder, external
     * when available and internal otherwise.
     */
    public static File getAttachment(Context context) {
        if (FeatureSupportControl.isFileSelectTypeNew()){//new
            return getUserDir(context,"files");
        }else{//old
            Boolean isSDCardExist = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);
            if (isSDCardExist) {
                File file = context.getExternalFilesDir("attachment");
                // The external folder is kept only if it is non-null and already exists. Otherwise
                // internal files/attachment replaces it and is created just below.
                if (file == null || !file.exists()) {//如果外部内存不可用，存放入内部空间
                    File databaseFilepath = context.getFilesDir();
                    file = new File(databaseFilepath, "attachment");
                }
                if(!file.exists()){
                    file.mkdirs();
                }
                return file;
            } else {
                // 存放入内部空间
                File databaseFilepath = context.getFilesDir();
                File apps = new File(databaseFilepath, "attachment");
                if(!apps.exists()){
                    apps.mkdirs();
                }
                return apps;
            }
        }

    }
    /**
     * Builds the per-user segment from the stored user. For user ID "abcdefgh" and account ID
     * "1234567890" it keeps the first four and first seven characters, giving "abcd_1234567"; with
     * no user it stays "def". The result is <external files>/<segment>/<name>, or <internal
     * files>/<segment>/<name> as the fallback.
     */
    public static File getUserDir(Context context,String name) {
        String Accountid;
        Boolean isSDCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        String userID = "def";

        UserInfo user = CMPUserInfoManager.getUserInfo();
        if (user!= null){
            Accountid = user.getAccountID().substring(0,7);
            userID =  user.getUserID().substring(0,4)+"_"+Accountid;
        }
        if (isSDCardExist) {
            File files = new File(context.getExternalFilesDir(userID), name);
            if (!files.exists()) {
                files.mkdirs();
            }
            // Checked again after mkdirs, so a failed external creation falls through to internal
            // storage instead of returning a folder that does not exist.
            if (files.exists()) {//如果外部内存不可用，存放入内部空间
                return files;
            } else {
                // 存放入内部空间
                File databaseFilepath = context.getFilesDir();
                File file = new File(databaseFilepath, userID);

                File fileName = new File(file, name);
                if (!fileName.exists()) {
                    fileName.mkdirs();
                }
                return fileName;
            }
        } else {
            // 存放入内部空间
            File databaseFilepath = context.getFilesDir();
            File file = new File(databaseFilepath, userID);

            File fileName = new File(file, name);
            if (!fileName.exists()) {
                fileName.mkdirs();
            }
            return fileName;
        }
    }
         /**
         * <根目录路径>/files/h5/<应用id>
         */
        public static File getMoudle(Context context,String MoudleId) {
            // Nested under getApps, so both files/h5 and the module folder are created on demand.
            File apps = getApps(context);
            File module = new File(apps,MoudleId);
            if (!module.exists()) {
                module.mkdirs();
            }
            return module;
        }
        /**
         * 获取log文件夹，优先使用外部file目录下的log，
         * 外部存储不可用时回滚至app内部缓存目录下的log。
         * @param context
         * @return
         */
        public static File getLogDataCache(Context context){
            // Only the internal fallback cache/log gets an explicit mkdirs; the external folder is
            // returned as the platform gave it.
            File file = context.getExternalFilesDir("log");
            if (file == null){
                file = context.getCacheDir();
                file = new File(file,"log");
                file.mkdirs();
            }
            return file;
        }
        /**
         * 这里获取的是缓存目录。
         * @param context
         * @return
         */
        public static File getDataCache(Context context){
            return  context.getCacheDir(); //返回缓存数据空间
        }
        /**
         * 使用SD卡的缓存目录
         * 不可用时使用内部缓存
         */
        public static File getExternalDataCache(Context context){
            File sdCacheDir = context.getExternalCacheDir();
            if (sdCacheDir == null){
                sdCacheDir = context.getCacheDir();
            }
            return sdCacheDir; //返回缓存数据空间
        }
    /*
       打印路径，用于查看内存
        */
        public static void printDirMessage(Context context) {
            File apps;
            // Logs only the direct children of each folder, not nested contents, then the database
            // names. getApps and getAppsZip create their folders if they are missing, so this
            // logging call can create them.
            apps = context.getCacheDir();
            LogUtils.v("FilePath", "===============缓存目录==========================");
            printDirItem(apps);
            apps = FilePathUtils.getApps(context);
            LogUtils.v("FilePath", "===============各个模块目录==========================");
            printDirItem(apps);
            apps = FilePathUtils.getAppsZip(context);
            LogUtils.v("FilePath", "===============zip模块目录==========================");
            printDirItem(apps);

            String[] list = context.databaseList();
            LogUtils.v("FilePath", "===============数据库名称目录==========================");
            if (list != null) {
                for (String s : list) {
                    LogUtils.v("FilePath", s);
                }
            }

        }

        /**
         * Logs nothing for null input, a non-directory, or a null listFiles result, which happens
         * on I/O errors.
         */
        private static void printDirItem(File apps) {
            if (apps != null && apps.isDirectory()) {
                File[] files = apps.listFiles();
                if (files != null) {
                    for (File file : files) {
                        LogUtils.v("FilePath", file.getName());
                    }
                }

            }
        }

        /*
        规范文件保存名称
        */
        public static String getFileName(String str) {
            return AndroidKt.replaceSpecialCharacters(str);
    }

    /**
     * Time of the last media-scan broadcast in epoch milliseconds. Its starting value of 0 makes
     * the first call always broadcast.
     */
    private static long lastRefreshTime = 0L;

    /*
      * 更新文件系统，5秒内最多通知一次
    */
    public static synchronized void refreshSdFileStorage(Context context) {
        // synchronized keeps the check and the timestamp update together across threads. Example:
        // after a broadcast at 10000 ms, a call at 13000 ms is dropped because 3000 is not over
        // 5000, and a call at 15001 ms broadcasts again.
        if ((System.currentTimeMillis() - lastRefreshTime) > 5 * 1000) {
            lastRefreshTime = System.currentTimeMillis();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // Asks for a scan of the whole external storage root rather than a single file.
            Uri uri = Uri.fromFile(Environment.getExternalStorageDirectory());
            intent.setData(uri);
            context.sendBroadcast(intent);
        }
    }
}
