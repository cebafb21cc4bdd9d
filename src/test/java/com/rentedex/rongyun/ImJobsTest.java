package com.rentedex.rongyun;

import static com.rentedex.cmp.testing.AppTestRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.m3_base.db.object.RongCacheRealmObject;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.R;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.testing.AppTestRule;
import com.rentedex.cmp.testing.Screens;
import com.rentedex.cmp.ui.ZhiXinDebugActivity;
import com.rentedex.cmp.ui.main.MainActivity;
import com.rentedex.cmp.ui.main.conversation.manager.ConversationInfoManager;
import com.rentedex.rongyun.activity.ConversationActivity;
import com.rentedex.rongyun.activity.ConversationHolder;
import com.rentedex.rongyun.activity.ContactForwardActivity;
import com.rentedex.rongyun.entity.GroupInfo;
import com.rentedex.rongyun.utile.RongUserInfoUtil;
import com.rentedex.rongyun.utile.RongUtile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

@RunWith(RobolectricTestRunner.class)
public class ImJobsTest {
    /**
     * JUnit builds a new test instance, and with it a new rule, for each test method, so server
     * choice and login state set by one test do not carry into the next.
     */
    @Rule public AppTestRule rule = new AppTestRule();

    /** The callback's answer, once it comes. */
    private static <T> CMPResultCallback<T> into(AtomicReference<Object> answer) {
        // Success stores the value itself; failure stores the CMPErrorCode, or the string "error"
        // when the code is null, so a failure never leaves the reference null and await still
        // returns.
        return new CMPResultCallback<T>() {
            @Override
            public void onSuccess(T t) {
                answer.set(t);
            }

            @Override
            public void onError(CMPErrorCode error) {
                answer.set(error == null ? "error" : error);
            }
        };
    }

    /** The download's end: the message, its error code, or "canceled". */
    private static io.rong.imlib.IRongCallback.IDownloadMediaMessageCallback downloaded(AtomicReference<Object> answer) {
        // Progress is ignored; each of the three endings stores a different non-null value (the
        // Message, the ErrorCode or "canceled"), so one equality check tells them apart.
        return new io.rong.imlib.IRongCallback.IDownloadMediaMessageCallback() {
                @Override public void onSuccess(io.rong.imlib.model.Message message) { answer.set(message); }
                @Override public void onProgress(io.rong.imlib.model.Message message, int percent) { }
                @Override public void onError(io.rong.imlib.model.Message message, io.rong.imlib.RongIMClient.ErrorCode code) { answer.set(code); }
                @Override public void onCanceled(io.rong.imlib.model.Message message) { answer.set("canceled"); }
            };
    }

    /**
     * This method hides the statically imported AppTestRule.await, which is why the polling call
     * inside is written with its class name. It returns the stored answer and resets the reference
     * to null, so the next call on the same holder waits for a fresh answer instead of seeing the
     * old one.
     */
    private static Object await(AtomicReference<Object> answer) {
        AppTestRule.await(() -> answer.get() != null);
        return answer.getAndSet(null);
    }

    @Test
    public void userAndGroupInfoComeFromTheServerOfEitherVersionAndAreKept() throws Exception {
        // Version 3.5.0 with no path prefix: the user card is fetched from
        // /rest/m3/contacts/showPeopleCard/ plus the id, as the request check below confirms.
        rule.useServer("3.5.0", "");
        rule.logIn("zhangsan", "123456");
        AtomicReference<Object> answer = new AtomicReference<>();
        RongUserInfoUtil.getUserInfoByServer("5001000000000000002", into(answer));
        assertEquals("李四", ((UserInfo) await(answer)).getName());
        assertNotNull(rule.server.last("/rest/m3/contacts/showPeopleCard/5001000000000000002"));
        // The fetched user is also written to the Realm cache under the key "user:" plus the id.
        assertTrue(RongCacheRealmObject.find("user:5001000000000000002").contains("李四"));

        // A server before 7.0 (its proxy under /mobile_portal) has the member service.
        rule.server.setServerInfo("version", "1.9.0");
        // Both the stored version and the rule's server change, so requests now go under the
        // /mobile_portal prefix to the contacts2 member path checked below.
        rule.useServer("1.9.0", "/mobile_portal");
        RongUserInfoUtil.getUserInfoByServer("5001000000000000001", into(answer));
        assertEquals("张三", ((UserInfo) await(answer)).getName());
        assertNotNull(rule.server.last("/mobile_portal/api/contacts2/member/5001000000000000001"));
        // The expected answer is the string "error", which into stores only when onError gets a
        // null CMPErrorCode.
        RongUserInfoUtil.getUserInfoByServer("404", into(answer));
        assertEquals("error", await(answer));

        // The group id is passed as it stands; after the lookup RongUtile.getGroupInfo returns a
        // local GroupInfo typed DEPARTMENT, so the lookup also fills a local group cache.
        RongUserInfoUtil.getGroupInfoByServer("D7001", into(answer));
        assertEquals("总公司", ((Group) await(answer)).getName());
        assertEquals(GroupInfo.GroupType.DEPARTMENT, RongUtile.getGroupInfo("D7001").getType());
        // The answer is a list of UserInfo: two members, the second being the user fetched first;
        // the group's name is cached as a side effect.
        RongUserInfoUtil.getGroupMemberByGID("G1", into(answer));
        List<?> members = (List<?>) await(answer);
        assertEquals(2, members.size());
        assertEquals("李四", ((UserInfo) members.get(1)).getName());
        assertEquals("总公司项目组", RongUtile.getGroupInfo("G1").getName());
        // Unlike the unknown user above, this failure carries a real CMPErrorCode object.
        RongUserInfoUtil.getGroupMemberByGID("X1", into(answer));
        assertTrue("a group of a kind the app does not know", await(answer) instanceof CMPErrorCode);
    }

    @Test
    public void debugScreenShowsTheImConnectionAndTheUcConfigTheServerGave() throws Exception {
        // This test logs in through the launch and login screens, so the UC info JSON is fetched
        // during normal startup; the wait is needed because the debug screen displays it.
        Screens.logIn(Screens.launch(rule).get(), "zhangsan", "123456");
        Screens.started(rule, MainActivity.class);
        AppTestRule.await(() -> CMPUserInfoManager.getUcInfoJsonObj() != null);
        // A fresh MainActivity hosts the plugin call; the debug screen is the next activity it
        // starts.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.pluginCall(main, "CMPChatPlugin", "openDebug", "[]");
        // Robolectric does not run activities started by others, so the started intent is taken
        // from the shadow and the debug activity built from it.
        ZhiXinDebugActivity debug = Robolectric.buildActivity(ZhiXinDebugActivity.class, org.robolectric.Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        // Reads a TextView's current text by resource id; an id that is missing or not a TextView
        // throws here.
        java.util.function.IntFunction<String> shown = id -> ((android.widget.TextView) debug.findViewById(id)).getText().toString();
        assertEquals("Disconnected", shown.apply(R.id.tv_zx_status));
        assertEquals("正常", shown.apply(R.id.tv_zx_error_code));
        assertEquals("正常", shown.apply(R.id.tv_zx_video_plugin));
        assertEquals("未开启", shown.apply(R.id.tv_zx_video_switch));
        // The config row shows the UC JSON the server gave, so it must contain the ucChannel key.
        assertTrue(shown.apply(R.id.tv_zx_config).contains("\"ucChannel\""));
    }

    @Test
    public void messageFilesGoUpAndComeDownThroughTheAppsServerWithProgress() throws Exception {
        rule.useServer("3.5.0", "");
        rule.logIn("zhangsan", "123456");
        // Connects the IM with "rong:" plus the user id as token and no connect callback.
        io.rong.imkit.RongIM.connect("rong:5001000000000000001", null);
        // Test image bytes, written to the cache dir; the same bytes are compared with the
        // downloaded file later.
        byte[] png = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
        java.io.File photo = new java.io.File(rule.app.getCacheDir(), "photo");
        java.nio.file.Files.write(photo.toPath(), png);
        // The content knows only the local file at first; the upload fills in its remote URI,
        // which the download below reuses.
        io.rong.message.ImageMessage image = io.rong.message.ImageMessage.obtain(null, android.net.Uri.fromFile(photo));
        io.rong.imlib.model.Message sent = io.rong.imlib.model.Message.obtain("5001000000000000002", io.rong.imlib.model.Conversation.ConversationType.PRIVATE, image);
        // A copy-on-write list, so adding from the callback and reading from the test need no
        // locking.
        List<Integer> progress = new java.util.concurrent.CopyOnWriteArrayList<>();
        AtomicReference<Object> answer = new AtomicReference<>();
        io.rong.imkit.RongIM.getInstance().sendMediaMessage(sent, null, null, new io.rong.imlib.IRongCallback.ISendMediaMessageCallback() {
            @Override public void onAttached(io.rong.imlib.model.Message message) { }
            @Override public void onSuccess(io.rong.imlib.model.Message message) { answer.set(message); }
            @Override public void onError(io.rong.imlib.model.Message message, io.rong.imlib.RongIMClient.ErrorCode code) { answer.set(code); }
            @Override public void onProgress(io.rong.imlib.model.Message message, int percent) { progress.add(percent); }
            @Override public void onCanceled(io.rong.imlib.model.Message message) { answer.set("canceled"); }
        });
        // Success hands back the very Message that was sent; the last progress value must be 100,
        // and the upload went to /rest/attachment on the app's server.
        assertEquals(sent, await(answer));
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        assertNotNull(rule.server.last("/rest/attachment"));

        // The receiver's copy knows only the address; the download names the file by its true type.
        io.rong.message.ImageMessage received = io.rong.message.ImageMessage.obtain(null, null);
        // Only the remote URI is set; the local path stays empty until the download writes one.
        received.setMediaUrl(image.getRemoteUri());
        io.rong.imlib.model.Message incoming = io.rong.imlib.model.Message.obtain("5001000000000000001", io.rong.imlib.model.Conversation.ConversationType.PRIVATE, received);
        io.rong.imkit.RongIM.getInstance().downloadMediaMessage(incoming, downloaded(answer));
        assertEquals(incoming, await(answer));
        // The local path on the received content is set by the download; the file must hold
        // exactly the uploaded bytes.
        java.io.File file = new java.io.File(received.getLocalPath().getPath());
        assertTrue(file.getName(), file.getName().endsWith(".png"));
        assertTrue(java.util.Arrays.equals(png, java.nio.file.Files.readAllBytes(file.toPath())));
        // A file the server does not have is an error, and nothing is kept.
        received.setMediaUrl(android.net.Uri.parse("-404"));
        io.rong.imkit.RongIM.getInstance().downloadMediaMessage(incoming, downloaded(answer));
        // A missing file is reported as RC_MSG_RESP_TIMEOUT, not as a not-found code.
        assertEquals(io.rong.imlib.RongIMClient.ErrorCode.RC_MSG_RESP_TIMEOUT, await(answer));
        // The download record keyed by the first remote URI still points at the earlier file, so
        // the failed download did not replace it.
        assertEquals(file.getPath(), io.realm.Realm.getDefaultInstance().where(com.rentedex.cmp.m3_base.db.object.CMPFileDownLoadInfo.class)
                .equalTo("fileId", image.getRemoteUri().toString()).findFirst().getFilePath());
    }

    /** Logs in from the app's start; the IM settings with the IM's token follow. */
    private void logInFromTheStart() throws Exception {
        Screens.logIn(Screens.launch(rule).get(), "zhangsan", "123456");
        Screens.started(rule, MainActivity.class);
        // Returns only once the UC info is stored, so the tests that use this start with it
        // available.
        AppTestRule.await(() -> CMPUserInfoManager.getUcInfoJsonObj() != null);
    }

    /** The conversation screen of a rong:// link, once the IM shows the conversation. */
    private static ConversationHolder openLink(String link) {
        // Not opened after a share, so no dialog offering a way back is shown.
        return openLink(link, false);
    }

    private static ConversationHolder openLink(String link, boolean afterShare) {
        // The link arrives as the data URI of an ACTION_VIEW intent, as a deep link would; isShare
        // marks a screen opened after a share.
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(link))
                .putExtra("isShare", afterShare);
        ConversationActivity screen = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        // The cast relies on the ConversationHolder being the screen's first fragment.
        ConversationHolder holder = (ConversationHolder) screen.getSupportFragmentManager().getFragments().get(0);
        // The inner conversation fragment and its view appear later than setup, so nothing is
        // typed until both exist.
        AppTestRule.await(() -> holder.getFragment() != null && holder.getFragment().getView() != null);
        return holder;
    }

    /** Types into the conversation's input and taps send; the message as the IM keeps it. */
    private static io.rong.imlib.model.Message send(ConversationHolder holder, String targetId, String text) {
        // The input box and send button live inside the RongExtension view; the first EditText
        // found there is the text input.
        android.view.View input = holder.getFragment().getRongExtension();
        ((android.widget.EditText) Screens.find(input, v -> v instanceof android.widget.EditText)).setText(text);
        Screens.findText(input, "发送").performClick();
        // Waits for a text message with the trimmed text, since input such as "你好  \n" arrives as
        // "你好".
        latestText(targetId, text.trim());
        // The returned Message is the one held in the conversation list, read after the wait.
        return latest(targetId);
    }

    /** The conversation's latest message on the message list. */
    private static io.rong.imlib.model.Message latest(String targetId) {
        // Returns the first list entry whose target id matches, or null when there is none.
        for (io.rong.imlib.model.Message message : ConversationInfoManager.getInstance().getLatestMessages())
            if (targetId.equals(message.getTargetId())) return message;
        return null;
    }

    @Test
    public void privateAndGroupConversationsOpenFromTheirLinksAndSendWithSenderAndReceiver() throws Exception {
        logInFromTheStart();
        // Turkish is the default only while the link is opened; finally restores the old locale
        // even if opening throws, so later steps and tests keep it. Opening must still recognise
        // the private type under it.
        java.util.Locale locale = java.util.Locale.getDefault();
        java.util.Locale.setDefault(new java.util.Locale("tr", "TR")); // where "private" upper-cases with a dotted İ
        ConversationHolder chat;
        try {
            chat = openLink("rong://com.rentedex.cmp/conversation/private?targetId=5001000000000000002&title=李四");
        } finally {
            java.util.Locale.setDefault(locale);
        }
        // The link's title parameter becomes the conversation name.
        assertEquals("李四", chat.getConversationName());
        io.rong.imlib.model.Message sent = send(chat, "5001000000000000002", "你好  \n");
        assertEquals("你好", ((io.rong.message.TextMessage) sent.getContent()).getContent());
        // The app attaches a JSON extra to the text: sender id and name, receiver id and name, and
        // the client type; all five are checked.
        org.json.JSONObject extra = new org.json.JSONObject(((io.rong.message.TextMessage) sent.getContent()).getExtra());
        assertEquals("5001000000000000001", extra.getString("userId"));
        assertEquals("张三", extra.getString("userName"));
        assertEquals("5001000000000000002", extra.getString("toId"));
        assertEquals("李四", extra.getString("toName"));
        assertEquals("android", extra.getString("from_c"));
        // Each line of the conversation view reads sender id, colon, text.
        assertNotNull(Screens.findText(chat.getFragment().getView(), "5001000000000000001: 你好"));
        // Opened after a share: the user may go back to where the share came from.
        ConversationHolder shared = openLink("rong://com.rentedex.cmp/conversation/private?targetId=5001000000000000002&title=李四", true);
        // Picking the dialog's first item finishes this second conversation screen.
        org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(shared.requireActivity().isFinishing());
        // A picture in the chat opens in the picture pager.
        io.rong.imlib.model.Message picture = sendPicture("chat.png", io.rong.imlib.model.Conversation.ConversationType.PRIVATE, "5001000000000000002");
        // The first line's parent holds one TextView per message, so its last child is the newest.
        android.view.ViewGroup lines = (android.view.ViewGroup) Screens.findText(chat.getFragment().getView(), "5001000000000000001: 你好").getParent();
        java.util.function.Supplier<android.widget.TextView> newest = () -> (android.widget.TextView) lines.getChildAt(lines.getChildCount() - 1);
        // An image is listed as [ImageMessage] after the sender id.
        AppTestRule.await(() -> "5001000000000000001: [ImageMessage]".contentEquals(newest.get().getText()));
        newest.get().performClick();
        // The pager is started through the application, so the intent is read from the
        // application's shadow; it carries the clicked Message under "message".
        android.content.Intent pager = org.robolectric.Shadows.shadowOf(rule.app).getNextStartedActivity();
        assertEquals("io.rong.imkit.intent.action.picturepagerview2", pager.getAction());
        assertEquals(picture, pager.getParcelableExtra("message"));

        // A group on a 3.5 server: the chat is the first of its boards, the title counts the members.
        ConversationHolder group = openLink("rong://com.rentedex.cmp/conversation/group?targetId=G1&title=总公司项目组");
        // The board selector stays hidden until the group's boards load; the board with view id 1
        // must be titled 公告.
        android.widget.RadioGroup boards = group.getView().findViewById(R.id.page_selector);
        AppTestRule.await(() -> boards.getVisibility() == android.view.View.VISIBLE);
        assertEquals("公告", ((android.widget.RadioButton) boards.findViewById(1)).getText().toString());
        // The member count appears as "(2)" once the group's two members are fetched.
        AppTestRule.await(() -> Screens.findText(group.getView(), "(2)") != null);
        // In a group the extra's receiver is the group itself: toId is its id and toName its
        // title.
        extra = new org.json.JSONObject(((io.rong.message.TextMessage) send(group, "G1", "大家好").getContent()).getExtra());
        assertEquals("G1", extra.getString("toId"));
        assertEquals("总公司项目组", extra.getString("toName"));
    }

    /** The text the conversation's newest message has, once it is that one. */
    private static String latestText(String targetId, String text) {
        // Content of the target's newest message, or null while the conversation has none.
        java.util.function.Supplier<Object> content = () -> latest(targetId) == null ? null : latest(targetId).getContent();
        // Any other message kind or text keeps the wait going.
        AppTestRule.await(() -> content.get() instanceof io.rong.message.TextMessage && text.equals(((io.rong.message.TextMessage) content.get()).getContent()));
        // Returns the text just matched, so callers' equality checks hold whenever the wait does.
        return ((io.rong.message.TextMessage) content.get()).getContent();
    }

    @Test
    public void forwardsReachThePickedConversationWithTheRemarkAndACancelAnswers36010() throws Exception {
        logInFromTheStart();
        // The first message goes to the private conversation, the second to the group; both are
        // later forwarding sources.
        io.rong.imlib.model.Message first = send(openLink("rong://com.rentedex.cmp/conversation/private?targetId=5001000000000000002&title=李四"), "5001000000000000002", "第一条");
        ConversationHolder group = openLink("rong://com.rentedex.cmp/conversation/group?targetId=G1&title=总公司项目组");
        io.rong.imlib.model.Message second = send(group, "G1", "第二条");
        // This MainActivity's web view receives the plugin calls; each forward starts
        // ContactForwardActivity, read from this activity's started intents.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // A page shares a person's card: the user picks 李四's conversation and adds a remark.
        main.appView.getPluginManager().exec("CMPChatPlugin", "forward", "cbCard",
                "[{\"type\":5,\"title\":\"王五\",\"id\":\"5001000000000000003\",\"dept\":\"研发部\",\"post\":\"工程师\"}]");
        // Remark and target are set on the picker; clicking the target row sends the item and then
        // the remark.
        ContactForwardActivity picker = Robolectric.buildActivity(ContactForwardActivity.class,
                org.robolectric.Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        ((android.widget.EditText) picker.findViewById(R.id.et_forward_remark)).setText("请联系他");
        Screens.findText(picker.findViewById(R.id.ll_forward_targets), "李四").performClick();
        assertEquals("请联系他", latestText("5001000000000000002", "请联系他"));
        List<io.rong.imlib.model.Message> sent = io.rong.imlib.NativeClient.getInstance().getMessages(
                io.rong.imlib.model.Conversation.ConversationType.PRIVATE, "5001000000000000002");
        // The remark was sent after the card, so the card is the second newest message.
        com.rentedex.rongyun.message.BusinessCardMessage card = (com.rentedex.rongyun.message.BusinessCardMessage) sent.get(sent.size() - 2).getContent();
        assertEquals("王五", card.getName());
        assertEquals("研发部", card.getDept());
        android.webkit.WebView page = (android.webkit.WebView) main.appView.getView();
        // The page hears success as evaluated JavaScript holding the callback id followed by true.
        AppTestRule.await(() -> String.valueOf(org.robolectric.Shadows.shadowOf(page).getLastEvaluatedJavascript()).contains("\"cbCard\",true"));

        // An OA card goes through the server to the picked conversation, the remark after it, both to 李四
        // (the group was opened last).
        main.appView.getPluginManager().exec("CMPChatPlugin", "forward", "cbOa", "[{\"type\":4,\"params\":{\"title\":\"报销单\"}}]");
        // This card goes through the preset server's /rest/uc/rong/card/send with the picked
        // private id as receiverIds, then the remark follows in that conversation.
        ContactForwardActivity oaPicker = Robolectric.buildActivity(ContactForwardActivity.class,
                org.robolectric.Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        ((android.widget.EditText) oaPicker.findViewById(R.id.et_forward_remark)).setText("请审批");
        Screens.findText(oaPicker.findViewById(R.id.ll_forward_targets), "李四").performClick();
        assertEquals("请审批", latestText("5001000000000000002", "请审批"));
        assertTrue(rule.presetServer.last("/rest/uc/rong/card/send").bodyText().contains("\"receiverIds\":\"5001000000000000002\""));
        // The remark's extra names the private conversation as receiver, not the group opened
        // last.
        assertEquals("李四", com.rentedex.rongyun.utile.RongUtile.getMessageExp(latest("5001000000000000002"), "toName"));
        AppTestRule.await(() -> String.valueOf(org.robolectric.Shadows.shadowOf(page).getLastEvaluatedJavascript()).contains("\"cbOa\",true"));

        // One message forwarded from the chat: the user picks 李四, listed under his name.
        com.rentedex.rongyun.utile.ContactForwardUtil forward = com.rentedex.rongyun.utile.ContactForwardUtil.getInstance();
        // obtain binds the helper to this activity before forwardView opens the picker for one
        // message content.
        forward.obtain(main);
        forward.forwardView(second.getContent());
        ContactForwardActivity stepPicker = Robolectric.buildActivity(ContactForwardActivity.class,
                org.robolectric.Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        Screens.findText(stepPicker.findViewById(R.id.ll_forward_targets), "李四").performClick();
        assertEquals("第二条", latestText("5001000000000000002", "第二条"));
        // A single forwarded message is confirmed with the toast 已发送.
        AppTestRule.await(() -> "已发送".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

        // Cancelled: the page hears 36010.
        main.appView.getPluginManager().exec("CMPChatPlugin", "forward", "cbCancel", "[{\"type\":4,\"params\":{\"title\":\"报销单\"}}]");
        org.robolectric.android.controller.ActivityController<ContactForwardActivity> cancelled = Robolectric.buildActivity(
                ContactForwardActivity.class, org.robolectric.Shadows.shadowOf(main).getNextStartedActivity()).setup();
        cancelled.get().findViewById(R.id.btn_forward_cancel).performClick();
        assertTrue(cancelled.get().isFinishing());
        // The picker is taken through destroy before the page's last evaluated JavaScript is read
        // for the cancel answer.
        cancelled.pause().stop().destroy();
        String js = org.robolectric.Shadows.shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("\"cbCancel\"") && js.contains("36010"));

        // Shared: the picture goes as it is (already on the file server), then the remark.
        io.rong.imlib.model.Message picture = sendPicture("share.png", io.rong.imlib.model.Conversation.ConversationType.PRIVATE, "5001000000000000002");
        // The helper is set up directly, without a picker: target, message list and remark, then
        // forwardMessage with 3 as mode.
        forward.initConversation("G1", "group", "总公司项目组");
        forward.setMessageList(java.util.Collections.singletonList(picture));
        forward.setRemark("分享给大家");
        forward.forwardMessage(main, 3, null, null, null);
        assertEquals("分享给大家", latestText("G1", "分享给大家"));
        sent = io.rong.imlib.NativeClient.getInstance().getMessages(io.rong.imlib.model.Conversation.ConversationType.GROUP, "G1");
        // The forwarded picture keeps the source's remote URI, so it is not uploaded again.
        assertEquals(((io.rong.message.ImageMessage) picture.getContent()).getRemoteUri(),
                ((io.rong.message.ImageMessage) sent.get(sent.size() - 2).getContent()).getRemoteUri());

        // Combined: the history goes to the server first, then one message names it.
        forward.obtain(main);
        forward.initConversation("G1", "group", "总公司项目组");
        forward.setMessageList(java.util.Arrays.asList(first, second));
        forward.setRemark("看看");
        // With 1 as mode and the private chat as source, the list is posted to
        // /rest/uc/rong/history and a MergeTransmitMessage titled after the sender goes to the
        // group, followed by the remark.
        forward.forwardMessage(main, 1, "5001000000000000002", io.rong.imlib.model.Conversation.ConversationType.PRIVATE, null);
        assertEquals("看看", latestText("G1", "看看"));
        assertTrue(rule.presetServer.last("/rest/uc/rong/history").bodyText().contains("第二条"));
        sent = io.rong.imlib.NativeClient.getInstance().getMessages(io.rong.imlib.model.Conversation.ConversationType.GROUP, "G1");
        com.rentedex.rongyun.message.MergeTransmitMessage merged = (com.rentedex.rongyun.message.MergeTransmitMessage) sent.get(sent.size() - 2).getContent();
        assertEquals("张三的聊天记录", merged.getTitle());
        assertTrue(merged.getServerData().startsWith("H"));
    }

    /** A one-pixel picture sent into the conversation, once it is on the file server. */
    private io.rong.imlib.model.Message sendPicture(String name, io.rong.imlib.model.Conversation.ConversationType type, String targetId) throws Exception {
        // The name is kept: the gallery save later is expected under this same file name.
        java.io.File photo = new java.io.File(rule.app.getCacheDir(), name);
        java.nio.file.Files.write(photo.toPath(), java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="));
        io.rong.imlib.model.Message sent = io.rong.imlib.model.Message.obtain(targetId, type, io.rong.message.ImageMessage.obtain(null, android.net.Uri.fromFile(photo)));
        // No callback here: completion is detected by polling the Message for a sent time and
        // remote URI, both filled in by the send.
        io.rong.imkit.RongIM.getInstance().sendMediaMessage(sent, null, null, null);
        AppTestRule.await(() -> sent.getSentTime() != 0 && ((io.rong.message.ImageMessage) sent.getContent()).getRemoteUri() != null);
        return sent;
    }

    @Test
    public void mediaBrowserOpensDownloadsSavesAndDeletesTheConversationsPictures() throws Exception {
        rule.useServer("3.5.0", "");
        rule.logIn("zhangsan", "123456");
        io.rong.imkit.RongIM.connect("rong:5001000000000000001", null);
        io.rong.imlib.model.Conversation.ConversationType type = io.rong.imlib.model.Conversation.ConversationType.PRIVATE;
        io.rong.imlib.model.Message sent = sendPicture("photo.png", type, "5001000000000000003");
        // Another picture, sent elsewhere, that came in here: only its address is known.
        io.rong.imlib.model.Message other = sendPicture("other.png", io.rong.imlib.model.Conversation.ConversationType.GROUP, "G1");
        // A GIF holding only the group picture's remote URI is stored in the private conversation
        // as if sent by the peer, giving one local and one remote-only picture.
        io.rong.message.GIFMessage gif = new io.rong.message.GIFMessage();
        gif.setMediaUrl(((io.rong.message.ImageMessage) other.getContent()).getRemoteUri());
        io.rong.imlib.model.Message received = io.rong.imlib.model.Message.obtain("5001000000000000003", type, gif);
        received.setSenderUserId("5001000000000000003");
        io.rong.imlib.RongIMClient.getInstance().store(received);

        // The chat's detail page asks for the conversation's pictures.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The conversation is named by target id and the type string "private".
        Screens.pluginCall(main, "CMPChatPlugin", "openPictures", "[{\"targetId\":\"5001000000000000003\",\"conversationType\":\"private\"}]");
        com.rentedex.rongyun.activity.MultiPictureActivity browser = Robolectric.buildActivity(
                com.rentedex.rongyun.activity.MultiPictureActivity.class, org.robolectric.Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        // Both pictures must be listed before any row is read.
        AppTestRule.await(() -> browser.getLists().size() == 2);
        android.widget.ListView rows = browser.findViewById(R.id.lv_multi_picture);
        // Each call builds a fresh row view from the adapter, so reads after a click reflect its
        // current data.
        java.util.function.IntFunction<android.view.View> row = i -> rows.getAdapter().getView(i, null, rows);
        // Index of the sent picture: 0 when entry 0 has type 1, else 1; 1 - picture is then the
        // received GIF.
        int picture = browser.getLists().get(0).getType() == 1 ? 0 : 1;

        // Opening the picture: the viewer shows whom it came from, and saves it to the gallery.
        row.apply(picture).performClick();
        AppTestRule.await(() -> org.robolectric.Shadows.shadowOf(browser).peekNextStartedActivity() != null);
        android.content.Intent viewer = org.robolectric.Shadows.shadowOf(browser).getNextStartedActivity();
        // The viewer names the logged-in sender of the local picture.
        assertEquals("张三", viewer.getStringExtra("from"));
        Robolectric.buildActivity(com.rentedex.touchgallery.TouchGalleryActivity.class, viewer).setup().get()
                .findViewById(R.id.tv_gallery_save).performClick();
        java.io.File pictures = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
        // The gallery copy keeps the sent file's name.
        assertTrue(new java.io.File(pictures, "photo.png").isFile());

        // Downloading the other one: its row says it is kept.
        row.apply(1 - picture).performClick();
        // Done when the row has no view with empty text and its text ends with 已下载.
        AppTestRule.await(() -> Screens.findText(row.apply(1 - picture), "") == null
                && ((android.widget.TextView) row.apply(1 - picture)).getText().toString().endsWith("已下载"));
        assertNotNull(gif.getLocalPath());

        // Both chosen and saved to the gallery; choosing ends.
        browser.getTitledLL().getRightDefaultTv().performClick();
        // The title's right button entered selection mode, so these clicks select both rows
        // instead of opening them.
        row.apply(0).performClick();
        row.apply(1).performClick();
        browser.findViewById(R.id.tv_multi_picture_save).performClick();
        AppTestRule.await(() -> "下载完成".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // Saving the selection ends selection mode.
        assertTrue(!browser.getSelecting());
        // The GIF is saved under the name of its downloaded local file.
        assertTrue(new java.io.File(pictures, new java.io.File(gif.getLocalPath().getPath()).getName()).isFile());

        // Deleting asks first; confirmed, the picture leaves the conversation.
        browser.getTitledLL().getRightDefaultTv().performClick();
        // Selection mode is entered again to pick only the sent picture.
        row.apply(picture).performClick();
        browser.findViewById(R.id.tv_multi_picture_delete).performClick();
        android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除选中的内容？", org.robolectric.Shadows.shadowOf(ask).getMessage().toString());
        // In this dialog the negative button is the one that confirms the delete.
        ask.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestRule.await(() -> browser.getLists().size() == 1);
        // The message is gone from the IM store as well as from the list.
        assertEquals(null, io.rong.imlib.NativeClient.getInstance().getMessage(sent.getMessageId()));
    }
}
