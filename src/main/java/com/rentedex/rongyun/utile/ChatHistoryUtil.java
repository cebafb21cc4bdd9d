package com.rentedex.rongyun.utile;

import android.app.Activity;

import com.rentedex.cmp.R;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/** Messages forwarded as one: their lines, their title, and the history kept on the server. */
public class ChatHistoryUtil {
    /** Uploads the lines; the answer's "data" is the history's id on the server. */
    public static void generalChatHistory(List<Message> messages, String targetId, Conversation.ConversationType type, CMPStringHttpResponseHandler handler) {
        try {
            JSONObject body = new JSONObject(getConbimeMessageData(messages, targetId, type))
                    .put("targetId", targetId).put("conversationType", type.getName());
            OkHttpRequestUtil.postAsync(M3UrlUtile.getRequestM3PathForRentedex("/rest/uc/rong/history"), body.toString(), handler);
        } catch (Exception e) {
            handler.onError(new JSONObject());
        }
    }

    /** "群聊的聊天记录" for a group, else "A和B的聊天记录" with the senders' names. */
    public static String getConbimeMessageTitle(List<Message> messages, String targetId, Conversation.ConversationType type, Activity activity) {
        if (type == Conversation.ConversationType.GROUP) return activity.getString(R.string.group_chat_history);
        Set<String> names = new LinkedHashSet<>();
        for (Message message : messages) names.add(senderName(message));
        return activity.getString(R.string.chat_history_of, String.join(activity.getString(R.string.chat_history_and), names));
    }

    /** {"data":[{"senderId","name","time","content"}]}, a line a message. */
    public static String getConbimeMessageData(List<Message> messages, String targetId, Conversation.ConversationType type) {
        JSONArray lines = new JSONArray();
        try {
            for (Message message : messages) {
                MessageContent content = message.getContent();
                lines.put(new JSONObject().put("senderId", message.getSenderUserId()).put("name", senderName(message))
                        .put("time", message.getSentTime())
                        .put("content", content instanceof TextMessage ? ((TextMessage) content).getContent() : "[" + content.getClass().getSimpleName() + "]"));
            }
            return new JSONObject().put("data", lines).toString();
        } catch (Exception e) {
            return "{\"data\":[]}";
        }
    }

    /** The sender's name the extra carries (the send listener puts it there), else the sender's id. */
    private static String senderName(Message message) {
        String name = RongUtile.getMessageExp(message, "userName");
        return name != null ? name : message.getSenderUserId();
    }
}
