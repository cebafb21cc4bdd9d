/*
 * Settings screen that turns gesture and fingerprint protection on and off, with both switches
 * mirroring the stored protect type. A tap on either switch opens a non-cancelable confirm dialog.
 * Cancel flips the switch back. Confirm either opens the matching setup screen, or stores the
 * reduced protect type and calls handlerAction. onResume re-reads the protect type, so the
 * switches match whatever a setup screen saved.
 */
package com.cydevio.security.sdk.act

import android.os.Bundle
import android.view.View
import com.cydevio.security.sdk.R
import com.cydevio.security.sdk.ShareUtils
import com.cydevio.security.sdk.CydevioSDK
import com.cydevio.security.sdk.act.base.BaseActivity
import com.cydevio.security.sdk.exception.FingerType
import com.cydevio.security.sdk.exception.GestureType
import com.cydevio.security.sdk.ext.click
import com.cydevio.security.sdk.ext.showCustomDialog
import com.cydevio.security.sdk.finger.FingerprintUiHelper
import kotlinx.android.synthetic.main.sdk_act_app_safe.*

/**
 * 安全设置--手势&指纹
 * */
internal class AppSafeAct : BaseActivity() {

    private val fingerprintUiHelper by lazy { FingerprintUiHelper.getInstance(this) }

    companion object {
        /**
         * FingerOpenAct posts this event string on the bus after a fingerprint is enabled.
         */
        const val FINISH_APP_SAFE_ACT = "finish_app_safe"
    }

    override fun getLayoutId(): Int = R.layout.sdk_act_app_safe

    override fun initView(savedInstanceState: Bundle?) {
        initTitleView(false, R.string.app_safe_str)
        // This uses a click listener, so only user taps open dialogs; the isChecked assignments
        // made in onResume and in the cancel handlers do not trigger it.
        gestureCb.setOnClickListener { gestureCbChecked(gestureCb.isChecked) }
        modifyGestureLl.click { CydevioSDK.getInstance().openGestureAct(this@AppSafeAct, GestureType.MODIFY_GESTURE) }

        // 1: fingerprint not supported
        fingerGp.visibility = if (fingerprintUiHelper.isSupportFingerPrint() == 1) {
            View.GONE
        } else {
            View.VISIBLE
        }
        fingerCb.setOnClickListener { fingerCbChecked(fingerCb.isChecked) }
    }

    //指纹设置或者取消通知
    private fun fingerCbChecked(isChecked: Boolean) {
        // This is read before the dialog opens, so confirm works from the type in effect when the
        // switch was tapped.
        val protectType = CydevioSDK.getInstance().protectTypeSetting()
        if (isChecked) {
            showCustomDialog(getString(R.string.finger_open)).apply {
                setCancelable(false)
                setCancelListener {
                    it.dismiss()
                    // isChecked holds the state the tap produced, so this puts the switch back
                    // where it was.
                    fingerCb.isChecked = !isChecked
                }
                setSureListener {
                    it.dismiss()
                    // The switch stays checked for now. When the setup screen returns, onResume
                    // resets it from the stored type, so leaving setup without enabling unchecks
                    // it again.
                    CydevioSDK.getInstance().openFingerAct(this@AppSafeAct, FingerType.SET_FINGER)
                }
            }

        } else if (!isChecked) {
            showCustomDialog(getString(R.string.finger_close)).apply {
                setCancelable(false)
                setCancelListener {
                    it.dismiss()
                    fingerCb.isChecked = !isChecked
                }
                setSureListener {
                    CydevioSDK.getInstance().handlerAction(8103, this@AppSafeAct)
                    // Removing fingerprint keeps only gesture: 3 (both) becomes 1, and 2
                    // (fingerprint only) becomes 0.
                    ShareUtils.saveValue("protect_type", if (3 == protectType) "1" else "0")
                    it.dismiss()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val protectType = CydevioSDK.getInstance().protectTypeSetting()
        //1-手势保护 2-指纹保护
        gestureCb.isChecked = protectType == 1 || protectType == 3
        modifyGestureRp.visibility = if (!gestureCb.isChecked) {
            View.GONE
        } else {
            View.VISIBLE
        }

        //检查指纹状态
        checkFingerStuats()
    }

    private fun checkFingerStuats() {
        // This is skipped when initView hid the fingerprint row, so unsupported devices never
        // touch the switch.
        if (fingerGp.visibility == View.VISIBLE) {
            // 2: no fingerprint enrolled
            enrolledfingerTv.visibility = if (fingerprintUiHelper.isSupportFingerPrint() == 2)
                View.VISIBLE else View.GONE
            // The switch and the not-enrolled hint are exclusive. With no enrolled fingerprint
            // only the hint shows, and the stored type is not applied to the switch.
            fingerCb.visibility = if (enrolledfingerTv.visibility != View.VISIBLE) View.VISIBLE else View.GONE
            if (fingerCb.visibility == View.VISIBLE) {
                val protectType = CydevioSDK.getInstance().protectTypeSetting()
                fingerCb.isChecked = protectType == 2 || protectType == 3
            }
        }
    }

    //选中，取消手势
    private fun gestureCbChecked(isChecked: Boolean) {
        val protectType = CydevioSDK.getInstance().protectTypeSetting()
        if (isChecked) {
            showCustomDialog(getString(R.string.gesture_open)).apply {
                setCancelable(false)
                setCancelListener {
                    it.dismiss()
                    gestureCb.isChecked = !isChecked
                    // Keeps the modify-gesture row in step with the restored switch.
                    setModifyGestureStatus()
                }
                setSureListener {
                    it.dismiss()
                    CydevioSDK.getInstance().openGestureAct(this@AppSafeAct, GestureType.SET_GESTURE)
                }
            }
        } else if (!isChecked) {
            showCustomDialog(getString(R.string.gesture_close)).apply {
                setCancelable(false)
                setCancelListener {
                    it.dismiss()
                    gestureCb.isChecked = !isChecked
                    setModifyGestureStatus()
                }
                setSureListener {
                    // Removing gesture keeps only fingerprint: 3 becomes 2, and 1 becomes 0. The
                    // stored gesture value is removed after the SDK call.
                    ShareUtils.saveValue("protect_type", if (3 == protectType) "2" else "0")
                    CydevioSDK.getInstance().handlerAction(8102, this@AppSafeAct)
                    ShareUtils.removeValue("gesture")
                    it.dismiss()
                    setModifyGestureStatus()
                }
            }

        }
    }

    private fun setModifyGestureStatus() {
        modifyGestureRp.visibility = if (gestureCb.isChecked) View.VISIBLE else View.GONE
    }

}
