/*
 * Runs the gesture check screen: the pattern view reports to the base class, and this class
 * updates the tip text and color and handles what comes after. The "more" label either hands the
 * forgotten-gesture action to the SDK or opens a dialog that can also switch to fingerprint
 * verification. A bus subscription and the clear path both finish the screen, and the clear path
 * also tells the fingerprint screen to close. On resume, and when attempts run out, a dialog that
 * cannot be dismissed sends the user to SDK action 8008.
 */
package com.cydevio.security.sdk.act

import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import androidx.core.content.ContextCompat

import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.cydevio.security.sdk.R
import com.cydevio.security.sdk.CydevioSDK
import com.cydevio.security.sdk.act.base.BaseGestureAct
import com.cydevio.security.sdk.ext.click
import com.cydevio.security.sdk.ext.showBottomDialog
import com.cydevio.security.sdk.ext.showCustomDialog

import kotlinx.android.synthetic.main.sdk_act_gesture.*

import org.jetbrains.anko.startActivity

import rx.functions.Action1

/**
 * 手势验证
 */
class GestureVerifyAct : BaseGestureAct() {

    companion object {
        /**
         * initObserver compares each String posted on the bus to this value, and a match finishes
         * the screen.
         */
        const val FINISH_GESTURE_ACT = "finish_gesture_act"
    }

    override fun getGestureType(): Int = 2

    override fun getLayoutId(): Int = R.layout.sdk_act_gesture

    /**
     * The tip uses color c_666666 while the pattern helper reports isOk, and c_f76260 otherwise.
     */
    override fun updateMsg() {
        tipTv.text = getPatternHelper().getMsg()
        tipTv.setTextColor(ContextCompat.getColor(this, if (getPatternHelper().isOk()) R.color.c_666666 else R.color.c_f76260))
    }

    override fun initView(savedInstanceState: Bundle?) {
        initTitleView(false, R.string.gesture_verify_title)
        tipTv.text = getString(R.string.gesture_verify)
        checkPatterView(patternLockerView)
        initObserver()
        gestureMoreTv.visibility = View.VISIBLE
        // This value is read once and used by both the label and the click handler, so a change
        // made while the screen is open is not picked up. At 1 (gesture only) the click goes
        // straight to action 8007; any other value opens the choice dialog.
        val protectTypeSetting = CydevioSDK.getInstance().protectTypeSetting()
        if (protectTypeSetting == 1) {
            gestureMoreTv.text = getString(R.string.gesture_forget)
        }

        gestureMoreTv.click {
            if (protectTypeSetting == 1) {
                CydevioSDK.getInstance().handlerAction(8007, this@GestureVerifyAct)
            } else {
                showActivaDialog()
            }
        }

    }

    /**
     * The dialog offers two choices: the forgotten-gesture action, or leaving for fingerprint
     * verification.
     */
    private fun showActivaDialog() {
        val dialog = showBottomDialog(
                bottom1 = getString(R.string.gesture_forget),
                bottom2 = getString(R.string.finger_login)
        )
        dialog.setBottom1Listener {
            it.dismiss()
            // The label changes before the hand-off, so it reads "forget" if the user comes back
            // to this screen.
            gestureMoreTv.text = getString(R.string.gesture_forget)
            CydevioSDK.getInstance().handlerAction(8007, this@GestureVerifyAct)
        }
        dialog.setBottom2Listener {
            it.dismiss()
            startActivity<FingerVerifyAct>()
            // Finishing here keeps the gesture screen off the back stack behind the fingerprint
            // screen.
            finish()
        }
    }

    private fun initObserver() {
        // The subscription is tied to this activity through registerInBus. Every String event
        // reaches the filter, but only FINISH_GESTURE_ACT has an effect.
        Bus.bus.ofType(String::class.java).subscribe(Action1 {
            if (FINISH_GESTURE_ACT == it) {
                finish()
            }
        }).registerInBus(this)
    }

    override fun onResume() {
        super.onResume()
        // While the base class reports isShowActivaDialog, each resume replaces the tip with the
        // upper-limit text and shows the dialog again.
        if (isShowActivaDialog()) {
            tipTv.text = getString(R.string.gesture_error_upper_limit)
            tipTv.setTextColor(ContextCompat.getColor(this, R.color.c_f76260))
            showErrorGestureDialog()
        }
    }

    private fun showErrorGestureDialog() {
        val dialog = showCustomDialog(
                getString(R.string.gesture_error_times_by_activa),
                ""
        )
        dialog.setSureListener {
            it.dismiss()
            CydevioSDK.getInstance().handlerAction(8008, this@GestureVerifyAct)
        }
        // Because the dialog is not cancelable, only the sure button closes it, and that button
        // always hands off action 8008.
        dialog.setCancelable(false)
    }

    override fun onClear() {
        tipTv.text = getPatternHelper().getMsg()
        // The bus message is only sent from API 23 up; after that, action 8105 runs and the screen
        // finishes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //关闭指纹验证页面
            Bus.send(FingerVerifyAct.FINISH_FINGER_VERIFY)
        }
        CydevioSDK.getInstance().handlerAction(8105, this)
        finish()
    }

    /**
     * Called by the base class when attempts run out; it shows the same blocking dialog as
     * onResume.
     */
    override fun verifyTimesOver() {
        showErrorGestureDialog()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes Back, so the default finish does not run and SDK action 8005
        // decides what happens.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            CydevioSDK.getInstance().handlerAction(8005, this)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
