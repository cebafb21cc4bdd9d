/*
 * Lets Kotlin callers set the dialogs' button listeners as lambdas. Each call overwrites the
 * listener set before, so only the last one is kept.
 */
package com.cydevio.security.sdk.act

import android.app.Dialog
import com.cydevio.security.sdk.view.BottomDialog
import com.cydevio.security.sdk.view.CustomDialog

fun CustomDialog.setSureListener(listener: (Dialog) -> Unit) {
    sureListener = listener
}

fun CustomDialog.setCancelListener(listener: (Dialog) -> Unit) {
    cancelListener = listener
}

fun BottomDialog.setBottom1Listener(listener: (Dialog) -> Unit) {
    bottom1Listener = listener
}

fun BottomDialog.setBottom2Listener(listener: (Dialog) -> Unit) {
    bottom2Listener = listener
}
