/*
 * Listens for a fingerprint only between onResume and onPause. onResume starts authentication
 * through FingerprintUiHelper and keeps its cancellation signal, and onPause cancels it, so the
 * sensor is not held while the screen is away. An accepted finger goes to the subclass's
 * onFingerAuthenticated. A refused finger or a system error marks the tip and the finger image as
 * selected and shows the message. compareFpId compares the current enrolled set with the id stored
 * under "fingerprint_id".
 */
package com.cydevio.security.sdk.act.base

import android.hardware.fingerprint.FingerprintManager
import android.os.Bundle
import android.os.CancellationSignal
import android.widget.ImageView
import android.widget.TextView
import com.cydevio.security.sdk.R
import com.cydevio.security.sdk.ShareUtils
import com.cydevio.security.sdk.ext.getFingerprintAuthenticatorId
import com.cydevio.security.sdk.finger.FingerprintUiHelper

/** A fingerprint screen: listens for a finger while shown; a refused finger or an error shows in red. */
abstract class BaseFingerAct : BaseActivity() {
    private var listening: CancellationSignal? = null

    abstract fun getTipTv(): TextView

    abstract fun getFingerBg(): ImageView

    /** The system accepted a finger. */
    abstract fun onFingerAuthenticated()

    override fun initView(savedInstanceState: Bundle?) {
        // A subclass that overrides initView must call this, or the tip starts without the verify
        // text.
        getTipTv().text = getString(R.string.finger_verify)
    }

    override fun onResume() {
        super.onResume()
        val helper = FingerprintUiHelper.getInstance(this)
        // Any value other than 0 stops here with the not-enrolled message and no listening,
        // leaving listening null.
        if (helper.isSupportFingerPrint() != 0) {
            showError(getString(R.string.finger_none_enrolled))
            return
        }
        // The returned signal is kept so that onPause can stop this authentication.
        listening = helper.authenticate(object : FingerprintManager.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) = onFingerAuthenticated()

            override fun onAuthenticationFailed() = showError(getString(R.string.finger_error))

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) = showError(errString.toString())
        })
    }

    override fun onPause() {
        // The safe call covers the case where onResume returned early and nothing was started.
        listening?.cancel()
        listening = null
        super.onPause()
    }

    /** Whether the enrolled fingerprints are those there when the fingerprint lock was set. */
    fun compareFpId(): Boolean = getFingerprintAuthenticatorId() == ShareUtils.getValue("fingerprint_id")

    private fun showError(msg: String) {
        getTipTv().isSelected = true
        getTipTv().text = msg
        getFingerBg().isSelected = true
    }
}
