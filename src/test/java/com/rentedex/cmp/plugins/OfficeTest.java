package com.rentedex.cmp.plugins;

import static com.rentedex.cmp.testing.AppTestRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.downloadManagement.ZwOFDOfficeUtils;
import com.rentedex.cmp.lib_http.handler.CMPProgressStringHandler;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.testing.AppTestRule;
import com.rentedex.cmp.testing.Screens;
import com.rentedex.cmp.ui.main.MainActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Documents opened from the server in the office app and the OFD reader. */
@RunWith(RobolectricTestRunner.class)
public class OfficeTest {
    @Rule public AppTestRule rule = new AppTestRule();

    private String upload(String name, String text) throws Exception {
        File file = new File(rule.app.getCacheDir(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        String[] result = new String[1];
        OkHttpRequestUtil.uploadFile(rule.server.url() + "/rest/attachment", file, new CMPProgressStringHandler() {
            @Override public void update(long bytesRead, long contentLength, boolean done) { }
            @Override public void onSuccess(String data) { result[0] = data; }
            @Override public void onError(JSONObject error) { result[0] = error.toString(); }
        });
        await(() -> result[0] != null);
        return new JSONObject(result[0]).getJSONArray("atts").getJSONObject(0).getString("fileUrl");
    }

    private void install(String packageName, String version) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.versionName = version;
        Shadows.shadowOf(rule.app.getPackageManager()).installPackage(app);
    }

    @Test
    public void documentFromTheServerOpensInTheOfficeAppWhichHandsBackTheSavedPath() throws Exception {
        rule.useServer("3.5.0", "");
        rule.logIn("zhangsan", "123456");
        String id = upload("report.docx", "quarterly report");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView page = (WebView) main.appView.getView();
        String open = "[{\"filename\":\"report\",\"fileType\":\".docx\",\"path\":\"" + rule.server.url() + "/rest/attachment/file/" + id
                + "\",\"extData\":{\"fileId\":\"" + id + "\",\"lastModified\":1}}]";

        main.appView.getPluginManager().exec("OfficePlugin", "openDocument", "cbNoApp", open);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Screens.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.wps_install_hint)) != null);

        install("com.kingsoft.moffice_pro", "11.5.5");
        main.appView.getPluginManager().exec("OfficePlugin", "openDocument", "cbOpen", open);
        Intent wps = Screens.started(rule, null);
        assertEquals("com.kingsoft.moffice_pro", wps.getPackage());
        assertTrue(wps.getDataString(), wps.getDataString().startsWith("content://com.rentedex.cmp.fileprovider/"));
        File local = new File(wps.getStringExtra("SavePath"));
        assertEquals("quarterly report", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));

        Files.write(local.toPath(), "revised".getBytes(StandardCharsets.UTF_8));
        rule.app.sendBroadcast(new Intent("cn.wps.moffice.file.save").putExtra("SavePath", local.getPath()));
        rule.app.sendBroadcast(new Intent("cn.wps.moffice.file.close"));
        await(() -> String.valueOf(Shadows.shadowOf(page).getLastEvaluatedJavascript()).contains("\"cbOpen\",true"));
        assertTrue(Shadows.shadowOf(page).getLastEvaluatedJavascript().contains(local.getName()));

        OkHttpRequestUtil.getSyncString(rule.server.url() + "/rest/attachment/removeFile/" + id, -1);
        main.appView.getPluginManager().exec("OfficePlugin", "openPDF", "cbCached", open);
        assertEquals("the downloaded copy opens again", wps.getData(), Screens.started(rule, null).getData());
        assertTrue(Screens.pluginCall(main, "OfficePlugin", "closeDocument", "[{}]").contains(local.getName()));
        assertTrue(Screens.pluginCall(main, "OfficePlugin", "clearDocument", "[{\"fileId\":\"" + id + "\"}]").contains(",true,"));
        assertFalse(local.exists());
    }

    @Test
    public void ofdFileOpensInTheReaderOrOffersItsDownload() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        File ofd = new File(rule.app.getExternalFilesDir(null), "invoice.ofd");
        Files.write(ofd.toPath(), "ofd".getBytes(StandardCharsets.UTF_8));
        Shadows.shadowOf(rule.app).checkActivities(true);
        assertFalse(ZwOFDOfficeUtils.open(main, ofd.getPath()));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        Shadows.shadowOf(rule.app).checkActivities(false);
        assertTrue(ZwOFDOfficeUtils.open(main, ofd.getPath(), true));
        Intent reader = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.suwell.ofdreader.READER", reader.getAction());
        assertTrue(reader.getDataString(), reader.getDataString().startsWith("content://com.rentedex.cmp.suwellprovider/"));
        assertTrue(reader.getBooleanExtra("OFD_FILE_EDIT", false));
    }
}
