/*
 * Singleton that reads the current night-mode bits and stores the result as SkinResource's static
 * dark flag.
 */
package com.rentedex.cmp.m3_base.skinlibrary;

import android.content.Context;
import android.content.res.Configuration;

import com.rentedex.cmp.m3_base.skinlibrary.skins.SkinResource;

/** The app's skin: light or dark, following the system's night mode. */
public class SkinManager {
    private static SkinManager instance;

    /**
     * Replaces any existing instance and syncs the flag at once; getInstance alone never
     * refreshes, so the flag stays false until refreshSkin runs.
     */
    public static synchronized void init(Context context) {
        instance = new SkinManager();
        instance.refreshSkin(context);
    }

    public static synchronized SkinManager getInstance() {
        if (instance == null) instance = new SkinManager();
        return instance;
    }

    public void refreshSkin(Context context) {
        // Masks uiMode down to its night bits; UI_MODE_NIGHT_UNDEFINED counts as light.
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        SkinResource.setDarkMode(night == Configuration.UI_MODE_NIGHT_YES);
    }
}
