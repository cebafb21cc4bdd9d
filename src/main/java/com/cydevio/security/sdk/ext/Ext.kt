package com.cydevio.security.sdk.ext

import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.cydevio.security.sdk.R
import com.cydevio.security.sdk.view.BottomDialog
import com.cydevio.security.sdk.view.CustomDialog
import com.cydevio.security.sdk.view.LoadingDialog

fun View.click(block: (View) -> Unit) = setOnClickListener { block(it) }

/** A message with sure and cancel; an empty cancel leaves only sure. */
fun FragmentActivity.showCustomDialog(
    msg: String,
    cancel: String = getString(R.string.cancel),
    sure: String = getString(R.string.sure)
): CustomDialog = CustomDialog().also {
    it.arguments = Bundle().apply {
        putString(CustomDialog.MSG_KEY, msg)
        putString(CustomDialog.CANCEL_KEY, cancel)
        putString(CustomDialog.SURE_KEY, sure)
    }
    it.show(supportFragmentManager, "sdk_custom_dialog")
}

/** A sheet of up to three options and cancel; an option left null is not shown. */
fun FragmentActivity.showBottomDialog(bottom1: String? = null, bottom2: String? = null, bottom3: String? = null): BottomDialog =
    BottomDialog().also {
        it.arguments = Bundle().apply {
            putString(BottomDialog.BOTTOM1_KEY, bottom1)
            putString(BottomDialog.BOTTOM2_KEY, bottom2)
            putString(BottomDialog.BOTTOM3_KEY, bottom3)
        }
        it.show(supportFragmentManager, "sdk_bottom_dialog")
    }

fun Context.showCustomToast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

/**
 * Names the set of enrolled fingerprints, so that adding or removing one changes it: the system's
 * authenticator id where it is given, else the ids of the enrolled fingerprints.
 */
fun Context.getFingerprintAuthenticatorId(): String {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return ""
    val manager = getSystemService(FingerprintManager::class.java) ?: return ""
    val id = runCatching { manager.javaClass.getMethod("getAuthenticatorId").invoke(manager) as Long }.getOrDefault(0L)
    if (id != 0L) return id.toString()
    val enrolled = runCatching { manager.javaClass.getMethod("getEnrolledFingerprints").invoke(manager) as List<*> }.getOrDefault(emptyList<Any>())
    return enrolled.joinToString(",") { fingerprint ->
        runCatching { fingerprint!!.javaClass.getMethod("getBiometricId").invoke(fingerprint).toString() }.getOrDefault("")
    }
}

private const val LOADING_TAG = "sdk_loading"

fun FragmentActivity.showLoading() = LoadingDialog.newInstance(null).show(supportFragmentManager, LOADING_TAG)

fun FragmentActivity.dismissLoading() {
    (supportFragmentManager.findFragmentByTag(LOADING_TAG) as? LoadingDialog)?.dismissAllowingStateLoss()
}

/** Calls block each second with the seconds left, then once with finish true. */
fun countDown(seconds: Int, block: (time: Number, finish: Boolean) -> Unit) {
    object : CountDownTimer(seconds * 1000L, 1000L) {
        override fun onTick(millisUntilFinished: Long) = block((millisUntilFinished + 999) / 1000, false)

        override fun onFinish() = block(0, true)
    }.start()
}

fun validator(regex: String, input: String): Boolean = Regex(regex).matches(input)

/** Tells whether all the fields watched hold text, as any of them changes. */
class MultipleTextChange(private vararg val fields: EditText) : TextWatcher {
    private var listener: ((Boolean) -> Unit)? = null

    fun setInputAllListener(listener: (Boolean) -> Unit) {
        this.listener = listener
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        listener?.invoke(fields.all { it.text.isNotEmpty() })
    }
}
