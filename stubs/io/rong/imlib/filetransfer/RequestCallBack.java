/* Stand-in for RongCloud IMLib's file-transfer callback. */
package io.rong.imlib.filetransfer;

public interface RequestCallBack {
    void onProgress(int progress);

    void onComplete(String result);

    void onError(int code);

    void onCanceled(Object tag);
}
