package com.rentedex.cmp.lib_http.utile;

import com.rentedex.cmp.lib_http.handler.CMPRongProgressStringHandler;

import java.io.File;

import io.rong.imlib.model.Message;
import io.rong.message.MediaMessageContent;

/** Uploads an IM message's media file to the app's server (for the IM's file transfer). */
public class RongOkHttpUtile {
    /** The handler's update decides whether the upload goes on. */
    public static void uploadFile(String url, Message message, CMPRongProgressStringHandler handler) {
        File file = new File(((MediaMessageContent) message.getContent()).getLocalPath().getPath());
        OkHttpRequestUtil.uploadFile(String.valueOf(message.getMessageId()), url, file, file.getName(), null, handler, handler::update);
    }
}
