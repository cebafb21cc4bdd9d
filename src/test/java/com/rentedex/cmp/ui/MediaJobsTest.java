package com.rentedex.cmp.ui;

import static com.rentedex.cmp.testing.AppTestRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.m3_base.utils.SpeechRobotSettingUtile;
import com.rentedex.cmp.speech.domain.util.XiaoZhiUtil;
import com.rentedex.cmp.speech.ui.activity.speech.SpeechActivity;
import com.rentedex.cmp.speech.ui.service.SpeechMyServerOpen;
import com.rentedex.cmp.testing.Screens;
import com.rentedex.cmp.ui.main.MainActivity;

import com.rentedex.cmp.testing.AppTestRule;
import com.rentedex.cmp.ui.main.ShareReceiveActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/** Sharing into the app, the camera, the watermark photo, file select and voice, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
    @Rule public AppTestRule rule = new AppTestRule();

    private Uri shared(String name, String text) {
        Uri uri = Uri.parse("content://com.example.files/docs/" + name);
        Shadows.shadowOf(rule.app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        return uri;
    }

    @Test
    public void filesSharedFromAnotherAppAreCopiedIntoTheShareCache() throws Exception {
        ArrayList<Uri> files = new ArrayList<>();
        files.add(shared("report.docx", "report"));
        files.add(shared("photo.jpg", "photo"));
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, files).setType("*/*");
        ShareReceiveActivity screen = Robolectric.buildActivity(ShareReceiveActivity.class, send).setup().get();
        await(screen::isFinishing);
        File cache = new File(rule.app.getExternalCacheDir(), "share_cache");
        assertEquals(Uri.fromFile(new File(cache, "report.docx")), ShareReceiveActivity.fileUris.get(0));
        assertEquals("photo", new String(Files.readAllBytes(new File(cache, "photo.jpg").toPath()), StandardCharsets.UTF_8));

        Intent view = new Intent(Intent.ACTION_VIEW, shared("notes.txt", "notes"));
        screen = Robolectric.buildActivity(ShareReceiveActivity.class, view).setup().get();
        await(screen::isFinishing);
        assertEquals(1, ShareReceiveActivity.fileUris.size());
        assertTrue("the last share's files are cleared", !new File(cache, "photo.jpg").exists() && new File(cache, "notes.txt").isFile());

        ArrayList<Uri> ten = new ArrayList<>();
        for (int i = 0; i < 10; i++) ten.add(shared(i + ".txt", "x"));
        screen = Robolectric.buildActivity(ShareReceiveActivity.class, new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, ten)).setup().get();
        assertTrue(screen.isFinishing());
        await(() -> "一次最多分享9个文件".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void voiceRecordGivesAWavFileAndARefusedMicrophoneGives20001() throws Exception {
        rule.useServer("3.5.0", "");
        Shadows.shadowOf(rule.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Screens.pluginCall(main, "CMPVoicePlugin", "startRecord", "[]").contains(",true,"));
        Thread.sleep(100);
        String answer = Screens.pluginCall(main, "CMPVoicePlugin", "stopRecord", "[]");
        JSONObject file = new JSONArray(answer.substring(answer.indexOf('['), answer.lastIndexOf(']') + 1)).getJSONObject(0);
        assertEquals("wav", file.getString("type"));
        byte[] wav = Files.readAllBytes(new File(file.getString("filepath")).toPath());
        assertEquals(wav.length, file.getLong("fileSize"));
        assertTrue("a header and some sound", wav.length > 44 && new String(wav, 0, 4, StandardCharsets.US_ASCII).equals("RIFF"));
        assertTrue(Screens.pluginCall(main, "CMPVoicePlugin", "stopRecord", "[]").contains("20002"));

        Shadows.shadowOf(rule.app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        main.appView.getPluginManager().exec("CMPVoicePlugin", "startRecord", "cbRefused", "[]");
        Screens.refusePermissions(rule);
        WebView page = (WebView) main.appView.getView();
        await(() -> String.valueOf(Shadows.shadowOf(page).getLastEvaluatedJavascript()).contains("20001"));
    }

    @Test
    public void voiceAssistantShowsHidesWakesUpAndAsksForTheMicrophone() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocalDataUtile.saveDataForKey(SpeechRobotSettingUtile.KEY, "{\"onShow\":true,\"autoAwake\":true}", false, true);
        XiaoZhiUtil.showRobot(main);
        await(() -> Screens.texts(main).contains("小致"));
        Screens.findText(main.getWindow().getDecorView(), "小致").performClick();
        assertEquals(SpeechActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        XiaoZhiUtil.hideRobot(main);
        await(() -> !Screens.texts(main).contains("小致"));

        XiaoZhiUtil.startWeakUp(main);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent wake = Shadows.shadowOf(rule.app).getNextStartedService();
        assertEquals(SpeechMyServerOpen.class.getName(), wake.getComponent().getClassName());
        SpeechMyServerOpen service = Robolectric.buildService(SpeechMyServerOpen.class, wake).create().startCommand(0, 1).get();
        XiaoZhiUtil.stopWeakUp(main);
        assertTrue(Shadows.shadowOf(service).isStoppedBySelf());

        XiaoZhiUtil.CheckPerAndWeakUp(main);
        Screens.refusePermissions(rule);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
