/*
 * Stand-in for RongCloud IMKit's entry point: the members the app calls. A media message's file goes to the
 * file server through the app's file-transfer request (see FileTransferClient) before the message is sent.
 */
package io.rong.imkit;

import android.net.Uri;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.NativeClient;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.filetransfer.FileTransferClient;
import io.rong.imlib.filetransfer.RequestCallBack;
import io.rong.imlib.model.Message;
import io.rong.message.MediaMessageContent;

public class RongIM {
    private static final RongIM instance = new RongIM();

    public static RongIM getInstance() {
        return instance;
    }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    /** Uploads the media, then sends the message with the file's address. */
    public void sendMediaMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMediaMessageCallback callback) {
        RongIMClient.getInstance().store(message);
        if (callback != null) callback.onAttached(message);
        MediaMessageContent media = (MediaMessageContent) message.getContent();
        FileTransferClient.transfer(message.getMessageId(), "POST", null, media.getLocalPath() == null ? null : media.getLocalPath().getPath(),
                new RequestCallBack() {
                    @Override
                    public void onProgress(int progress) {
                        if (callback != null) callback.onProgress(message, progress);
                    }

                    @Override
                    public void onComplete(String result) {
                        media.setMediaUrl(Uri.parse(result));
                        if (callback != null) callback.onSuccess(message);
                    }

                    @Override
                    public void onError(int code) {
                        if (callback != null) callback.onError(message, RongIMClient.ErrorCode.valueOf(code));
                    }

                    @Override
                    public void onCanceled(Object tag) {
                        if (callback != null) callback.onCanceled(message);
                    }
                });
    }

    /** Downloads the media of a message into the app's cache; its local path is set by the transfer. */
    public void downloadMediaMessage(Message message, IRongCallback.IDownloadMediaMessageCallback callback) {
        RongIMClient.getInstance().store(message);
        MediaMessageContent media = (MediaMessageContent) message.getContent();
        String name = media.getMediaUrl().getLastPathSegment();
        java.io.File dir = new java.io.File(FileTransferClient.application().getCacheDir(), "rong_media");
        dir.mkdirs();
        FileTransferClient.transfer(message.getMessageId(), "GET", media.getMediaUrl().toString(), new java.io.File(dir, name).getPath(),
                new RequestCallBack() {
                    @Override
                    public void onProgress(int progress) {
                        callback.onProgress(message, progress);
                    }

                    @Override
                    public void onComplete(String result) {
                        if (media.getLocalPath() == null) media.setLocalPath(Uri.fromFile(new java.io.File(result)));
                        callback.onSuccess(message);
                    }

                    @Override
                    public void onError(int code) {
                        callback.onError(message, RongIMClient.ErrorCode.valueOf(code));
                    }

                    @Override
                    public void onCanceled(Object tag) {
                        callback.onCanceled(message);
                    }
                });
    }
}
