/*
 * Carries one forward or share of IM messages from selection to send, through a single shared
 * instance whose fields hold the whole flow's state. A caller registers the activity and an
 * optional Cordova callback with obtain, stores messages with setMessageList or forwardView, names
 * the receiver with initConversation and may set a remark. forwardMessage then sends on one
 * background thread, by the chosen forward type, to the stored target and conversation type. On
 * most paths the remark follows the main content as a plain text message and is then cleared.
 * Outcomes reach the page through the Cordova callback or toasts.
 */
package com.rentedex.rongyun.utile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.R;

import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.common.extentions.AndroidUtil;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.rongyun.activity.ContactForwardActivity;
import com.rentedex.rongyun.message.BusinessCardMessage;
import com.rentedex.rongyun.message.MergeTransmitMessage;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactForwardUtil {
    private static final String TAG = "ContactForwardUtil";
    /**
     * Built lazily by getInstance. Because there is one shared instance, every field below is
     * shared by all callers, so a second forward set up before the first is sent overwrites its
     * target, list and remark.
     */
    private static ContactForwardUtil ourInstance;
    /**
     * Held weakly so this object does not keep a finished activity alive; forwardView checks it
     * before use.
     */
    private WeakReference<Activity> weakReference;
    private List<Message> messageList;//所有通讯录转发消息的集合
    /**
     * Null when obtain(activity) was used; answerPage and forwardCancel then report nothing to the
     * page.
     */
    private CallbackContext mCallbackContext;

    private boolean isForward = false;//是否处于转发流程中

    /**
     * Double-checked locking: the first call creates the instance under the class lock, and later
     * calls return it without locking.
     */
    public static ContactForwardUtil getInstance() {
        if (ourInstance == null) {
            synchronized (ContactForwardUtil.class) {
                if (ourInstance == null) {
                    ourInstance = new ContactForwardUtil();
                }
            }
        }
        return ourInstance;
    }

    /**
     * Receiver of every send, set by initConversation. The send methods read these fields rather
     * than their own parameters; mTitle and mTargetId also go into rewritten extras as toName and
     * toId.
     */
    private Conversation.ConversationType mConversationType;
    private String mTargetId;
    private String mTitle;
    private String remark;//备注消息

    /**
     * Created on first use by getExecutor. Its single thread runs forward tasks in submission
     * order, so two forwards never interleave their sends.
     */
    private ExecutorService executor;

    public void obtain(Activity activity) {
        obtain(activity, null);
    }

    /**
     * Replaces any earlier activity and callback; call this before forwardView or forwardMessage
     * so they act on this page.
     */
    public void obtain(Activity activity, CallbackContext callbackContext) {
        weakReference = new WeakReference<>(activity);
        mCallbackContext = callbackContext;
    }

    /**
     * Wraps one content as the whole message list, replacing any earlier list, and opens
     * ContactForwardActivity with FORWARD_TYPE 2, which the forwardMessage switch handles like 0
     * as a step-by-step forward.
     */
    public void forwardView(MessageContent messageContent) {
        //targetId随不需要传，但是需要统一用Conversation.ConversationType.PRIVATE，不然初始化conversationtype为null，转发中如果获取messageextra字段信息需要做null判断
        Message message = Message.obtain("", Conversation.ConversationType.PRIVATE, messageContent);
        List<Message> messageList = new ArrayList<>();
        messageList.add(message);
        // The list is stored before the activity check, so it stays set even when no page opens.
        setMessageList(messageList);
        // The activity registered through obtain may be gone by now.
        Activity activity = weakReference == null ? null : weakReference.get();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ContactForwardActivity.class);
        intent.putExtra(ContactForwardActivity.FORWARD_TYPE, 2);
        activity.startActivity(intent);
    }

    private ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    public void setMessageList(List<Message> messageList) {
        this.messageList = messageList;
    }

    public List<Message> getMessageList() {
        return messageList;
    }

    /**
     * 转发类型
     * 0,2.逐条转发
     * 1.合并转发
     * 3.分享
     * 4.分享OA卡片
     * 5.分享名片
     */
    public void forwardMessage(Activity activity, int forwordType, String targetId, Conversation.ConversationType conversationType, String params) {
        // Runs off the caller's thread. The lambda reads messageList when it runs, not when it is
        // queued, so a setMessageList in between changes what is sent.
        getExecutor().execute(() -> {
            switch (forwordType) {
                case 0:
                case 2:
                    ContactForwardUtil.this.forwardByStep(activity, messageList);
                    break;
                case 1:
                    // Its messages go once the server has the history: the forward ends there.
                    ContactForwardUtil.this.forwardByCombine(activity, messageList, targetId, conversationType);
                    return;
                case 3:
                    ContactForwardUtil.this.forwardByShare(activity, messageList);
                    break;
                case 4:
                    // The remark goes once the server has the card: the forward ends there.
                    ContactForwardUtil.this.shareOACard(activity, params);
                    return;
                // Falls through to default, so after the card send the flag below is cleared, as
                // for types 0, 2 and 3; an unknown type only clears the flag.
                case 5:
                    ContactForwardUtil.this.sharePeopleCard(activity, params);
                default:
                    break;
            }
            // The forward ends once its messages went, so the send listener names their receiver.
            isForward = false;
        });
    }

    /**
     * 逐条转发
     *
     * @param activity
     * @param messageList
     */
    private void forwardByStep(Activity activity, List<Message> messageList) {
        // Each non-null message is rebuilt for the stored target with direction SEND. Its extra
        // and map thumbnail are rewritten in place on the original content object, so the stored
        // list changes too.
        for (Message message : messageList) {
            if (message == null) {
                continue;
            }
            MessageContent messageContent = message.getContent();
            updateExtraForMessageContent(messageContent);//更新Extra字段到的转发人的名称和id
            if (messageContent instanceof LocationMessage) {//重新生成位置消息的地图缩略图地址
                LocationMessage locationMessage = (LocationMessage) messageContent;
                locationMessage.setImgUri(Uri.parse(getMapUrl(locationMessage.getLat(), locationMessage.getLng())));
            }
            Message openMessage = Message.obtain(mTargetId, mConversationType, messageContent);
            openMessage.setMessageDirection(Message.MessageDirection.SEND);
            try {
                // Each message has its own callback, so the page's callback is called once for
                // each success or failure.
                RongIM.getInstance().sendMessage(openMessage, null, null, new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {

                    }

                    @Override
                    public void onSuccess(Message message) {
                        answerPage(null);
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode e) {
                        answerPage(CMPToJsErrorEntityUtile.creatError(e.getValue(), "转发消息失败", "转发消息失败"));
                    }

                });
            } catch (Exception e) {

            }
            try {
                // Spaces the sends 400 ms apart on the executor thread; ten messages hold it about
                // four seconds before the remark and toast.
                Thread.sleep(400);
            } catch (InterruptedException e) {
                LogUtils.e(TAG, () -> "forwardMessageByStep e:" + e.toString());
            }
        }
        // The remark goes after the last send is issued, not after that send is confirmed.
        sendRemarkMessage();
        activity.runOnUiThread(() -> {
            Toast.makeText(activity, activity.getString(com.rentedex.cmp.R.string.already_send), Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * 以分享方式转发
     *
     * @param activity
     * @param messageList
     */
    private void forwardByShare(Activity activity, List<Message> messageList) {
        // m counts non-null messages up to the current one; finalM freezes that count for the
        // callback.
        int m = 0;
        for (Message message : messageList) {
            if (message == null) {
                continue;
            }
            ++m;
            MessageContent messageContent = message.getContent();
            // Unlike forwardByStep, content goes as stored, with no extra or map rewrite.
            Message openMessage = Message.obtain(mTargetId, mConversationType, messageContent);
            openMessage.setMessageDirection(Message.MessageDirection.SEND);
            try {
                int finalM = m;
                RongIM.getInstance().sendMediaMessage(openMessage, null, null, new IRongCallback.ISendMediaMessageCallback() {
                    @Override
                    public void onAttached(Message message) {

                    }

                    @Override
                    public void onProgress(Message message, int i) {

                    }

                    @Override
                    public void onSuccess(Message message) {
                        // Only the callback of the message whose count equals the list size shows
                        // a toast. With three non-null messages in a list of three, the third
                        // message's result picks the success or failure text, whatever happened to
                        // the first two.
                        if (finalM == messageList.size()) {
                            activity.runOnUiThread(() -> {
                                Toast.makeText(activity, activity.getString(com.rentedex.cmp.R.string.already_send), Toast.LENGTH_SHORT).show();
                            });
                        }
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode e) {
                        if (finalM == messageList.size()) {
                            activity.runOnUiThread(() -> {
                                Toast.makeText(activity, com.rentedex.cmp.R.string.forward_message_error, Toast.LENGTH_SHORT).show();
                            });
                        }
                    }

                    @Override
                    public void onCanceled(Message message) {

                    }
                });
            } catch (Exception e) {
                LogUtils.e(TAG, () -> "forwardMessageByStep e:" + e.toString());
                e.printStackTrace();
            }
            try {
                Thread.sleep(400);
            } catch (InterruptedException e) {
            }
        }
        sendRemarkMessage();
    }

    /**
     * 合并转发
     *
     * @param activity
     * @param targetId
     * @param conversationType
     */
    private void forwardByCombine(Activity activity, List<Message> messageArrayList, String targetId, Conversation.ConversationType conversationType) {
        // The flag is cleared here because the switch returns early for type 1 and never clears it
        // itself.
        if (messageArrayList == null) {
            isForward = false;
            // This runs on the forward's executor thread; the toast is shown on the main thread.
            activity.runOnUiThread(() -> {
                Toast.makeText(activity, com.rentedex.cmp.R.string.forward_message_error, Toast.LENGTH_SHORT).show();
            });
            return;
        }
        // The list is first sent to the server as chat history; only the reply carries the data
        // field that the merged message refers to.
        ChatHistoryUtil.generalChatHistory(messageArrayList, targetId, conversationType, new CMPStringHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    String messageTitle = ChatHistoryUtil.getConbimeMessageTitle(messageArrayList, targetId, conversationType, activity);
                    String mesageData = ChatHistoryUtil.getConbimeMessageData(messageArrayList, targetId, conversationType);
                    JSONObject jsonObject = new JSONObject(response);
                    // Title and message data come from the local list, and the last field from the
                    // reply's data string. Any parse or send error falls to the catch, which only
                    // prints it, so neither remark nor toast follows.
                    MergeTransmitMessage messageContent = MergeTransmitMessage.obtain(messageTitle, new JSONObject(mesageData).getJSONArray("data").toString(), jsonObject.getString("data"), "");
                    Message openMessage = Message.obtain(mTargetId, mConversationType, messageContent);
                    RongIM.getInstance().sendMessage(openMessage, "", "", (IRongCallback.ISendMessageCallback) null);
                    try {
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        LogUtils.e(TAG, () -> "forwardMessageByStep e:" + e.toString());
                    }
                    sendRemarkMessage();
                    activity.runOnUiThread(() -> {
                        Toast.makeText(activity, activity.getString(com.rentedex.cmp.R.string.message_forword_success), Toast.LENGTH_SHORT).show();
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared after every success reply, including one whose handling threw.
                isForward = false;
            }

            @Override
            public void onError(JSONObject errorJson) {
                isForward = false;
                Toast.makeText(activity, com.rentedex.cmp.R.string.forward_message_error, Toast.LENGTH_SHORT).show();
            }
        });

    }

    //转发人名片
    private void sharePeopleCard(Activity activity, String params) {
        // Missing fields read as empty strings through optString. A params string that is not JSON
        // skips both the card send and the remark.
        try {
            JSONObject jsonObject = new JSONObject(params);
            String nameString = jsonObject.optString("title");
            String userId = jsonObject.optString("id");
            String deptName = jsonObject.optString("dept");
            String postName = jsonObject.optString("post");
            String loginName = "";
            BusinessCardMessage messageContent = BusinessCardMessage.obtain(nameString, deptName, postName, userId, loginName);
            Message message = Message.obtain(mTargetId, mConversationType, messageContent);
            RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
                @Override
                public void onAttached(Message message) {

                }

                @Override
                public void onSuccess(Message message) {
                    AndroidUtil.toastShort(activity.getString(R.string.ssdk_sms_dialog_send_success));
                    answerPage(null);
                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    AndroidUtil.toastShort(activity.getString(com.rentedex.cmp.R.string.send_failed));
                    answerPage(CMPToJsErrorEntityUtile.creatError(errorCode.getValue(), "转发消息失败", "转发消息失败"));
                }

            });
            // The same 400 ms pause as the other paths comes before the remark.
            try {
                Thread.sleep(400);
            } catch (InterruptedException e) {
                LogUtils.e(TAG, () -> "forwardMessageByStep e:" + e.toString());
            }
            sendRemarkMessage();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //分享OA卡片
    private void shareOACard(Activity activity, String params) {
        // The card is sent by a server request, not by the IM SDK. receiverIds is added to the
        // nested params object with the stored target, and the remark follows only a success
        // reply. Without that nested object, optJSONObject gives null, put throws, and the catch
        // below reports a failed share.
        try {
            JSONObject jsonObject = new JSONObject(params);
            JSONObject oaCardObject = jsonObject.optJSONObject("params");
            oaCardObject.put("receiverIds", mTargetId);
            CardMessageUtil.sendMessageCard(
                    oaCardObject.toString(),
                    new CMPStringHttpResponseHandler() {

                        @Override
                        public void onSuccess(String response) {
                            sendRemarkMessage();
                            isForward = false;
                            AndroidUtil.toastShort(activity.getString(R.string.ssdk_oks_share_completed));
                            answerPage(null);
                        }

                        @Override
                        public void onError(JSONObject errorJson) {
                            isForward = false;
                            AndroidUtil.toastShort("分享失败");
                            answerPage(errorJson);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            isForward = false;
            AndroidUtil.toastShort("分享失败");
        }
    }

    /** The page that asked for the forward hears that a message or card went (null), or the error. */
    private void answerPage(JSONObject error) {
        // Without a callback context, for example after obtain(activity), results are dropped.
        if (mCallbackContext == null) return;
        if (error == null) mCallbackContext.success();
        else mCallbackContext.error(error);
    }

    /**
     * 更新消息Extra中的接收者名称和id
     *
     * @param messageContent
     */
    private void updateExtraForMessageContent(MessageContent messageContent) {
        // Only text, image and file content gets the rewritten extra; other types pass through
        // unchanged. An empty extra, or one that is not a JSON object, also stays as it was.
        if (messageContent instanceof TextMessage) {
            TextMessage textMessage = (TextMessage) messageContent;
            String extra = getNewExtra(textMessage.getExtra());
            if (TextUtils.isEmpty(extra)) {
                return;
            }
            // getNewExtra returns JSON object text. substring cuts off its outer braces, so the
            // extra is stored as bare key-value pairs, such as "a":1,"toName":"T","toId":"u1",
            // with no surrounding braces.
            textMessage.setExtra(extra.substring(1, extra.length() - 1));
        } else if (messageContent instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage) messageContent;
            String extra = getNewExtra(imageMessage.getExtra());
            if (TextUtils.isEmpty(extra)) {
                return;
            }
            imageMessage.setExtra(extra.substring(1, extra.length() - 1));
        } else if (messageContent instanceof FileMessage) {
            FileMessage fileMessage = (FileMessage) messageContent;
            String extra = getNewExtra(fileMessage.getExtra());
            if (TextUtils.isEmpty(extra)) {
                return;
            }
            fileMessage.setExtra(extra.substring(1, extra.length() - 1));
        }
    }

    /**
     * Adds the receiver's title and id as toName and toId. Returns an empty string for empty input
     * or input that does not parse as a JSON object.
     */
    private String getNewExtra(String oldExtra) {
        if (TextUtils.isEmpty(oldExtra)) {
            return "";
        }
        JSONObject extraJson = null;
        try {
            extraJson = new JSONObject(oldExtra);
            extraJson.put("toName", mTitle);
            extraJson.put("toId", mTargetId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extraJson == null ? "" : extraJson.toString();

    }

    /**
     * Static map image URL centred on the point and marked there, with longitude first. For lat
     * 31.2 and lng 121.5 it gives location=121.5,31.2 and markers=mid,,A:121.5,31.2, at zoom 16,
     * scale 2 and size 408*240.
     */
    private String getMapUrl(double latitude, double longitude) {
        return "http://restapi.amap.com/v3/staticmap?"
                + "location=" + longitude + "," + latitude +
                "&zoom=16&scale=2" +
                "&size=408*240" +
                "&markers=mid,,A:" + longitude + ","
                + latitude +
                "&key=" + "YOUR_AMAP_KEY";
    }

    /**
     * Starts a forward by setting the flag and the receiver. Type names match case-insensitively,
     * so "group" gives GROUP; null or any other name falls to PRIVATE.
     */
    public void initConversation(String targetId, String conversationType, String title) {
        isForward = true;
        mTargetId = targetId;
        mTitle = title;
        if (Conversation.ConversationType.GROUP.name().equalsIgnoreCase(conversationType)) {
            mConversationType = Conversation.ConversationType.GROUP;
        } else if (Conversation.ConversationType.PRIVATE.name().equalsIgnoreCase(conversationType)) {
            mConversationType = Conversation.ConversationType.PRIVATE;
        } else if (Conversation.ConversationType.DISCUSSION.name().equalsIgnoreCase(conversationType)) {
            mConversationType = Conversation.ConversationType.DISCUSSION;
        } else if (Conversation.ConversationType.CHATROOM.name().equalsIgnoreCase(conversationType)) {
            mConversationType = Conversation.ConversationType.CHATROOM;
        } else {
            mConversationType = Conversation.ConversationType.PRIVATE;
        }
    }

    /**
     * Sets the same receiver fields but leaves isForward as it is, unlike the string overload.
     */
    public void initConversation(String targetId, Conversation.ConversationType conversationType, String title) {
        mTargetId = targetId;
        mConversationType = conversationType;
        mTitle = title;
    }

    /**
     * Sends the remark as a plain text message to the stored receiver with no callback, then
     * clears it so the next forward does not repeat it. Nothing happens when no remark is set.
     */
    private void sendRemarkMessage() {
        if (!TextUtils.isEmpty(remark)) {
            Message openMessage = Message.obtain(mTargetId, mConversationType, TextMessage.obtain(remark));
            openMessage.setMessageDirection(Message.MessageDirection.SEND);
            try {
                RongIM.getInstance().sendMessage(openMessage, null, null, (IRongCallback.ISendMessageCallback) null);
            } catch (Exception e) {
                LogUtils.d("send mark message error!");
            }
            setRemark(null);
        }
    }

    //取消转发
    public void forwardCancel() {
        // Reports the cancel to the page as error 36010 and drops the pending remark.
        JSONObject jsonObject = CMPToJsErrorEntityUtile.creatError(36010, "转发取消", "");
        if (mCallbackContext != null) {
            mCallbackContext.error(jsonObject);
        }
        setRemark(null);
    }

    public Conversation.ConversationType getmConversationType() {
        return mConversationType;
    }

    public String getmTargetId() {
        return mTargetId;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setForward(boolean forward) {
        isForward = forward;
    }

    public boolean isForward() {
        return isForward;
    }

    private int flag = 0;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

}
