/*
 * Reports whether the device can read fingerprints and starts a fingerprint scan through the
 * platform's FingerprintManager. The service is looked up anew on each use. Each getInstance call
 * makes a new helper bound to the application context, not the caller's.
 */
package com.cydevio.security.sdk.finger

import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.CancellationSignal

/** The fingerprint reader through Android's FingerprintManager. */
class FingerprintUiHelper private constructor(private val context: Context) {
    companion object {
        @JvmStatic
        fun getInstance(context: Context) = FingerprintUiHelper(context.applicationContext)
    }

    /**
     * Looked up on every read; null below API 23 (M), where FingerprintManager does not exist, or
     * when the system gives no such service.
     */
    private val manager: FingerprintManager?
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) context.getSystemService(FingerprintManager::class.java) else null

    /** 1 no reader, 2 no fingerprint enrolled, 0 ready. */
    fun isSupportFingerPrint(): Int {
        val fingerprints = manager
        return when {
            // A missing manager or reader gives 1 before enrollment is asked about, so only a
            // device with a reader but no enrolled finger gives 2.
            fingerprints == null || !fingerprints.isHardwareDetected -> 1
            !fingerprints.hasEnrolledFingerprints() -> 2
            else -> 0
        }
    }

    /** Listens for a finger until the returned signal is cancelled. */
    fun authenticate(callback: FingerprintManager.AuthenticationCallback): CancellationSignal =
        CancellationSignal().also { manager?.authenticate(null, it, 0, callback, null) }
}
