/*
 * Registers, on the application context, an observer of external images that includes their
 * descendants. Each change looks up the newest image's display name, and if it contains
 * "screenshot" in any case, the callback gets a text with the top screen's title and that name.
 */
package com.rentedex.cmp.m3_base.utils;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.manager.activity.CMPActivityManager;

import java.util.Locale;

/** Watches the media store for new screenshots and tells the callback which screen was shot. */
public class CMPScreenShotListenManager {
    /**
     * Each call adds another observer that is never unregistered, so calling init twice reports
     * each shot twice.
     */
    public static void init(Context context, CMPResultCallback callback) {
        Context app = context.getApplicationContext();
        // The main-looper Handler makes onChange, the activity lookup and the callback run on the
        // main thread.
        ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                String name = latestImageName(app, uri);
                // Case-insensitive match, so "Screenshot_01.png" counts; Locale.US keeps the
                // lowercasing independent of the device language.
                if (name != null && name.toLowerCase(Locale.US).contains("screenshot")) {
                    Activity top = CMPActivityManager.getTopActivity();
                    String page = top == null ? "" : String.valueOf(top.getTitle());
                    callback.onSuccess("截屏: " + page + " (" + name + ")");
                }
            }
        };
        app.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    private static String latestImageName(Context context, Uri uri) {
        // A null change uri falls back to the whole images table; sorting by DATE_ADDED descending
        // puts the newest row first.
        Uri target = uri == null ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : uri;
        try (Cursor c = context.getContentResolver().query(target, new String[]{MediaStore.Images.Media.DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } catch (Exception e) {
            // Any query failure, such as a missing read permission, gives null, so nothing is
            // reported.
            return null;
        }
    }
}
