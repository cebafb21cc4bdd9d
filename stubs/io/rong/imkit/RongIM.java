/*
 * Stand-in for RongCloud IMKit's entry point: the members the app calls. A media message's file goes to the
 * file server through the app's file-transfer request (see FileTransferClient) before the message is sent; a sent
 * message goes through the app's send listener and is shown by the conversation screen.
 */
package io.rong.imkit;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import io.rong.eventbus.EventBus;
import io.rong.imkit.model.Event;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.NativeClient;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.filetransfer.FileTransferClient;
import io.rong.imlib.filetransfer.RequestCallBack;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.MediaMessageContent;

import java.util.List;

public class RongIM {
    private static final RongIM instance = new RongIM();

    public static RongIM getInstance() {
        return instance;
    }

    private static ConversationBehaviorListener conversationBehaviorListener;
    private OnSendMessageListener sendMessageListener;
    private IGroupMembersProvider groupMembersProvider;

    public interface OnSendMessageListener {
        /** Sees a message before it goes; null stops it. */
        Message onSend(Message message);

        /** The message went (error null) or failed. */
        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    public enum SentMessageErrorCode {
        UNKNOWN, NOT_IN_GROUP, REJECTED_BY_BLACKLIST
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo userInfo);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLongClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);
    }

    /** The members of a group, for the @ list. */
    public interface IGroupMembersProvider {
        void getGroupMembers(String groupId, IGroupMemberCallback callback);
    }

    public interface IGroupMemberCallback {
        void onGetGroupMembersResult(List<UserInfo> members);
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        conversationBehaviorListener = listener;
    }

    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.getInstance().connect(token, callback);
    }

    /** Deletes the messages from the local store; the conversation screens hear of it. */
    public void deleteMessages(int[] messageIds, RongIMClient.ResultCallback<Boolean> callback) {
        for (int id : messageIds) NativeClient.getInstance().delete(id);
        EventBus.getDefault().post(new Event.MessageDeleteEvent());
        onMain(() -> callback.onSuccess(true));
    }

    public void logout() {
        RongIMClient.getInstance().logout();
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendMessageListener = listener;
    }

    public void setGroupMembersProvider(IGroupMembersProvider provider) {
        groupMembersProvider = provider;
    }

    /** The client once logged in to the IM; null before. */
    public RongIMClient getRongIMClient() {
        RongIMClient client = RongIMClient.getInstance();
        return client.getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED ? client : null;
    }

    public String getCurrentUserId() {
        return RongIMClient.getInstance().getCurrentUserId();
    }

    /** Sends through the app's send listener; the conversation screen shows the message once it went. */
    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        // pushContent and pushData are ignored here, while IMKit hands them on for the push notice
        // to a receiver who is offline.
        Message toSend = sendMessageListener == null ? message : sendMessageListener.onSend(message);
        if (toSend == null) return;
        RongIMClient.getInstance().sendMessage(toSend, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message sent) {
                if (callback != null) callback.onAttached(sent);
            }

            @Override
            public void onSuccess(Message sent) {
                if (sendMessageListener != null) sendMessageListener.onSent(sent, null);
                EventBus.getDefault().post(sent);
                if (callback != null) callback.onSuccess(sent);
            }

            @Override
            public void onError(Message sent, RongIMClient.ErrorCode errorCode) {
                // Every failure reaches onSent as UNKNOWN here, so NOT_IN_GROUP and
                // REJECTED_BY_BLACKLIST never occur, though IMKit reports them for those
                // rejections.
                if (sendMessageListener != null) sendMessageListener.onSent(sent, SentMessageErrorCode.UNKNOWN);
                if (callback != null) callback.onError(sent, errorCode);
            }
        });
    }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    /** Uploads the media when it is not on the file server yet, then sends the message with the file's address. */
    public void sendMediaMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMediaMessageCallback callback) {
        if (!(message.getContent() instanceof MediaMessageContent) || ((MediaMessageContent) message.getContent()).getMediaUrl() != null) {
            sendMessage(message, pushContent, pushData, callback);
            return;
        }
        RongIMClient.getInstance().store(message);
        MediaMessageContent media = (MediaMessageContent) message.getContent();
        FileTransferClient.transfer(message.getMessageId(), "POST", null, media.getLocalPath() == null ? null : media.getLocalPath().getPath(),
                new RequestCallBack() {
                    @Override
                    public void onProgress(int progress) {
                        if (callback != null) onMain(() -> callback.onProgress(message, progress));
                    }

                    @Override
                    public void onComplete(String result) {
                        media.setMediaUrl(Uri.parse(result));
                        sendMessage(message, pushContent, pushData, callback);
                    }

                    @Override
                    public void onError(int code) {
                        if (callback != null) onMain(() -> callback.onError(message, RongIMClient.ErrorCode.valueOf(code)));
                    }

                    @Override
                    public void onCanceled(Object tag) {
                        if (callback != null) onMain(() -> callback.onCanceled(message));
                    }
                });
    }

    /** Downloads the media of a message into the app's cache; its local path is set by the transfer. Callbacks come on the main thread. */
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
                        onMain(() -> callback.onProgress(message, progress));
                    }

                    @Override
                    public void onComplete(String result) {
                        if (media.getLocalPath() == null) media.setLocalPath(Uri.fromFile(new java.io.File(result)));
                        onMain(() -> callback.onSuccess(message));
                    }

                    @Override
                    public void onError(int code) {
                        onMain(() -> callback.onError(message, RongIMClient.ErrorCode.valueOf(code)));
                    }

                    @Override
                    public void onCanceled(Object tag) {
                        onMain(() -> callback.onCanceled(message));
                    }
                });
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
