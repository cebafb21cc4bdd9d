/*
 * Stand-in for RongCloud IMLib's file transfer: each upload or download runs through the app's Request
 * subclass, named by the manifest's meta-data "rong_file_transfer_request", on a worker thread.
 */
package io.rong.imlib.filetransfer;

import android.app.Application;
import android.content.pm.PackageManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileTransferClient {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /** The running app (the SDK is given none by its callers). */
    public static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** POST uploads the message's media; GET downloads url into fileName. */
    public static void transfer(int messageId, String method, String url, String fileName, RequestCallBack callBack) {
        executor.execute(() -> {
            Request request;
            try {
                Application app = application();
                String name = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                        .metaData.getString("rong_file_transfer_request");
                request = (Request) Class.forName(name).getConstructor(int.class, Configuration.class, RequestCallBack.class)
                        .newInstance(messageId, new Configuration(60), callBack);
            } catch (ReflectiveOperationException | PackageManager.NameNotFoundException | NullPointerException e) {
                callBack.onError(30004);
                return;
            }
            request.method = method;
            request.url = url;
            request.fileName = fileName;
            request.tag = messageId;
            request.sendRequest();
        });
    }
}
