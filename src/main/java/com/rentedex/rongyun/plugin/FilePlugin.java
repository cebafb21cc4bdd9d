package com.rentedex.rongyun.plugin;

import android.content.Context;

import com.rentedex.cmp.R;

import io.rong.imkit.plugin.IPluginModule;

/** Sends a file: an entry of the conversation input's board. */
public class FilePlugin implements IPluginModule {
    @Override
    public String obtainTitle(Context context) {
        return context.getString(R.string.rc_plugin_file);
    }
}
