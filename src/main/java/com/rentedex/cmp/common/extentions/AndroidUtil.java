package com.rentedex.cmp.common.extentions;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.common.utils.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/** Small main-thread helpers for Java callers: toasts, throttled clicks, delays and polls. */
public class AndroidUtil {
    private static final long THROTTLE_MS = 500;
    private static final Handler main = new Handler(Looper.getMainLooper());

    /** A poll on the main thread: onJudge gets the tick number and returns true to stop. */
    public interface CountDisposableJudgeCallback {
        boolean onJudge(int i);

        void onSubscribe(Disposable disposable);
    }

    /** A poll off the main thread: returns true to stop. */
    public interface JudgeCallback {
        boolean onJudge();
    }

    /** The JSON array as objects of the type; null when it does not parse. */
    public static <T> ArrayList<T> toObjArray(String json, Class<T> type) {
        try {
            return GsonUtil.fromJson(json, TypeToken.getParameterized(ArrayList.class, type).getType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The time in ms that the text gives in the pattern (device's time zone); the device clock when it does not parse. */
    public static long getTime(String time, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            return System.currentTimeMillis();
        }
    }

    public static String formatDate(long ms, String pattern, Locale locale) {
        return new SimpleDateFormat(pattern, locale).format(new Date(ms));
    }

    public static void toastShort(String text) {
        main.post(() -> Toast.makeText(BaseApplication.getInstance(), text, Toast.LENGTH_SHORT).show());
    }

    /** Clicks closer together than half a second count once. */
    public static void throttleFirstClick(View view, View.OnClickListener listener) {
        if (view == null) return;
        long[] last = {0};
        view.setOnClickListener(v -> {
            long now = System.currentTimeMillis();
            if (now - last[0] < THROTTLE_MS) return;
            last[0] = now;
            listener.onClick(v);
        });
    }

    public static void delayThenRunOnUiThread(long delayMs, Runnable runnable) {
        main.postDelayed(runnable, delayMs);
    }

    /** As above, skipped when the activity is gone by then. */
    public static void delayThenRunOnUiThread(long delayMs, Activity activity, Runnable runnable) {
        main.postDelayed(() -> {
            if (!activity.isFinishing() && !activity.isDestroyed()) runnable.run();
        }, delayMs);
    }

    /** Ticks every periodMs on the main thread (the first at once when immediately) until onJudge returns true. */
    public static Disposable intervalUntilSuccessOnMain(long periodMs, boolean immediately, Activity activity,
                                                        CountDisposableJudgeCallback callback) {
        return RxJavaKt.intervalUntilSuccessOnMain(periodMs, immediately, activity, disposable -> {
            callback.onSubscribe(disposable);
            return kotlin.Unit.INSTANCE;
        }, callback::onJudge);
    }

    public static Disposable intervalUntilSuccess(long periodMs, boolean immediately, JudgeCallback callback) {
        Disposable[] self = new Disposable[1];
        self[0] = Observable.interval(immediately ? 0 : periodMs, periodMs, TimeUnit.MILLISECONDS, Schedulers.io())
                .subscribe(tick -> {
                    if (callback.onJudge()) self[0].dispose();
                }, error -> LogUtils.e("AndroidUtil", "poll stopped: " + error));
        return self[0];
    }
}
