package com.rentedex.cmp.common.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** Copies files out of the app's assets. */
public class AssetCopyer {
    private final Context context;

    public AssetCopyer(Context context) {
        this.context = context;
    }

    /** Copies the asset into the folder under the name; throws when the asset is not there. */
    public File copy(String assetPath, File dir, String targetName) throws IOException {
        File target = new File(dir, targetName);
        try (InputStream in = context.getAssets().open(assetPath)) {
            FileUtils.copy(in, target);
        }
        return target;
    }
}
