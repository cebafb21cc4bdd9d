package com.rentedex.cmp.common.extentions

import android.app.Activity
import com.rentedex.cmp.common.utils.LogUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Ticks every periodMs on the main thread (the first at once when immediately) until judge, given the tick
 * number, returns true, or the owner screen is gone.
 */
fun intervalUntilSuccessOnMain(periodMs: Long, immediately: Boolean, owner: Activity?,
                               onSubscribe: ((Disposable) -> Unit)?, judge: (Int) -> Boolean): Disposable {
    var self: Disposable? = null
    self = Observable.interval(if (immediately) 0 else periodMs, periodMs, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ tick ->
            if (owner?.isDestroyed == true || judge(tick.toInt())) self?.dispose()
        }, { error -> LogUtils.e("RxJava", "poll stopped: $error") })
    onSubscribe?.invoke(self)
    return self
}

/** Runs the block on a background thread. */
fun doInBackground(block: () -> Unit): Disposable =
    Observable.fromCallable(block).subscribeOn(Schedulers.io()).subscribe({}, { error -> LogUtils.e("RxJava", "background work failed: $error") })

/** Runs the block on the main thread (at once when called there). */
fun runOnUiThread(block: () -> Unit) {
    if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) block()
    else AndroidSchedulers.mainThread().scheduleDirect(block)
}
