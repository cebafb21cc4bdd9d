package com.rentedex.cmp.ui;

import static com.rentedex.cmp.testing.AppTestRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.rentedex.cmp.testing.AppTestRule;
import com.rentedex.cmp.ui.main.ShareReceiveActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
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
}
