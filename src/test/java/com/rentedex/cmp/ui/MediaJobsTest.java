/*
 * Tests that drive the app's media features through its page plugins as the web page would:
 * sharing files in, voice recording, the voice assistant setting, the camera and players, the
 * watermark photo, file selection and screen casting. Each test builds MainActivity, often through
 * Screens.logInToMain. It calls a plugin either with Screens.pluginCall, which returns the
 * callback text, or with exec and a named callback id. It then builds whatever screen the plugin
 * started and hands that screen's result back with receiveResult. Outcomes are read from the
 * page's last evaluated JavaScript, which holds the callback id, a success flag and the data.
 * Permissions are granted or denied on the shadow application before a call, and
 * Screens.refusePermissions answers a pending request.
 */
package com.rentedex.cmp.ui;

import static com.rentedex.cmp.testing.AppTestRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;
import android.net.Uri;
import android.webkit.WebView;

import com.hpplay.sdk.source.browse.api.LelinkServiceManager;
import com.rentedex.cmp.R;
import com.rentedex.cmp.lib_screendisplay.DeviceSearchActivity;
import com.rentedex.cmp.m3_base.utils.FilePathUtils;
import com.rentedex.cmp.plugins.file.ui.FileSelectActivity;
import com.rentedex.cmp.speech.data.manager.SpeechAuthManager;
import com.rentedex.cmp.speech.domain.util.XiaoZhiUtil;
import com.rentedex.cmp.speech.ui.activity.speechnew.SpeechNewActivity;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/** Sharing into the app, the camera, the watermark photo, file select and voice, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
    /**
     * The rule supplies the application, the fake server and the login helpers, and each test sets
     * up what else it needs on top of it.
     */
    @Rule public AppTestRule rule = new AppTestRule();

    private Uri shared(String name, String text) {
        // The last path segment is the name the share screen is expected to report, so
        // "report.docx" must come back as filename "report.docx".
        Uri uri = Uri.parse("content://com.example.files/docs/" + name);
        // The shadow resolver serves these UTF-8 bytes for the URI, so the share screen can read
        // it like a file offered by another app; "report" gives 6 bytes, the fileSize asserted
        // below.
        Shadows.shadowOf(rule.app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        return uri;
    }

    @Test
    public void filesSharedFromAnotherAppAreCopiedIntoTheShareCacheAndReachThePage() throws Exception {
        MainActivity main = Screens.logInToMain(rule).get();
        // The list is static and outlives screens, so it is cleared first and the page's first
        // query finds no share.
        ShareReceiveActivity.fileUris = null;
        // ",[[]]," is an empty array as the callback's argument.
        assertTrue(Screens.pluginCall(main, "OfficePlugin", "getShareFiles", "[]").contains(",[[]],"));
        ArrayList<Uri> files = new ArrayList<>();
        files.add(shared("report.docx", "report"));
        files.add(shared("photo.jpg", "photo"));
        // Several streams go in one EXTRA_STREAM list, the shape another app's multi-file share
        // has.
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, files).setType("*/*");
        // setup runs the screen's creation, which starts copying the streams.
        ShareReceiveActivity screen = Robolectric.buildActivity(ShareReceiveActivity.class, send).setup().get();
        // The page asks while the files are still being copied: the answer waits for them.
        String answer = Screens.pluginCall(main, "OfficePlugin", "getShareFiles", "[]");
        assertTrue(answer, answer.contains("\"filename\":\"report.docx\"") && answer.contains("\"fileSize\":6") && answer.contains("photo.jpg"));
        // The screen finishes itself once the copy is done, so the cache is checked only after
        // that.
        await(screen::isFinishing);
        File cache = new File(rule.app.getExternalCacheDir(), "share_cache");
        // Entries point into share_cache under the external cache directory, in the order the URIs
        // were shared.
        assertEquals(Uri.fromFile(new File(cache, "report.docx")), ShareReceiveActivity.fileUris.get(0));
        assertEquals("photo", new String(Files.readAllBytes(new File(cache, "photo.jpg").toPath()), StandardCharsets.UTF_8));

        // A single file offered with ACTION_VIEW and a data URI goes through the same screen.
        Intent view = new Intent(Intent.ACTION_VIEW, shared("notes.txt", "notes"));
        screen = Robolectric.buildActivity(ShareReceiveActivity.class, view).setup().get();
        await(screen::isFinishing);
        // A new share replaces the static list rather than adding to it: one entry, not three.
        assertEquals(1, ShareReceiveActivity.fileUris.size());
        assertTrue("the last share's files are cleared", !new File(cache, "photo.jpg").exists() && new File(cache, "notes.txt").isFile());

        ArrayList<Uri> ten = new ArrayList<>();
        // Ten files is one over the limit that the toast text names.
        for (int i = 0; i < 10; i++) ten.add(shared(i + ".txt", "x"));
        screen = Robolectric.buildActivity(ShareReceiveActivity.class, new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, ten)).setup().get();
        // Over the limit, the screen is already finishing right after setup, before anything is
        // copied.
        assertTrue(screen.isFinishing());
        // The toast can appear after the screen finishes, hence the wait rather than a direct
        // check.
        await(() -> "一次最多分享9个文件".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void voiceRecordGivesAWavFileAndARefusedMicrophoneGives20001() throws Exception {
        // MainActivity is built directly below instead of through a login, so the rule's server is
        // set up here first.
        rule.useServer("3.5.0", "");
        // With both permissions granted, startRecord records without asking.
        Shadows.shadowOf(rule.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // ",true," means the callback reported success.
        assertTrue(Screens.pluginCall(main, "CMPVoicePlugin", "startRecord", "[]").contains(",true,"));
        // A short pause so the recording holds samples after the header.
        Thread.sleep(100);
        String answer = Screens.pluginCall(main, "CMPVoicePlugin", "stopRecord", "[]");
        // The array is cut out of the callback text from the first '[' to the last ']', and its
        // first object describes the recorded file.
        JSONObject file = new JSONArray(answer.substring(answer.indexOf('['), answer.lastIndexOf(']') + 1)).getJSONObject(0);
        assertEquals("wav", file.getString("type"));
        byte[] wav = Files.readAllBytes(new File(file.getString("filepath")).toPath());
        assertEquals(wav.length, file.getLong("fileSize"));
        // A WAV file's standard header is 44 bytes and opens with "RIFF", so a longer file means
        // samples were written.
        assertTrue("a header and some sound", wav.length > 44 && new String(wav, 0, 4, StandardCharsets.US_ASCII).equals("RIFF"));
        // A second stop, with no recording running, answers with code 20002.
        assertTrue(Screens.pluginCall(main, "CMPVoicePlugin", "stopRecord", "[]").contains("20002"));

        Shadows.shadowOf(rule.app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // exec with a callback id is used because the answer comes only after the permission
        // request is answered, and pluginCall waits for none.
        main.appView.getPluginManager().exec("CMPVoicePlugin", "startRecord", "cbRefused", "[]");
        Screens.refusePermissions(rule);
        WebView page = (WebView) main.appView.getView();
        // The refusal reaches the page asynchronously as code 20001.
        await(() -> String.valueOf(Shadows.shadowOf(page).getLastEvaluatedJavascript()).contains("20001"));
    }

    /** The service the app started last of that kind (the main screen's start starts others too). */
    private Intent startedService(Class<?> service) {
        // Started services are popped in start order; those of other classes are dropped, the
        // first match is returned and later ones stay queued. If the queue runs dry, the test
        // fails.
        for (Intent i; (i = Shadows.shadowOf(rule.app).getNextStartedService()) != null; ) {
            if (service.getName().equals(i.getComponent().getClassName())) return i;
        }
        throw new AssertionError("not started: " + service);
    }

    @Test
    public void voiceAssistantSettingFromThePageShowsHidesWakesUpAndAsksForTheMicrophone() throws Exception {
        MainActivity main = Screens.logInToMain(rule).get();
        Shadows.shadowOf(rule.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Both flags on should add the floating entry labelled with the text awaited below.
        Screens.pluginCall(main, "CMPVoicePlugin", "setSpeechRobotSetting", "[{\"onShow\":true,\"autoAwake\":true}]");
        await(() -> Screens.texts(main).contains("小致"));
        // Runs tasks still queued on the main looper before the started services are read.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // Robolectric does not run a started service, so it is built from the app's own start
        // intent and given onStartCommand with flags 0 and start id 1.
        SpeechMyServerOpen service = Robolectric.buildService(SpeechMyServerOpen.class, startedService(SpeechMyServerOpen.class)).create().startCommand(0, 1).get();
        Screens.findText(main.getWindow().getDecorView(), "小致").performClick();
        Screens.started(rule, SpeechActivity.class);
        // A second main screen shows the entry too, so the setting outlives the screen that set
        // it.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> Screens.texts(next).contains("小致"));

        Screens.pluginCall(main, "CMPVoicePlugin", "setSpeechRobotSetting", "[{\"onShow\":false,\"autoAwake\":false}]");
        // Both flags off remove the entry, and the running service must then have stopped itself.
        await(() -> !Screens.texts(main).contains("小致"));
        assertTrue(Shadows.shadowOf(service).isStoppedBySelf());
        // getIntentToSpeech chooses its screen from this static data, so the assertion waits until
        // the code is 1000.
        await(() -> SpeechAuthManager.xzServiceDada.getCode() == 1000);
        assertEquals("the server's assistant is 2.2", SpeechNewActivity.class.getName(), XiaoZhiUtil.getIntentToSpeech(main).getComponent().getClassName());

        Shadows.shadowOf(rule.app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // With the microphone denied, switching wake-up on asks for it, and a refusal ends in a
        // dialog.
        main.appView.getPluginManager().exec("CMPVoicePlugin", "setSpeechRobotSetting", "cbWake", "[{\"onShow\":true,\"autoAwake\":true}]");
        Screens.refusePermissions(rule);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    /** Robolectric's camera, with a shutter that hands over a JPEG. */
    @Implements(Camera.class)
    public static class ShootingCamera extends ShadowCamera {
        /**
         * Robolectric's own camera never calls back, so this takePicture at once hands the JPEG
         * callback a 64x48 blank bitmap compressed at quality 90. The shutter, raw and postview
         * callbacks are not called, and the camera argument is null.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream photo = new ByteArrayOutputStream();
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
            jpeg.onPictureTaken(photo.toByteArray(), null);
        }
    }

    @Test
    @Config(shadows = ShootingCamera.class)
    public void cameraReturnsThePhotoCancelGives56004AndThePlayersOpen() throws Exception {
        rule.useServer("3.5.0", "");
        Shadows.shadowOf(rule.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView page = (WebView) main.appView.getView();
        // The limit of 5 must reach the camera screen as the videoMaxLength extra.
        main.appView.getPluginManager().exec("CMPMediaPlugin", "takePicture", "cbPhoto", "[{\"videoMaxLength\":5}]");
        Intent open = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(5, open.getIntExtra("videoMaxLength", 0));
        // The result intent's "path" extra names the saved photo.
        Intent shot = shoot(open);
        assertTrue(new File(shot.getStringExtra("path")).isFile());
        // Handing the result to the main screen makes the plugin answer the page with the callback
        // id, true and the file's data.
        Shadows.shadowOf(main).receiveResult(open, Activity.RESULT_OK, shot);
        String answer = Shadows.shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(answer, answer.contains("\"cbPhoto\",true") && answer.contains("\"type\":\"jpg\"") && answer.contains("\"success\":true"));

        main.appView.getPluginManager().exec("CMPMediaPlugin", "takePicture", "cbCancel", "[{}]");
        open = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        // The cancel button sets the screen's result code; passing that code back with no data
        // makes the plugin answer 56004.
        VideoRecordActivity cancelled = Robolectric.buildActivity(VideoRecordActivity.class, open).setup().get();
        cancelled.findViewById(R.id.tv_cancel).performClick();
        Shadows.shadowOf(main).receiveResult(open, Shadows.shadowOf(cancelled).getResultCode(), null);
        assertTrue(Shadows.shadowOf(page).getLastEvaluatedJavascript().contains("56004"));

        Screens.pluginCall(main, "CMPMediaPlugin", "playVideo", "[{\"path\":\"https://mobile-office.example/v.mp4\",\"filename\":\"v.mp4\",\"videoMenuKey\":{},\"extData\":{\"fileId\":\"7\"}}]");
        // The player is started by action; resolveActivity shows that the action is routed to
        // MediaPlayerActivity.
        Intent play = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("com.rentedex.cmp.cmpvideoplayer", play.getAction());
        assertEquals(Uri.parse("https://mobile-office.example/v.mp4"), play.getParcelableExtra("httpUri"));
        assertEquals(MediaPlayerActivity.class.getName(), rule.app.getPackageManager().resolveActivity(play, 0).activityInfo.name);
        // The player takes its title from the filename option.
        assertEquals("v.mp4", Robolectric.buildActivity(MediaPlayerActivity.class, play).setup().get().getTitle().toString());
        // Options without the menu keys or the file's data play all the same.
        assertTrue(Screens.pluginCall(main, "CMPMediaPlugin", "playAudio", "[{\"path\":\"https://mobile-office.example/a.mp3\"}]").contains(",true,"));
        // The audio player is likewise started by its own action.
        assertEquals("com.rentedex.cmp.cmpaudioplayer", Shadows.shadowOf(main).getNextStartedActivity().getAction());

        Shadows.shadowOf(rule.app).denyPermissions(Manifest.permission.CAMERA);
        // With the camera denied, the plugin asks for it, and a refusal answers the callback with
        // false.
        main.appView.getPluginManager().exec("CMPMediaPlugin", "takePicture", "cbRefused", "[{}]");
        Screens.refusePermissions(rule);
        await(() -> String.valueOf(Shadows.shadowOf(page).getLastEvaluatedJavascript()).contains("\"cbRefused\",false"));
    }

    /** The camera screen as a user takes a photo with it; its result. */
    private static Intent shoot(Intent open) {
        // Only works under ShootingCamera, which the calling tests configure; the photo comes from
        // its takePicture.
        VideoRecordActivity camera = Robolectric.buildActivity(VideoRecordActivity.class, open).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf((SurfaceView) camera.findViewById(R.id.mSurfaceview)).getFakeSurfaceHolder();
        // Robolectric never creates the surface, so each registered callback is told it was
        // created, which lets the screen open the camera preview.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        // The progress view is the shutter here.
        camera.findViewById(R.id.mProgress).performClick();
        // The finish area appears once the JPEG has been saved; only then does finish set a
        // result.
        await(() -> camera.findViewById(R.id.take_over_area).getVisibility() == View.VISIBLE);
        camera.findViewById(R.id.text_finish).performClick();
        return Shadows.shadowOf(camera).getResultIntent();
    }

    @Test
    @Config(shadows = {ShootingCamera.class, com.rentedex.cmp.plugins.LocationTest.Addresses.class})
    public void watermarkPhotoCarriesUserServerTimeAndAddressAndUseAnswersTheJpeg() throws Exception {
        rule.useServer("3.5.0", "");
        rule.logIn("zhangsan", "123456");
        String user = "张三";
        // Camera and fine location are granted and GPS is enabled, so the watermark screen can ask
        // for a location.
        Shadows.shadowOf(rule.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = Shadows.shadowOf((LocationManager) rule.app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView page = (WebView) main.appView.getView();
        main.appView.getPluginManager().exec("CMPTakePicturePlugin", "takePicture", "cbWatermark",
                "[{\"serverDateUrl\":\"" + rule.server.url() + "/rest/m3/common/serverDate\",\"uploadPicUrl\":\"/rest/attachment\",\"username\":\"" + user + "\"}]");
        Intent open = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        // The plugin opens the camera first and, after its result, the watermark screen, each for
        // a result.
        Shadows.shadowOf(main).receiveResult(open, Activity.RESULT_OK, shoot(open));

        Intent watermark = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        ShowPictureActivity screen = Robolectric.buildActivity(ShowPictureActivity.class, watermark).setup().get();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        // The location arrives after the screen is up; the address asserted below is the string
        // that the reverse-geocoding shadow in this test's config gives for these coordinates.
        locations.simulateLocation(here);
        TextView time = screen.findViewById(R.id.time);
        TextView address = screen.findViewById(R.id.location);
        await(() -> time.getText().length() > 0 && address.getText().length() > 0);
        // The time shows hours and minutes, two digits each.
        assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d"));
        assertTrue(rule.server.last("/serverDate") != null);
        assertEquals(user, ((TextView) screen.findViewById(R.id.username)).getText().toString());
        assertEquals("黄浦区南京东路100号-上海市", address.getText().toString());
        screen.findViewById(R.id.use).performClick();
        Intent used = Shadows.shadowOf(screen).getResultIntent();
        // -1 as the default tells a missing key apart from either click code.
        assertEquals(ShowPictureActivity.CLICK_USEPICTURE, used.getIntExtra(ShowPictureActivity.RESULT_INTENT_KEY, -1));
        Shadows.shadowOf(main).receiveResult(watermark, Activity.RESULT_OK, used);
        String answer = Shadows.shadowOf(page).getLastEvaluatedJavascript();
        // The answer carries the watermarked file's .jpg path and a city field.
        assertTrue(answer, answer.contains("\"cbWatermark\",true") && answer.contains(".jpg") && answer.contains("lbsCity"));
        byte[] jpeg = Files.readAllBytes(new File(used.getStringExtra(ShowPictureActivity.C_sShowPicture_PICPATH)).toPath());
        // A JPEG opens with bytes 0xFF 0xD8; masking with 0xFF turns Java's signed bytes into 0 to
        // 255.
        assertTrue("a JPEG", (jpeg[0] & 0xFF) == 0xFF && (jpeg[1] & 0xFF) == 0xD8);

        // A fresh screen from the same intent shows that "repeat" gives its own click code.
        ShowPictureActivity again = Robolectric.buildActivity(ShowPictureActivity.class, watermark).setup().get();
        again.findViewById(R.id.repeat).performClick();
        assertEquals(ShowPictureActivity.CLICK_REPEAT, Shadows.shadowOf(again).getResultIntent().getIntExtra(ShowPictureActivity.RESULT_INTENT_KEY, -1));
    }

    @Test
    public void fileSelectFromThePageAnswersTheChosenFile() throws Exception {
        MainActivity main = Screens.logInToMain(rule).get();
        File download = FilePathUtils.getDownload(rule.app);
        // Two files go in the download folder, and the list must show exactly these two.
        Files.write(new File(download, "a.txt").toPath(), "a".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(download, "b.pdf").toPath(), "b".getBytes(StandardCharsets.UTF_8));
        WebView page = (WebView) main.appView.getView();
        main.appView.getPluginManager().exec("OfficePlugin", "selectFile", "cbFile", "[]");
        Intent open = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        FileSelectActivity screen = Robolectric.buildActivity(FileSelectActivity.class, open).setup().get();
        // The screen's first fragment has the list as its root view.
        ListView files = (ListView) screen.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals(2, files.getCount());
        // Position 1 is b.pdf, the file whose path the answer must carry.
        Shadows.shadowOf(files).performItemClick(1);
        assertTrue(screen.isFinishing());
        Shadows.shadowOf(main).receiveResult(open, Shadows.shadowOf(screen).getResultCode(), Shadows.shadowOf(screen).getResultIntent());
        String answer = Shadows.shadowOf(page).getLastEvaluatedJavascript();
        // The path is quoted as a JSON string, the way it appears in the callback's data.
        assertTrue(answer, answer.contains("\"cbFile\",true") && answer.contains(JSONObject.quote(new File(download, "b.pdf").getAbsolutePath())));

        main.appView.getPluginManager().exec("OfficePlugin", "selectFile", "cbBack", "[]");
        open = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        // A cancelled pick with no data gives 56004.
        Shadows.shadowOf(main).receiveResult(open, Activity.RESULT_CANCELED, null);
        assertTrue(Shadows.shadowOf(page).getLastEvaluatedJavascript().contains("56004"));
    }

    @Test
    public void screenCastingFromThePageSearchesForReceiversAndStops() throws Exception {
        MainActivity main = Screens.logInToMain(rule).get();
        Shadows.shadowOf(rule.app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Screens.pluginCall(main, "CMPMediaPlugin", "startScreenDisplay", "[]");
        // Screens.started gives the intent the app started, so the search screen is built exactly
        // as the app asked for it.
        DeviceSearchActivity screen = Robolectric.buildActivity(DeviceSearchActivity.class, Screens.started(rule, DeviceSearchActivity.class)).setup().get();
        // No receiver answers in the test, so the search ends on the screen's message for an empty
        // result.
        await(() -> Screens.texts(screen).contains("没有找到投屏设备"));
        Screens.pluginCall(main, "CMPMediaPlugin", "stopScreenDisplay", "[]");
        // Stopping ends the casting SDK's browsing.
        assertTrue(!LelinkServiceManager.getInstance(rule.app).isBrowsing());

        Shadows.shadowOf(rule.app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        Screens.pluginCall(main, "CMPMediaPlugin", "startScreenDisplay", "[]");
        // With phone state denied, starting asks for it, and a refusal ends in a dialog.
        Screens.refusePermissions(rule);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
