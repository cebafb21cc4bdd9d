package com.rentedex.rongyun.plugin;

import android.content.Context;

import com.rentedex.cmp.R;

import io.rong.imkit.plugin.IPluginModule;

/** Sends pictures and photos: an entry of the conversation input's board. */
public class ImageAndPhotoPlugin implements IPluginModule {
    @Override
    public String obtainTitle(Context context) {
        return context.getString(R.string.rc_plugin_image);
    }
}
