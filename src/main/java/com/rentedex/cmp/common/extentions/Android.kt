package com.rentedex.cmp.common.extentions

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.rentedex.cmp.common.utils.GsonUtil
import com.rentedex.cmp.common.utils.safe.AndroidDesUtil
import com.rentedex.cmp.common.utils.LogUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Replaces the characters a file name may not hold with "_". */
fun String.replaceSpecialCharacters(): String = replace(Regex("[\\\\/:*?\"<>|\\s]"), "_")

/** The file a file URI names ("" for none). */
fun Uri?.getFileTruePath(): String = this?.path ?: ""

/** "file:///a/b.zip" → "/a/b.zip"; other text stays as it is. */
fun String.removeFileScheme(): String = if (startsWith("file://")) substring("file://".length) else this

/** Debug log under the caller's class name. */
fun logD(tag: Any, msg: () -> String) = LogUtils.d(tag.javaClass.simpleName, msg)

@JvmName("logDOf")
fun Any.logD(msg: () -> String) = logD(this, msg)

fun Any.toJson(): String = GsonUtil.toJson(this)

/** The time of day the text gives in the pattern; throws when it does not parse. */
fun getTime(value: String, pattern: String, locale: Locale): Date =
    SimpleDateFormat(pattern, locale).apply { isLenient = false }.parse(value)
        ?: throw ParseException("Unparseable date: $value", 0)

fun Context.dpToPx(dp: Int): Int = Math.round(dp * resources.displayMetrics.density)

fun toast(text: String?) = AndroidUtil.toastShort(text)

/** Clicks closer together than half a second count once. */
fun View.throttleFirstClick(block: (View) -> Unit) = AndroidUtil.throttleFirstClick(this) { block(it) }

/** Adds the view to the parent, first taking it out of any other parent. */
fun safetyAddView(parent: ViewGroup?, view: View?) {
    if (parent == null || view == null || view.parent === parent) return
    safetyRemoveFromParent(view)
    parent.addView(view)
}

fun safetyRemoveFromParent(view: View?) {
    (view?.parent as? ViewGroup)?.removeView(view)
}

fun Dialog?.safetyDismiss() {
    try {
        if (this?.isShowing == true) dismiss()
    } catch (e: IllegalArgumentException) {
        // The window went away with its activity.
    }
}

/** Runs block once, when the activity is destroyed. */
fun doOnDestroyed(activity: Activity, block: (Activity) -> Unit) {
    activity.application.registerActivityLifecycleCallbacks(object : SimpleLifecycleCallbacks() {
        override fun onActivityDestroyed(a: Activity) {
            if (a !== activity) return
            activity.application.unregisterActivityLifecycleCallbacks(this)
            block(a)
        }
    })
}

/** Reads a value kept with putEncodedString; "" when absent or unreadable. */
fun getDecodedString(prefs: SharedPreferences, key: String): String = getDecodedString(prefs, key, "")

fun getDecodedString(prefs: SharedPreferences, key: String, def: String): String {
    val stored = prefs.getString(key, null) ?: return def
    return try {
        AndroidDesUtil.decode(stored) ?: def
    } catch (e: Exception) {
        def
    }
}

/** Keeps the value DES-encoded. */
fun putEncodedString(editor: SharedPreferences.Editor, key: String, value: String?): SharedPreferences.Editor =
    editor.putString(key, AndroidDesUtil.encode(value))

open class SimpleLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}

/** Runs the block on the main thread after ms milliseconds. */
fun delay(ms: Long, block: () -> Unit) = AndroidUtil.delayThenRunOnUiThread(ms) { block() }
