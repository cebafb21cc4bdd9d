// Part of the stand-in for the app's modified Apache Cordova (stubs/org/apache/cordova): the fork's wait
// for the system web view to be usable; here it is usable at once, so the call runs on the next turn of
// the main thread.
package org.apache.cordova;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class WebViewReady {
    /** How long a page's localStorage takes to settle after its load. */
    private static final long LOCAL_STORAGE_DELAY_MS = 300;

    public interface CallBack {
        void onReady();
    }

    public static void listenOnUiThread(Activity activity, CallBack callBack) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!activity.isFinishing() && !activity.isDestroyed()) callBack.onReady();
        });
    }

    public static long getLocalStorageDelayTime() {
        return LOCAL_STORAGE_DELAY_MS;
    }
}
