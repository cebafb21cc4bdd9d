/*
 * Requests path with its headers and streams the body into fileDownload. It then stores a
 * CMPFileDownLoadInfo row in the default Realm, pairing file id, group key, origin and version
 * with the saved path. Every result reaches the listener through Tell, either posted to the main
 * looper or run on the HTTP callback thread. Request failure, a non-success status or a stream
 * error ends in onError; only a written file with its recorded row ends in onFinish.
 */
package com.rentedex.cmp.downloadManagement;

import android.os.Handler;
import android.os.Looper;

import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.lib_http.handler.ICMPHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.object.CMPFileDownLoadInfo;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/** Downloads a file of the server into the app's folders and records it, so the next open finds it. */
public class DownLoadManager {
    public interface DownloadListener {
        void onFinish(String localPath);

        void onError(JSONObject error);

        /**
         * downSize is the latest chunk's bytes, progress the running total, and totalSize the
         * body's content length, which is -1 when the server gives none.
         */
        void onProgressChanged(int downSize, long totalSize, long progress);
    }

    /** What to download: from path into fileDownload, with the server's file id and version. */
    public static class ActionInfo {
        private String groupKey;
        private String path;
        private String filename;
        private Map<String, String> headers = new HashMap<>();
        /**
         * When set, an existing file at fileDownload is deleted before the request starts.
         */
        private boolean deleteIfExist;
        public ActionExtBean extData;
        public File fileDownload;

        public void setGroupKey(String groupKey) { this.groupKey = groupKey; }
        public void setPath(String path) { this.path = path; }
        public void setFilename(String filename) { this.filename = filename; }
        public void setHeaders(Map<String, String> headers) { this.headers = headers; }
        public void setDeleteIfExist(boolean deleteIfExist) { this.deleteIfExist = deleteIfExist; }

        public static class ActionExtBean {
            public String fileId;
            public String lastModified;
            public String origin;
        }
    }

    /**
     * Downloads in the background. showProgress: report each chunk's progress (else only the end);
     * onMain: tell the listener on the main thread.
     */
    public static void startDownload(ActionInfo info, DownloadListener listener, boolean showProgress, boolean onMain) {
        Handler main = new Handler(Looper.getMainLooper());
        Tell tell = task -> {
            if (onMain) main.post(task);
            else task.run();
        };
        // Deletion comes before the request, so with this flag a failed download leaves no old
        // copy behind.
        if (info.deleteIfExist && info.fileDownload.exists()) info.fileDownload.delete();
        OkHttpRequestUtil.getAsync(info.path, -1, info.headers, new ICMPHttpResponseHandler() {
            @Override
            public void onFailure(Call call, Exception e) {
                tell.run(() -> listener.onError(CMPToJsErrorEntityUtile.creatError(-1001, "download failed", e.toString())));
            }

            @Override
            public void onResponse(Response response) {
                if (!response.isSuccessful()) {
                    tell.run(() -> listener.onError(CMPToJsErrorEntityUtile.creatError(response.code(), "download failed", response.message())));
                    return;
                }
                long total = response.body().contentLength();
                // Creates the parent folders so FileOutputStream can open a path in a new
                // directory.
                info.fileDownload.getParentFile().mkdirs();
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(info.fileDownload)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    // Reads in 8192-byte chunks. A 20,000-byte body gives chunks of 8192, 8192 and
                    // 3616, with progress 8192, 16384 and 20000.
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        // Copies into effectively final locals so the posted lambda reports this
                        // chunk's values.
                        long progress = done;
                        int size = n;
                        if (showProgress) tell.run(() -> listener.onProgressChanged(size, total, progress));
                    }
                } catch (Exception e) {
                    // Removes the partial file; no row is recorded for it.
                    info.fileDownload.delete();
                    tell.run(() -> listener.onError(CMPToJsErrorEntityUtile.creatError(-1001, "download failed", e.toString())));
                    return;
                }
                // Without extData, the row is stored with null file id, origin and version.
                ActionInfo.ActionExtBean ext = info.extData == null ? new ActionInfo.ActionExtBean() : info.extData;
                // The Realm is opened and closed on this callback thread, because a Realm instance
                // belongs to the thread that opened it.
                Realm realm = Realm.getDefaultInstance();
                realm.executeTransaction(r -> r.copyToRealm(new CMPFileDownLoadInfo(ext.fileId, info.groupKey, ext.origin, ext.lastModified,
                        info.fileDownload.getAbsolutePath())));
                realm.close();
                tell.run(() -> listener.onFinish(info.fileDownload.getAbsolutePath()));
            }
        });
    }

    /**
     * How results are delivered is chosen once per download by onMain.
     */
    private interface Tell {
        void run(Runnable task);
    }
}
