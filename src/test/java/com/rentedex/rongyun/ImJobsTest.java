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
    @Rule public AppTestRule rule = new AppTestRule();

    /** The callback's answer, once it comes. */
    private static <T> CMPResultCallback<T> into(AtomicReference<Object> answer) {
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
        return new io.rong.imlib.IRongCallback.IDownloadMediaMessageCallback() {
                @Override public void onSuccess(io.rong.imlib.model.Message message) { answer.set(message); }
                @Override public void onProgress(io.rong.imlib.model.Message message, int percent) { }
                @Override public void onError(io.rong.imlib.model.Message message, io.rong.imlib.RongIMClient.ErrorCode code) { answer.set(code); }
                @Override public void onCanceled(io.rong.imlib.model.Message message) { answer.set("canceled"); }
            };
    }

    private static Object await(AtomicReference<Object> answer) {
        AppTestRule.await(() -> answer.get() != null);
        return answer.getAndSet(null);
    }

    @Test
    public void userAndGroupInfoComeFromTheServerOfEitherVersionAndAreKept() throws Exception {
        rule.useServer("3.5.0", "");
        rule.logIn("zhangsan", "123456");
        AtomicReference<Object> answer = new AtomicReference<>();
        RongUserInfoUtil.getUserInfoByServer("5001000000000000002", into(answer));
        assertEquals("李四", ((UserInfo) await(answer)).getName());
        assertNotNull(rule.server.last("/rest/m3/contacts/showPeopleCard/5001000000000000002"));
        assertTrue(RongCacheRealmObject.find("user:5001000000000000002").contains("李四"));

        // A server before 7.0 (its proxy under /mobile_portal) has the member service.
        rule.server.setServerInfo("version", "1.9.0");
        rule.useServer("1.9.0", "/mobile_portal");
        RongUserInfoUtil.getUserInfoByServer("5001000000000000001", into(answer));
        assertEquals("张三", ((UserInfo) await(answer)).getName());
        assertNotNull(rule.server.last("/mobile_portal/api/contacts2/member/5001000000000000001"));
        RongUserInfoUtil.getUserInfoByServer("404", into(answer));
        assertEquals("error", await(answer));

        RongUserInfoUtil.getGroupInfoByServer("D7001", into(answer));
        assertEquals("总公司", ((Group) await(answer)).getName());
        assertEquals(GroupInfo.GroupType.DEPARTMENT, RongUtile.getGroupInfo("D7001").getType());
        RongUserInfoUtil.getGroupMemberByGID("G1", into(answer));
        List<?> members = (List<?>) await(answer);
        assertEquals(2, members.size());
        assertEquals("李四", ((UserInfo) members.get(1)).getName());
        assertEquals("总公司项目组", RongUtile.getGroupInfo("G1").getName());
    }

    @Test
    public void debugScreenShowsTheImConnectionAndTheUcConfigTheServerGave() throws Exception {
        Screens.logIn(Screens.launch(rule).get(), "zhangsan", "123456");
        Screens.started(rule, MainActivity.class);
        AppTestRule.await(() -> CMPUserInfoManager.getUcInfoJsonObj() != null);
        ZhiXinDebugActivity debug = Robolectric.buildActivity(ZhiXinDebugActivity.class).setup().get();
        java.util.function.IntFunction<String> shown = id -> ((android.widget.TextView) debug.findViewById(id)).getText().toString();
        assertEquals("Disconnected", shown.apply(R.id.tv_zx_status));
        assertEquals("正常", shown.apply(R.id.tv_zx_error_code));
        assertEquals("正常", shown.apply(R.id.tv_zx_video_plugin));
        assertEquals("未开启", shown.apply(R.id.tv_zx_video_switch));
        assertTrue(shown.apply(R.id.tv_zx_config).contains("\"ucChannel\""));
    }

    @Test
    public void messageFilesGoUpAndComeDownThroughTheAppsServerWithProgress() throws Exception {
        rule.useServer("3.5.0", "");
        rule.logIn("zhangsan", "123456");
        byte[] png = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
        java.io.File photo = new java.io.File(rule.app.getCacheDir(), "photo");
        java.nio.file.Files.write(photo.toPath(), png);
        io.rong.message.ImageMessage image = io.rong.message.ImageMessage.obtain(null, android.net.Uri.fromFile(photo));
        io.rong.imlib.model.Message sent = io.rong.imlib.model.Message.obtain("5001000000000000002", io.rong.imlib.model.Conversation.ConversationType.PRIVATE, image);
        List<Integer> progress = new java.util.concurrent.CopyOnWriteArrayList<>();
        AtomicReference<Object> answer = new AtomicReference<>();
        io.rong.imkit.RongIM.getInstance().sendMediaMessage(sent, null, null, new io.rong.imlib.IRongCallback.ISendMediaMessageCallback() {
            @Override public void onAttached(io.rong.imlib.model.Message message) { }
            @Override public void onSuccess(io.rong.imlib.model.Message message) { answer.set(message); }
            @Override public void onError(io.rong.imlib.model.Message message, io.rong.imlib.RongIMClient.ErrorCode code) { answer.set(code); }
            @Override public void onProgress(io.rong.imlib.model.Message message, int percent) { progress.add(percent); }
            @Override public void onCanceled(io.rong.imlib.model.Message message) { answer.set("canceled"); }
        });
        assertEquals(sent, await(answer));
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        assertNotNull(rule.server.last("/rest/attachment"));

        // The receiver's copy knows only the address; the download names the file by its true type.
        io.rong.message.ImageMessage received = io.rong.message.ImageMessage.obtain(null, null);
        received.setMediaUrl(image.getRemoteUri());
        io.rong.imlib.model.Message incoming = io.rong.imlib.model.Message.obtain("5001000000000000001", io.rong.imlib.model.Conversation.ConversationType.PRIVATE, received);
        io.rong.imkit.RongIM.getInstance().downloadMediaMessage(incoming, downloaded(answer));
        assertEquals(incoming, await(answer));
        java.io.File file = new java.io.File(received.getLocalPath().getPath());
        assertTrue(file.getName(), file.getName().endsWith(".png"));
        assertTrue(java.util.Arrays.equals(png, java.nio.file.Files.readAllBytes(file.toPath())));
        // A file the server does not have is an error, and nothing is kept.
        received.setMediaUrl(android.net.Uri.parse("-404"));
        io.rong.imkit.RongIM.getInstance().downloadMediaMessage(incoming, downloaded(answer));
        assertEquals(io.rong.imlib.RongIMClient.ErrorCode.RC_MSG_RESP_TIMEOUT, await(answer));
        assertEquals(file.getPath(), io.realm.Realm.getDefaultInstance().where(com.rentedex.cmp.m3_base.db.object.CMPFileDownLoadInfo.class)
                .equalTo("fileId", image.getRemoteUri().toString()).findFirst().getFilePath());
    }
}
