/*
 * Carries out file transfers for the io.rong imlib file-transfer framework by doing the HTTP work
 * through this app's own helpers, against a server URL read once when the object is built.
 * sendRequest branches on the inherited method: POST uploads the attachment of the message looked
 * up by messageID, and GET downloads it to the inherited fileName. Both paths answer only through
 * the inherited requestCallBack, with progress as whole percentages, completion with a result
 * string or file path, and failures as numeric codes. Both branches look up messageID, which the
 * two-argument constructor leaves at 0.
 */
package com.rentedex.cmp.lib_http.request;

import android.net.Uri;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.extentions.AndroidKt;
import com.rentedex.cmp.common.utils.ImageTypeUtil;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.lib_http.entity.CMPProgressListener;
import com.rentedex.cmp.lib_http.entity.CMPProgressResponseBody;
import com.rentedex.cmp.lib_http.handler.CMPRongProgressStringHandler;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.lib_http.utile.RongOkHttpUtile;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.utils.CMPDecoupledUtil;

import io.rong.imlib.NativeClient;
import io.rong.imlib.filetransfer.Configuration;
import io.rong.imlib.filetransfer.FtConst;
import io.rong.imlib.filetransfer.Request;
import io.rong.imlib.filetransfer.RequestCallBack;
import io.rong.imlib.model.Message;
import io.rong.message.GIFMessage;
import io.rong.message.ImageMessage;
import io.rong.message.MediaMessageContent;

import java.io.File;

import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import org.json.JSONObject;

public class RongRequest extends Request {
    /**
     * Time in milliseconds of the last download progress report, used to keep reports more than 20
     * ms apart.
     */
    private long curr = 0;
    /**
     * Last upload percentage sent to the callback; a repeat of it is dropped instead of reported.
     */
    private int currDownload = 0;
    /**
     * Base server URL read at construction; the upload endpoint and the download URL are both
     * built on it.
     */
    private String tUrl = ServerInfoManager.getServerInfo().getServerurlForRentedex();

    private int messageID;

    public RongRequest(int messageID, Configuration configuration, RequestCallBack requestCallBack) {
        super(configuration, requestCallBack);
        this.messageID = messageID;
    }

    public RongRequest(Configuration configuration, RequestCallBack requestCallBack) {
        super(configuration, requestCallBack);
    }

    @Override
    public void sendRequest() {
        // method, fileName, url, tag and terminated come from the framework Request; a method
        // other than POST or GET does nothing and calls no callback.
        if (method.equals("POST")) {
            Message message = NativeClient.getInstance().getMessage(messageID);
            LogUtils.i("RongRequest","===============================上传附件："+fileName);
            RongOkHttpUtile.uploadFile(tUrl+"/rest/attachment", message, new CMPRongProgressStringHandler() {

                @Override
                public boolean update(long bytesWrite, long contentLength, boolean done) {
                    // Integer percentage, e.g. 512 of 2048 bytes gives 25; if it equals the last
                    // one sent, nothing is reported and true is returned.
                    if ((int) (100 * bytesWrite / contentLength) == currDownload){
                        return true;
                    }
                    // An interrupted thread makes update return false instead of true; this check
                    // is reached only when the percentage has changed.
                    if (Thread.currentThread().isInterrupted()) {
                        return false;
                    }
                    int pro = (int) (100 * bytesWrite / contentLength);
                    currDownload =pro;
                    LogUtils.e("RongRequest","===============================上传进度："+pro);
                    requestCallBack.onProgress(pro);
                    LogUtils.e(pro + "  " + bytesWrite / contentLength + "   " + bytesWrite + "  " + contentLength);
                    return true;
                }

                @Override
                public void onSuccess(String result) {
                    LogUtils.i("RongRequest","===============================上传成功："+fileName);
                    requestCallBack.onComplete(result);
                }

                @Override
                public void onError(JSONObject jsonObject) {
                    LogUtils.e(jsonObject != null
                            ?"上传失败:"+jsonObject.toString()
                            : "上传失败");
                    LogUtils.e("RongRequest","===============================上传失败："+fileName);
                    // An interrupt is treated as a cancel: terminated is set and onCanceled
                    // receives the tag instead of an error code.
                    if (Thread.currentThread().isInterrupted()) {
                        RongRequest.this.terminated = true;
                        RongRequest.this.requestCallBack.onCanceled(RongRequest.this.tag);
                    }else {
                        RongRequest.this.requestCallBack.onError(30001);
                    }
                }
            });
        } else if (method.equals("GET")) {
            LogUtils.d("FileTransfer", () -> "start get");
            try {

                Message message = NativeClient.getInstance().getMessage(messageID);
                // The inherited url is used as the path segment after /rest/attachment/file/, e.g.
                // base + /rest/attachment/file/123?ucFlag=yes.
                String requestUrl = tUrl +
                        "/rest/attachment/file/" + url +
                        "?ucFlag=yes";
                // Synchronous fetch with a 60000 ms argument, so sendRequest blocks the calling
                // thread until the file is written and the callback has run.
                Response response = OkHttpRequestUtil.getSync(requestUrl, 60000L);

                // Wraps the body so that reading it reports progress; nothing is read until
                // writeAll pulls from body.source().
                CMPProgressResponseBody body = new CMPProgressResponseBody(response.body(), new CMPProgressListener() {
                    @Override
                    public boolean update(long bytesRead, long contentLength, boolean done) {
                        long l = System.currentTimeMillis();
                        // Reports only when more than 20 ms passed since the last report and the
                        // length is nonzero, e.g. 300 of 1200 bytes gives 25.
                        if (l - curr > 20L && contentLength != 0) {
                            int pro = (int) (100 * bytesRead / contentLength);
                            requestCallBack.onProgress(pro);
                            curr = l;
                        }
                        return true;
                    }
                });
                if (response.isSuccessful()) {
                    // The file is written to fileName first, and only then is its real type read
                    // from the content.
                    File f = new File(fileName);
                    BufferedSink bufferedSink = Okio.buffer(Okio.sink(f));
                    try {
                        bufferedSink.writeAll(body.source());
                    } finally {
                        bufferedSink.close();
                    }
                    String type = ImageTypeUtil.getTrueType(f, fileName);
                    // On a mismatch the last path part, passed through replaceSpecialCharacters,
                    // gets the detected type appended, e.g. /dir/photo.tmp with type png becomes
                    // /dir/ + cleaned photo.tmp + .png.
                    if (!fileName.endsWith(type)) {
                        String substring = fileName.substring(fileName.lastIndexOf("/") + 1);
                        File renamed = new File(fileName.substring(0, fileName.lastIndexOf("/") + 1)
                                + AndroidKt.replaceSpecialCharacters(substring) + "." + type);
                        try {
                            // The result of renameTo is not checked; success is judged by whether
                            // renamed exists. If renamed is missing but the original still exists, the
                            // original name is kept.
                            f.renameTo(renamed);
                            if (renamed.exists()) {
                                fileName = renamed.getAbsolutePath();
                                f = renamed;
                            } else {
                                // Neither the renamed nor the original file exists, so the
                                // download is gone and 30009 is reported.
                                if (!f.exists()) {
                                    requestCallBack.onError(30009);
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            requestCallBack.onError(30009);
                            return;
                        }
                    }
                    if (message.getContent() instanceof MediaMessageContent) {
                        ((MediaMessageContent) message.getContent()).setLocalPath(Uri.parse("file://" + f.getAbsolutePath()));
                        CMPDecoupledUtil.RongyunDownloadFileInfoManagerAddRecord(
                                BaseApplication.getInstance(),
                                message,
                                !(message.getContent() instanceof ImageMessage) && !(message.getContent() instanceof GIFMessage));
                        fileName = AndroidKt.getFileTruePath(((MediaMessageContent) message.getContent()).getLocalPath());
                    }
                    LogUtils.d("FileTransfer", ()->"success : " + requestUrl);
                    requestCallBack.onComplete(fileName);
                } else {
                    LogUtils.d("FileTransfer", ()->"response error" + response.toString());
                    // A non-successful response reports 30003 without writing any file.
                    requestCallBack.onError(30003);
                }
            } catch (Exception e) {
                e.printStackTrace();

                LogUtils.d("FileTransfer", ()->"other error：" + e.toString() + "\n url:" + url);
                // Any exception in this branch, such as an I/O failure while writing, ends with
                // code 30004.
                requestCallBack.onError(30004);
            }
        }
    }

    @Override
    public String getContentType() {
        // The body-describing getters return null or 0, since sendRequest builds its traffic
        // through the app's own HTTP helpers rather than from these values.
        return null;
    }

    @Override
    public FtConst.MimeType getMimeType() {
        return null;
    }

    @Override
    public String getFormData() {
        return null;
    }

    @Override
    public String getBoundary() {
        return null;
    }

    @Override
    public long getContentLength() {
        return 0;
    }

    @Override
    public String getUploadedUrl(String url) {
        return null;
    }


}
