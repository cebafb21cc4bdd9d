/*
 * Turns gesture and fingerprint protection on or off through two checkboxes. Each change reads the
 * stored setting from the SDK again. A non-cancelable confirm dialog appears only when the change
 * differs from what is stored. Confirming either opens a setup screen or deletes a lock and moves
 * on, then finishes this screen. Cancelling flips the box back. On each resume the fingerprint box
 * may be swapped for a notice, depending on fingerprint support.
 */
package com.cydevio.security.sdk.act

import android.os.Bundle
import android.view.View

import com.cydevio.security.sdk.R
import com.cydevio.security.sdk.CydevioSDK
import com.cydevio.security.sdk.act.base.BaseActivity
import com.cydevio.security.sdk.exception.FingerType
import com.cydevio.security.sdk.exception.GestureType
import com.cydevio.security.sdk.ext.showCustomDialog
import com.cydevio.security.sdk.finger.FingerprintUiHelper

import kotlinx.android.synthetic.main.sdk_act_protect_type.*

/**
 * 开启指纹/手势保护
 */
class ProtectTypeAct : BaseActivity() {

    // Lazy, so the helper is first built with this activity during initView.
    private val fingerprintUiHelper by lazy { FingerprintUiHelper.getInstance(this) }

    override fun getLayoutId(): Int = R.layout.sdk_act_protect_type

    override fun initView(savedInstanceState: Bundle?) {
        initTitleView(false, R.string.setting_login_type)
        // When the support result is 1, the whole fingerprint group is hidden, and
        // checkFingerStuats then leaves it alone.
        fingerGp.visibility = if (fingerprintUiHelper.isSupportFingerPrint() == 1) View.GONE else View.VISIBLE
        // The boxes show the protection that is set (1 gesture, 2 fingerprint, 3 both) before
        // their listeners are added, so showing it asks nothing.
        val setting = CydevioSDK.getInstance().protectTypeSetting()
        gestureCb.isChecked = setting == 1 || setting == 3
        fingerCb.isChecked = setting == 2 || setting == 3
        gestureCb.setOnCheckedChangeListener { _, isChecked -> gestureCbChecked(isChecked) }
        fingerCb.setOnCheckedChangeListener { _, isChecked -> fingerCbChecked(isChecked) }
    }

    // Cancelling re-enters this method through the listener with the opposite value. For example,
    // checking at setting 0 shows the dialog; cancel sets the box to false; fingerCbChecked(false)
    // at 0 matches neither branch, so no second dialog appears.
    private fun fingerCbChecked(isChecked: Boolean) {
        val protectTypeSetting = CydevioSDK.getInstance().protectTypeSetting()
        // Turning fingerprint on only asks when it is not already set (0 or 1). Checking at 2 or 3
        // does nothing here.
        if (isChecked && (protectTypeSetting == 0 || protectTypeSetting == 1)) {
            val dialog = showCustomDialog(
                getString(R.string.finger_open)
            )
            dialog.setCancelable(false)
            dialog.setCancelListener {
                it.dismiss()
                fingerCb.isChecked = !isChecked
            }
            dialog.setSureListener {
                it.dismiss()
                CydevioSDK.getInstance().openFingerAct(this@ProtectTypeAct, FingerType.SET_FINGER)
                // This screen finishes after opening fingerprint setup, so on return it is created
                // fresh and reads the setting anew.
                finish()
            }
        } else if (!isChecked && (protectTypeSetting == 2 || protectTypeSetting == 3)) {
            val dialog = showCustomDialog(
                getString(R.string.finger_close)
            )
            dialog.setCancelable(false)
            dialog.setCancelListener {
                it.dismiss()
                fingerCb.isChecked = !isChecked
            }

            dialog.setSureListener {
                // At 3 the gesture remains the only lock; at 2 no lock is left, so the SMS screen
                // opens, as for the gesture at 1.
                if (protectTypeSetting == 3) {
                    // Only setting 3 hands off ONLY_GESTURE_VERIFY after deleting the fingerprint.
                    // The gesture-off branch at 3 deletes and opens nothing.
                    CydevioSDK.getInstance().deleteFinger()
                    CydevioSDK.getInstance().handlerAction(CydevioSDK.ONLY_GESTURE_VERIFY, this@ProtectTypeAct)
                } else if (protectTypeSetting == 2) {
                    CydevioSDK.getInstance().deleteFinger()
                    CydevioSDK.getInstance().openSmsAct(this@ProtectTypeAct)
                }
                it.dismiss()
                finish()
            }
        }
    }

    // Same flow as fingerCbChecked, with the roles swapped: turning the gesture on asks only at 0
    // or 2, and turning it off only at 1 or 3.
    private fun gestureCbChecked(isChecked: Boolean) {
        val protectTypeSetting = CydevioSDK.getInstance().protectTypeSetting()
        if (isChecked && (protectTypeSetting == 0 || protectTypeSetting == 2)) {
            //开启手势
            val dialog = showCustomDialog(
                getString(R.string.gesture_open)
            )
            dialog.setCancelable(false)
            dialog.setCancelListener {
                it.dismiss()
                gestureCb.isChecked = !isChecked
            }
            dialog.setSureListener {
                it.dismiss()
                CydevioSDK.getInstance().openGestureAct(this@ProtectTypeAct, GestureType.SET_GESTURE)
                finish()
            }
        } else if (!isChecked && (protectTypeSetting == 1 || protectTypeSetting == 3)) {
            //关闭手势
            val dialog = showCustomDialog(
                getString(R.string.gesture_close)
            )
            dialog.setCancelable(false)
            dialog.setCancelListener {
                it.dismiss()
                gestureCb.isChecked = !isChecked
            }
            dialog.setSureListener {
                // At 1, removing the gesture leaves no lock, so the SMS screen opens. At 3, the
                // fingerprint stays and no new screen opens.
                if (protectTypeSetting == 1) {
                    CydevioSDK.getInstance().deleteGesture()
                    CydevioSDK.getInstance().openSmsAct(this@ProtectTypeAct)
                } else if (protectTypeSetting == 3) {
                    CydevioSDK.getInstance().deleteGesture()
                }
                it.dismiss()
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-evaluated on every resume, so a change in fingerprint support since initView is
        // reflected.
        checkFingerStuats()
    }

    private fun checkFingerStuats() {
        if (fingerGp.visibility == View.VISIBLE) {
            // A support result of 2 shows enrolledfingerTv and hides the checkbox. Any other
            // result shows the checkbox and hides the notice.
            enrolledfingerTv.visibility = if (fingerprintUiHelper.isSupportFingerPrint() == 2) View.VISIBLE else View.GONE
            fingerCb.visibility = if (enrolledfingerTv.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
    }

}
