/*
 * Opens documents in an external office app for the page and answers with the file path once the
 * app reports the document closed. execute dispatches by action name. The open actions check that
 * the app is installed and current, then openDocument reuses a cached download or downloads the
 * file, and openByWps records the local path (and, for a zipped document, its unpacked copy)
 * before handing it on. The receiver registered in initialize reads that recorded state when a
 * close broadcast arrives: it copies back a save made elsewhere, repacks zipped content and
 * answers the stored callback. Other actions pick a file, collect shared files or delete a cached
 * download.
 */
package com.rentedex.cmp.plugins.file;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.rentedex.cmp.R;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.common.extentions.AndroidUtil;
import com.rentedex.cmp.common.utils.FileUtils;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.PackageUtils;
import com.rentedex.cmp.common.utils.StringUtils;
import com.rentedex.cmp.downloadManagement.DownLoadManager;
import com.rentedex.cmp.downloadManagement.DownloadedFileInfoManager;
import com.rentedex.cmp.downloadManagement.ZwOFDOfficeUtils;
import com.rentedex.cmp.downloadManagement.iAppOfficeUtil;
import com.rentedex.cmp.m3_base.db.object.CMPFileDownLoadInfo;
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl;
import com.rentedex.cmp.m3_base.utils.FilePathUtils;
import com.rentedex.cmp.plugins.file.ui.FileSelectActivity;
import com.rentedex.cmp.ui.main.ShareReceiveActivity;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfficePlugin extends CordovaPlugin {

    private static final String ACTION_OPEN = "openDocument";
    private static final String ACTION_CLOSE = "closeDocument";
    private static final String ACTION_OPENPDF = "openPDF";
    private static final String ACTION_CLEAR = "clearDocument";
    private static final String ACTION_OPENOFD = "openOFD";
    private static final String ACTION_SELECTFILE = "selectFile";
    private static final String ACTION_GETSHAREFILES = "getShareFiles";
    /**
     * Ties onActivityResult to the file-select screen started by selectFile; results with any
     * other request code are ignored there.
     */
    private static final int REQUEST_SELECT_FILE = 0x51;
    /**
     * Local path last handed to the office app. It is set in openByWps and returned by
     * closeDocument and sendResult; it is null until a document has been opened.
     */
    private String filepath;
    private BroadcastReceiver receiver;
    /**
     * Callback of the most recent execute call. Each call overwrites it, so the receiver, the
     * download listener and the activity result all answer whichever action came last.
     */
    private CallbackContext callbackContext;
    /**
     * Set by a save broadcast and cleared on close, so a close without an earlier save skips
     * copying and repacking.
     */
    private boolean isSave;
    /**
     * Full path of the file unpacked under docfiles from a zipped document; the receiver copies
     * into and repacks from it only while isZip is true.
     */
    private String unZipName;
    private boolean isZip;
    /**
     * Two pairs of save and close action names are listened for; the receiver treats both names in
     * a pair alike.
     */
    private static final String BROADCAST_FILE_SAVE = "com.wps.moffice.broadcast.AfterSaved";
    private static final String BROADCAST_FILE_CLOSE = "com.wps.moffice.broadcast.AfterClosed";
    private static final String BROADCAST_FILE_SAVE_R = "cn.wps.moffice.file.save";
    private static final String BROADCAST_FILE_CLOSE_R = "cn.wps.moffice.file.close";

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        IntentFilter filter = new IntentFilter();

        filter.addAction(BROADCAST_FILE_CLOSE);
        filter.addAction(BROADCAST_FILE_SAVE);
        filter.addAction(BROADCAST_FILE_SAVE_R);
        filter.addAction(BROADCAST_FILE_CLOSE_R);

        receiver = new BroadcastReceiver() {
            // Kept across broadcasts: a save broadcast stores it and the later close broadcast
            // reads it.
            String newSavePath;
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                LogUtils.d("huohuohuo", "onReceive: action = " + action);
                if (BROADCAST_FILE_SAVE.equals(action) || BROADCAST_FILE_SAVE_R.equals(action)) {
                    newSavePath = intent.getStringExtra("SavePath");
                    LogUtils.d("huohuohuo", "onReceive: newSavePath = " + newSavePath + ", filepath = " + filepath);
                    isSave = true;
                } else if (BROADCAST_FILE_CLOSE.equals(action) || BROADCAST_FILE_CLOSE_R.equals(action)) {
                    if (isSave) {
                        // WPS saved to another location than the file it opened (a zipped document's
                        // unpacked file): copy the saved file back over that one. Only a file beside
                        // the opened one is taken, as any app can send this broadcast.
                        String opened = isZip ? unZipName : filepath;
                        if (newSavePath != null && !newSavePath.isEmpty() && !newSavePath.equals(opened)) {
                            File newFile = new File(newSavePath);
                            if (newFile.exists() && isInFolderOf(newFile, opened)) {
                                if (isZip) {
                                    File oldFile = new File(unZipName);
                                    oldFile.delete();
                                    FileUtils.copyFile(newSavePath, unZipName);
                                } else {
                                    File oldFile = new File(filepath);
                                    oldFile.delete();
                                    FileUtils.copyFile(newSavePath, filepath);
                                }
                            } else {
                                callbackContext.error("\u6587\u4ef6\u4fdd\u5b58\u5931\u8d25\uff0c\u65e0\u6743\u9650\u8bbf\u95eewps\u4fdd\u5b58\u76ee\u5f55");
                            }
                            // Cleared so a later close with no new save path does not copy the
                            // same file again.
                            newSavePath = "";
                        }
                        // repack the edited content into the original zipped document
                        if (isZip) {
                            LogUtils.v("iappoffice", "compressFile");
                            iAppOfficeUtil.compressFile(unZipName, filepath);
                        }
                    }
                    // Cleared before answering so the next document's close does not reuse this
                    // save. sendResult then returns filepath, which is the original (possibly
                    // repacked) document, not the unpacked copy.
                    isSave = false;
                    sendResult();
                }
            }
        };
        // Registered on the activity for the plugin's lifetime; onDestroy unregisters it.
        cordova.getActivity().registerReceiver(receiver, filter);
    }

    /** Whether the file lies in the folder of the opened document (after resolving "..", links). */
    private static boolean isInFolderOf(File file, String opened) {
        try {
            // Example: opened /a/docfiles/x.doc and saved /a/docfiles/../docfiles/y.doc both
            // resolve to parent /a/docfiles, so the check passes; a save in /b fails. An
            // IOException while resolving counts as outside the folder.
            File folder = new File(opened).getCanonicalFile().getParentFile();
            return folder != null && folder.equals(file.getCanonicalFile().getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        switch (action) {
            case ACTION_OPEN:
            case ACTION_OPENPDF:
                // Both open actions require the office app's package. If it is missing, or older
                // than the version given, a download dialog is shown instead of opening.
                if(!PackageUtils.INSTANCE.appInstalledOrNot(cordova.getActivity(), "com.kingsoft.moffice_pro")){
                    showWPSDownloadDialog(cordova.getActivity(), cordova.getActivity().getString(R.string.wps_install_hint));
                } else {
                    if(PackageUtils.INSTANCE.needUpdate(cordova.getActivity(), "com.kingsoft.moffice_pro", "11.5")){
                        showWPSDownloadDialog(cordova.getActivity(), cordova.getActivity().getString(R.string.wps_update_hint));
                    }else{
                        openDocument(args.optJSONObject(0));
                    }
                }
                return true;
            case ACTION_CLOSE:
                closeDocument(args.optJSONObject(0), callbackContext);
                return true;
            case ACTION_CLEAR:
                clearDocument(args.optJSONObject(0), callbackContext);
                return true;
            case ACTION_OPENOFD:
                // The reader, not the office app, opens it (openByWps hands an .ofd file to it).
                openDocument(args.optJSONObject(0));
                return true;
            case ACTION_SELECTFILE:
                // The result comes back through onActivityResult under REQUEST_SELECT_FILE.
                cordova.startActivityForResult(this, new Intent(cordova.getActivity(), FileSelectActivity.class), REQUEST_SELECT_FILE);
                return true;
            case ACTION_GETSHAREFILES:
                getShareFiles(callbackContext);
                return true;
        }
        // Returning false makes Cordova report the action to the page as invalid.
        return false;
    }

    /** The chosen file of the file-select screen: {filepath, filename}; backing out is 56004. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_SELECT_FILE) return;
        // A result without an intent is treated like backing out.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            JSONObject file = new JSONObject();
            try {
                // Values come from the intent extras path and name; org.json drops a key whose
                // value is null, so a missing extra leaves that key out.
                file.put("filepath", intent.getStringExtra("path")).put("filename", intent.getStringExtra("name"));
            } catch (JSONException ignored) {
            }
            callbackContext.success(file);
        } else {
            callbackContext.error(CMPToJsErrorEntityUtile.creatError(56004, "取消", ""));
        }
    }

    /** The files of the last share into the app, once they are copied: [{filepath, filename, fileSize}], empty when none came. */
    private void getShareFiles(CallbackContext callbackContext) {
        // Polls every 300 ms until the lambda returns true. While the share screen is still
        // copying files it returns false to try again; otherwise it answers once and stops.
        AndroidUtil.intervalUntilSuccess(300L, true, () -> {
            if (ShareReceiveActivity.Companion.getFileCopying().get()) return false;
            JSONArray files = new JSONArray();
            if (ShareReceiveActivity.fileUris != null) {
                for (Uri uri : ShareReceiveActivity.fileUris) {
                    // Only the URI's path part is used. File.length gives 0 when nothing exists at
                    // that path.
                    File file = new File(uri.getPath());
                    try {
                        files.put(new JSONObject().put("filepath", file.getPath()).put("filename", file.getName()).put("fileSize", file.length()));
                    } catch (JSONException ignored) {
                    }
                }
            }
            callbackContext.success(files);
            return true;
        });
    }

    @Override
    public void onPause(boolean multitasking) {
        super.onPause(multitasking);
    }

    private void openDocument(JSONObject args) {
        args.optString("copyRight");
        String filename = args.optString("filename");
        String fileType = args.optString("fileType");
        String path = args.optString("path");
        // extData is required; without it the call fails with the parameter error message.
        JSONObject extData = args.optJSONObject("extData");
        if (extData != null) {
            long lastModified = extData.optLong("lastModified");
            String fileId = extData.optString("fileId");
            DownloadedFileInfoManager.WPSParams wpsParams = GsonUtil.fromJson(extData.toString(), DownloadedFileInfoManager.WPSParams.class);
            // An explicit isShowReviewingPaneRightDefault wins; otherwise the revise mode parsed
            // from the same extData is the default.
            boolean isShowReviewingPaneRightDefault = extData.optBoolean("isShowReviewingPaneRightDefault", wpsParams.isReviseMode());
            wpsParams.setShowReviewingPaneRightDefault(isShowReviewingPaneRightDefault);
            DownLoadManager.ActionInfo info = new DownLoadManager.ActionInfo();
            info.setGroupKey("edit_" + FeatureSupportControl.getFileSelectKey());
            info.setPath(path);
            info.setFilename(filename);
            DownLoadManager.ActionInfo.ActionExtBean extBean = new DownLoadManager.ActionInfo.ActionExtBean();
            extBean.fileId = fileId;
            extBean.lastModified = lastModified + "";
            extBean.origin = path;
            info.extData = extBean;
            if (args.has("headers")) {
                try {
                    JSONObject headers = args.getJSONObject("headers");
                    // Headers are converted to a Map for the download request; a non-object value
                    // is caught and the download proceeds without headers.
                    Map map = GsonUtil.fromJson(headers, Map.class);
                    info.setHeaders(map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A cached file for this info is opened directly, skipping the download.
            String localCacheFileIfExist = DownloadedFileInfoManager.getDownloadedFile(info, true);
            if (localCacheFileIfExist != null) {
                openByWps(localCacheFileIfExist, cordova.getActivity(), wpsParams);
            } else {
                File officeDowndloadDir = FilePathUtils.getOfficeDownload(cordova.getActivity());
                String cacheFileName = filename;
                // Example: filename "report" with fileType ".docx" gives "report.docx", while
                // "report.docx" is kept as is.
                if (!filename.endsWith(fileType)) {
                    cacheFileName += fileType;
                }
                info.fileDownload = new File(officeDowndloadDir, cacheFileName);
                info.setDeleteIfExist(true);
                download(info, wpsParams);
            }

        } else {
            callbackContext.error(cordova.getActivity().getString(R.string.param_error));
        }
    }

    private void openByWps(String localPath, Activity activity, DownloadedFileInfoManager.WPSParams wpsParams) {
        // The reader opens .ofd files. None of the office-app state below is touched, so a later
        // close broadcast still refers to the previous document.
        if (localPath.toLowerCase().endsWith(".ofd")) {
            // The page hears the path once the reader has it; without the reader its download is offered, as the office app's is.
            if (ZwOFDOfficeUtils.open(activity, localPath)) callbackContext.success(localPath);
            return;
        }
        // Set before opening so the close broadcast knows which file to copy back over. isZip is
        // reset so a previous document's state does not carry over.
        filepath = localPath;
        isZip = false;
        File file = new File(localPath);
        if (file.exists() || file.isFile()) {
            // Only names ending in wps are checked for a zip; a failed read leaves isZip false.
            if (localPath.toLowerCase().endsWith("wps")) {
                try {
                    isZip = iAppOfficeUtil.isZip(new FileInputStream(file));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String upzipPath = Environment.getExternalStorageDirectory().getPath();
            String realName = iAppOfficeUtil.decompressFile(localPath, upzipPath + "/docfiles/");
            // An empty name from unpacking marks the document as not zipped, whatever the check
            // above found. Otherwise unZipName points at the unpacked copy.
            if (StringUtils.isEmpty(realName)) {
                isZip = false;
            } else {
                unZipName = upzipPath + "/docfiles/" + realName;
            }
            DownloadedFileInfoManager.openByKinggridIfZip(localPath, cordova.getActivity(), wpsParams);
        } else {
            Toast.makeText(activity, "\u6587\u4ef6\u4e0d\u5b58\u5728\uff01", Toast.LENGTH_SHORT).show();
        }
    }

    private void closeDocument(JSONObject jsonObject, CallbackContext callbackContext) {
        // Returns the last opened path regardless of the arguments.
        callbackContext.success(filepath);
    }

    private void clearDocument(JSONObject jsonObject, CallbackContext callbackContext) {
        String fileId = jsonObject.optString("fileId");
        Realm realm = Realm.getDefaultInstance();
        try {
            // Several records may share a fileId; only the last record's file is deleted. No
            // matching records counts as success.
            RealmResults<CMPFileDownLoadInfo> formTables = realm.where(CMPFileDownLoadInfo.class).equalTo("fileId", fileId).findAll();
            if (formTables.size() == 0) {
                callbackContext.success();
            } else {
                CMPFileDownLoadInfo downLoadInfo = formTables.last();
                if (FileUtils.deleteFile(downLoadInfo.getFilePath())) {
                    callbackContext.success();
                } else {
                    callbackContext.error(0);
                }
            }
        } catch (Exception e) {
            // On an exception any open transaction is cancelled. The finally block closes the
            // instance in every case, since each getDefaultInstance must be matched by a close.
            e.printStackTrace();
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (!realm.isClosed()) {
                realm.close();
            }
        }
    }


    private void download(DownLoadManager.ActionInfo info, DownloadedFileInfoManager.WPSParams wpsParams) {

        // A finished download goes through openByWps just like a cached file. Errors reach the
        // current callback as the manager's JSON, and progress is ignored.
        DownLoadManager.startDownload(info, new DownLoadManager.DownloadListener() {
            @Override
            public void onFinish(String localPath) {
                openByWps(localPath, cordova.getActivity(), wpsParams);
            }

            @Override
            public void onError(JSONObject jsonObject) {
                callbackContext.error(jsonObject);
            }

            @Override
            public void onProgressChanged(int downSize, long totalSize, long progress) {
            }
        }, false, true);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            cordova.getActivity().unregisterReceiver(receiver);
        }
    }

    private void sendResult() {
        // Guards against a close broadcast arriving before any execute call has stored a callback.
        if (callbackContext != null) {
            callbackContext.success(filepath);
        }
    }

    private static void showWPSDownloadDialog(final Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        // The positive button opens the download link in whatever app handles it.
        // FLAG_ACTIVITY_NEW_TASK is added for a non-Activity context, as Android requires when
        // starting an activity from one.
        builder.setPositiveButton(context.getString(R.string.start_download), (dialog, which) -> {
            Uri uri = Uri.parse("https://downloads.example/app/moffice_11.5.5.apk");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        });
        builder.setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> dialog.cancel());
        builder.show();
    }

}
