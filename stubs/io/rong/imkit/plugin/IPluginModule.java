/* Stand-in for RongCloud IMKit's plugin: an entry of the input's "+" board. */
package io.rong.imkit.plugin;

import android.content.Context;

public interface IPluginModule {
    String obtainTitle(Context context);
}
