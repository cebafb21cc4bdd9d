/*
 * Tests opening server documents in an office app and an OFD reader, called as a page calls
 * OfficePlugin. upload stores bytes on the server as an attachment and returns the id that the
 * open arguments put into the file path. install makes the package manager report an app installed
 * at a given version. The office app's edits are simulated by writing the opened file and sending
 * its save and close broadcasts, after which the page's callback is awaited. The tests cover plain
 * .docx files, zipped .wps documents that are unpacked and packed again, and OFD files.
 */
package com.rentedex.cmp.plugins;

import static com.rentedex.cmp.testing.AppTestRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.webkit.WebView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.lib_http.handler.CMPProgressStringHandler;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.utils.FilePathUtils;
import com.rentedex.cmp.testing.AppTestRule;
import com.rentedex.cmp.testing.Screens;
import com.rentedex.cmp.ui.LoadActivity;
import com.rentedex.cmp.ui.main.MainActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** Documents opened from the server in the office app and the OFD reader. */
@RunWith(RobolectricTestRunner.class)
public class OfficeTest {
    @Rule public AppTestRule rule = new AppTestRule();

    /** The file on the office server at the address, as an attachment; its id. */
    private String upload(String server, String name, byte[] data) throws Exception {
        File file = new File(rule.app.getCacheDir(), name);
        Files.write(file.toPath(), data);
        String[] result = new String[1];
        // Fills result[0] with the success body or the error JSON; a one-slot array is used
        // because the anonymous handler can only capture effectively final locals.
        OkHttpRequestUtil.uploadFile(server + "/rest/attachment", file, new CMPProgressStringHandler() {
            @Override public void update(long bytesRead, long contentLength, boolean done) { }
            @Override public void onSuccess(String data) { result[0] = data; }
            @Override public void onError(JSONObject error) { result[0] = error.toString(); }
        });
        await(() -> result[0] != null);
        // The returned id is the first attachment's fileUrl field.
        return new JSONObject(result[0]).getJSONArray("atts").getJSONObject(0).getString("fileUrl");
    }

    private void install(String packageName, String version) {
        // Only the package name and version name are set, and that is enough for the shadow
        // package manager to list the app.
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.versionName = version;
        Shadows.shadowOf(rule.app.getPackageManager()).installPackage(app);
    }

    @Test
    public void documentFromTheServerOpensInTheOfficeAppWhichHandsBackTheSavedPath() throws Exception {
        rule.useServer("3.5.0", "");
        rule.logIn("zhangsan", "123456");
        String id = upload(rule.server.url(), "report.docx", "quarterly report".getBytes(StandardCharsets.UTF_8));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView page = (WebView) main.appView.getView();
        // Open arguments name the file, its type and its download path, with extData carrying the
        // fileId and a lastModified value.
        String open = "[{\"filename\":\"report\",\"fileType\":\".docx\",\"path\":\"" + rule.server.url() + "/rest/attachment/file/" + id
                + "\",\"extData\":{\"fileId\":\"" + id + "\",\"lastModified\":1}}]";

        // No office app is installed yet, so a dialog with the install hint appears, and its
        // positive button starts a view of an https address.
        main.appView.getPluginManager().exec("OfficePlugin", "openDocument", "cbNoApp", open);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Screens.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.wps_install_hint)) != null);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("the installer over TLS", "https", Screens.started(rule, null).getData().getScheme());

        // Once the package is installed, the document is downloaded and sent to that package
        // through a fileprovider content URI, with the local copy's path in the SavePath extra.
        install("com.kingsoft.moffice_pro", "11.5.5");
        main.appView.getPluginManager().exec("OfficePlugin", "openDocument", "cbOpen", open);
        Intent wps = Screens.started(rule, null);
        assertEquals("com.kingsoft.moffice_pro", wps.getPackage());
        assertTrue(wps.getDataString(), wps.getDataString().startsWith("content://com.rentedex.cmp.fileprovider/"));
        File local = new File(wps.getStringExtra("SavePath"));
        assertEquals("quarterly report", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));

        // Simulates the office app: the file is changed, then save and close are broadcast; the
        // callback reports true and names the local file.
        Files.write(local.toPath(), "revised".getBytes(StandardCharsets.UTF_8));
        rule.app.sendBroadcast(new Intent("cn.wps.moffice.file.save").putExtra("SavePath", local.getPath()));
        rule.app.sendBroadcast(new Intent("cn.wps.moffice.file.close"));
        await(() -> String.valueOf(Shadows.shadowOf(page).getLastEvaluatedJavascript()).contains("\"cbOpen\",true"));
        assertTrue(Shadows.shadowOf(page).getLastEvaluatedJavascript().contains(local.getName()));

        // The file is removed from the server before reopening, so the open that follows can only
        // be served from the copy downloaded earlier.
        OkHttpRequestUtil.getSyncString(rule.server.url() + "/rest/attachment/removeFile/" + id, -1);
        main.appView.getPluginManager().exec("OfficePlugin", "openPDF", "cbCached", open);
        assertEquals("the downloaded copy opens again", wps.getData(), Screens.started(rule, null).getData());
        // A save broadcast without a SavePath still ends with a true answer.
        rule.app.sendBroadcast(new Intent("cn.wps.moffice.file.save"));
        rule.app.sendBroadcast(new Intent("cn.wps.moffice.file.close"));
        await(() -> String.valueOf(Shadows.shadowOf(page).getLastEvaluatedJavascript()).contains("\"cbCached\",true"));
        // clearDocument with the fileId deletes the local copy that closeDocument named.
        assertTrue(Screens.pluginCall(main, "OfficePlugin", "closeDocument", "[{}]").contains(local.getName()));
        assertTrue(Screens.pluginCall(main, "OfficePlugin", "clearDocument", "[{\"fileId\":\"" + id + "\"}]").contains(",true,"));
        assertFalse(local.exists());
    }

    /** A zip of one entry, as a zipped .wps document is; an entry in a folder follows the folder's own entry. */
    private static byte[] zip(String entry, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            // For "docs/plan.doc", the folder entry "docs/" is written before "docs/plan.doc".
            if (entry.contains("/")) out.putNextEntry(new ZipEntry(entry.substring(0, entry.lastIndexOf('/') + 1)));
            out.putNextEntry(new ZipEntry(entry));
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    @Test
    public void zippedWpsIsEditedUnpackedAndPackedAgainWhereverTheOfficeAppSaves() throws Exception {
        rule.useServer("3.5.0", "");
        rule.logIn("zhangsan", "123456");
        install("com.kingsoft.moffice_pro", "11.10.0"); // above 11.5, part by part
        String id = upload(rule.server.url(), "memo.wps", zip("memo.doc", "draft"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView page = (WebView) main.appView.getView();
        String open = "[{\"filename\":\"memo\",\"fileType\":\".wps\",\"path\":\"" + rule.server.url() + "/rest/attachment/file/" + id
                + "\",\"extData\":{\"fileId\":\"" + id + "\",\"lastModified\":1}}]";
        // External storage has no docfiles folder yet.
        assertFalse("a new device", new File(Environment.getExternalStorageDirectory(), "docfiles").exists());
        // The downloaded zip, which is checked again after every save.
        File wps = new File(FilePathUtils.getOfficeDownload(rule.app), "memo.wps");
        // Two rounds: an empty name saves over the opened file, while "elsewhere.doc" saves beside
        // it; in both cases the zip's single entry keeps the name memo.doc and takes the new text.
        for (String savedTo : new String[]{"", "elsewhere.doc"}) {
            main.appView.getPluginManager().exec("OfficePlugin", "openDocument", "cb" + savedTo, open);
            File opened = new File(Screens.started(rule, null).getStringExtra("SavePath"));
            assertEquals("the office app gets the unpacked document", "memo.doc", opened.getName());
            File saved = savedTo.isEmpty() ? opened : new File(opened.getParentFile(), savedTo);
            Files.write(saved.toPath(), ("edited" + savedTo).getBytes(StandardCharsets.UTF_8));
            rule.app.sendBroadcast(new Intent("cn.wps.moffice.file.save").putExtra("SavePath", saved.getPath()));
            rule.app.sendBroadcast(new Intent("cn.wps.moffice.file.close"));
            await(() -> String.valueOf(Shadows.shadowOf(page).getLastEvaluatedJavascript()).contains("\"cb" + savedTo + "\",true"));
            try (ZipInputStream packed = new ZipInputStream(new FileInputStream(wps))) {
                assertEquals("memo.doc", packed.getNextEntry().getName());
                assertEquals("edited" + savedTo, new String(packed.readAllBytes(), StandardCharsets.UTF_8));
            }
        }

        // A saved path outside the opened document's folder is not taken: the page hears the error.
        main.appView.getPluginManager().exec("OfficePlugin", "openDocument", "cbOutside", open);
        // Consumes the intent this open started, so the next Screens.started call sees only the
        // later start.
        Screens.started(rule, null);
        File outside = new File(rule.app.getCacheDir(), "outside.doc");
        Files.write(outside.toPath(), "not the document".getBytes(StandardCharsets.UTF_8));
        rule.app.sendBroadcast(new Intent("cn.wps.moffice.file.save").putExtra("SavePath", outside.getPath()));
        rule.app.sendBroadcast(new Intent("cn.wps.moffice.file.close"));
        await(() -> String.valueOf(Shadows.shadowOf(page).getLastEvaluatedJavascript()).contains("\"cbOutside\",false"));
        // The zip still holds the text from the previous round, so the outside file was not
        // packed.
        try (ZipInputStream packed = new ZipInputStream(new FileInputStream(wps))) {
            packed.getNextEntry();
            assertEquals("editedelsewhere.doc", new String(packed.readAllBytes(), StandardCharsets.UTF_8));
        }

        // A document packed in a folder of its own is unpacked into that folder.
        String nested = upload(rule.server.url(), "plan.wps", zip("docs/plan.doc", "outline"));
        main.appView.getPluginManager().exec("OfficePlugin", "openDocument", "cbNested", "[{\"filename\":\"plan\",\"fileType\":\".wps\",\"path\":\""
                + rule.server.url() + "/rest/attachment/file/" + nested + "\",\"extData\":{\"fileId\":\"" + nested + "\",\"lastModified\":1}}]");
        // The SavePath lies inside the "docs" folder taken from the zip entry.
        File unpacked = new File(Screens.started(rule, null).getStringExtra("SavePath"));
        assertEquals("docs", unpacked.getParentFile().getName());
        assertEquals("outline", new String(Files.readAllBytes(unpacked.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void ofdFileFromThePageOpensInTheReaderOrOffersItsDownload() throws Exception {
        MainActivity main = Screens.logInToMain(rule).get();
        // After logInToMain the server in use is the preset address, so the file is uploaded
        // there.
        String server = LoadActivity.PRESET_SERVER_ADDR;
        String id = upload(server, "invoice.ofd", "ofd".getBytes(StandardCharsets.UTF_8));
        String open = "[{\"filename\":\"invoice\",\"fileType\":\".ofd\",\"path\":\"" + server + "/rest/attachment/file/" + id
                + "\",\"extData\":{\"fileId\":\"" + id + "\",\"lastModified\":1}}]";
        // checkActivities(true) makes a start fail when no activity matches, which with no reader
        // installed leads to a dialog; false then lets the start go through.
        Shadows.shadowOf(rule.app).checkActivities(true);
        main.appView.getPluginManager().exec("OfficePlugin", "openOFD", "cbNoReader", open);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        Shadows.shadowOf(rule.app).checkActivities(false);
        String answer = Screens.pluginCall(main, "OfficePlugin", "openOFD", open);
        assertTrue(answer, answer.contains(",true,") && answer.contains("invoice.ofd"));
        // Started for result without FLAG_ACTIVITY_NEW_TASK, because an activity started in a new
        // task does not send its result back to the caller.
        Intent reader = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.suwell.ofdreader.READER", reader.getAction());
        assertEquals("its result comes back", 0, reader.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertTrue(reader.getDataString(), reader.getDataString().startsWith("content://com.rentedex.cmp.suwellprovider/"));
        // The OFD_FILE_PATH extra points at the downloaded local copy, which is shared through the
        // suwellprovider content URI.
        assertEquals("ofd", new String(Files.readAllBytes(new File(reader.getStringExtra("OFD_FILE_PATH")).toPath()), StandardCharsets.UTF_8));

        // Arguments without a path are rejected with the param_error message.
        answer = Screens.pluginCall(main, "OfficePlugin", "openOFD", "[{\"filename\":\"invoice\"}]");
        assertTrue("no file named " + answer, answer.contains(main.getString(R.string.param_error)));
    }
}
