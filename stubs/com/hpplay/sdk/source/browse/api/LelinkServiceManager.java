// Stand-in for the Lelink (hpplay) casting SDK's service manager (stubs/com/hpplay): a device
// service, not rebuilt. It searches for cast receivers; none answer on this machine, so a search
// reports an empty list.
package com.hpplay.sdk.source.browse.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public class LelinkServiceManager {
    private static LelinkServiceManager instance;
    private volatile boolean browsing;

    public interface IBrowseListener {
        void onBrowse(List<String> receivers);
    }

    public static synchronized LelinkServiceManager getInstance(Context context) {
        if (instance == null) instance = new LelinkServiceManager();
        return instance;
    }

    public void browse(IBrowseListener listener) {
        browsing = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (browsing) listener.onBrowse(Collections.emptyList());
        });
    }

    public boolean isBrowsing() {
        return browsing;
    }

    public void stopBrowse() {
        browsing = false;
    }
}
