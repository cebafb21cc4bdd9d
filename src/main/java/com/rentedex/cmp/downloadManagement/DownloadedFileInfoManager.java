package com.rentedex.cmp.downloadManagement;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.rentedex.cmp.common.utils.FileProviderUtil;
import com.rentedex.cmp.common.utils.FileUtils;
import com.rentedex.cmp.m3_base.db.object.CMPFileDownLoadInfo;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** The files the app downloaded, and opening a document in the office app (WPS). */
public class DownloadedFileInfoManager {
    public static final String WPS_PACKAGE = "com.kingsoft.moffice_pro";

    /** How the office app opens a document: in revision mode, by which user, with the revisions pane. */
    public static class WPSParams {
        private boolean reviseMode;
        private String userName;
        private boolean showReviewingPaneRightDefault;

        public boolean isReviseMode() { return reviseMode; }
        public void setShowReviewingPaneRightDefault(boolean show) { this.showReviewingPaneRightDefault = show; }
    }

    /** The downloaded copy of the file (its id; of the same version when checkVersion); null when there is none. */
    public static String getDownloadedFile(DownLoadManager.ActionInfo info, boolean checkVersion) {
        if (info.extData == null) return null;
        return getDownloadedFile(info.extData.fileId, checkVersion ? String.valueOf(info.extData.lastModified) : null);
    }

    /** The downloaded copy of the file at this address (IM files are recorded by it); null when there is none. */
    public static String getDownloadedFile(String url) {
        return getDownloadedFile(url, null);
    }

    private static String getDownloadedFile(String fileId, String lastModified) {
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmResults<CMPFileDownLoadInfo> found = realm.where(CMPFileDownLoadInfo.class).equalTo("fileId", fileId).findAll();
            if (found.size() == 0) return null;
            CMPFileDownLoadInfo last = found.last();
            if (lastModified != null && !lastModified.equals(last.getLastModified())) return null;
            return new File(last.getFilePath()).isFile() ? last.getFilePath() : null;
        } finally {
            realm.close();
        }
    }

    /**
     * Opens the document in the office app, which tells the app when it saved and closed it. A zipped
     * (iAppOffice) .wps document is opened from its unpacked copy in docfiles.
     */
    public static void openByKinggridIfZip(String localPath, Activity activity, WPSParams params) {
        File document = new File(localPath);
        if (localPath.toLowerCase().endsWith("wps") && isZip(document)) {
            String docfiles = Environment.getExternalStorageDirectory().getPath() + "/docfiles/";
            String name = iAppOfficeUtil.decompressFile(localPath, docfiles);
            if (!name.isEmpty()) document = new File(docfiles, name);
        }
        Uri uri = FileProviderUtil.getUriForFile(activity, activity.getPackageName() + ".fileprovider", document);
        Intent intent = new Intent(Intent.ACTION_VIEW).setPackage(WPS_PACKAGE).setDataAndType(uri, FileUtils.getMimeType(document.getPath()))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                .putExtra("OpenMode", "Normal")
                .putExtra("SendSaveBroad", true)
                .putExtra("SendCloseBroad", true)
                .putExtra("ThirdPackage", activity.getPackageName())
                .putExtra("SavePath", document.getPath())
                .putExtra("EnterReviseMode", params.reviseMode)
                .putExtra("ShowReviewingPaneRightDefault", params.showReviewingPaneRightDefault)
                .putExtra("UserName", params.userName);
        activity.startActivity(intent);
    }

    private static boolean isZip(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return iAppOfficeUtil.isZip(in);
        } catch (IOException e) {
            return false;
        }
    }
}
