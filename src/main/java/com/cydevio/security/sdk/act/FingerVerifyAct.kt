/*
 * Fingerprint verification screen on BaseFingerAct. When onFingerAuthenticated runs, a matching
 * compareFpId reports action 8104 to CydevioSDK and closes the screen. A mismatch leaves the
 * screen open, shows an error, and sets both views to selected. The text below the fingerprint
 * opens one of two dialogs, chosen by protectTypeSetting. The screen also closes when
 * FINISH_FINGER_VERIFY arrives on the Bus, and Back is routed to action 8005.
 */
package com.cydevio.security.sdk.act

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.cydevio.security.sdk.R
import com.cydevio.security.sdk.CydevioSDK
import com.cydevio.security.sdk.act.base.BaseFingerAct
import com.cydevio.security.sdk.ext.click
import com.cydevio.security.sdk.ext.showBottomDialog
import com.cydevio.security.sdk.ext.showCustomDialog
import kotlinx.android.synthetic.main.sdk_act_finger.*

class FingerVerifyAct : BaseFingerAct() {

	override fun getLayoutId(): Int = R.layout.sdk_act_finger

	override fun getFingerBg(): ImageView = fingerBg

	override fun getTipTv(): TextView = tipTv

	override fun initView(savedInstanceState: Bundle?) {
		initTitleView(false, titleStrId = R.string.finger_str)
		super.initView(savedInstanceState)
		fingerMoreTv.visibility = View.VISIBLE

		// This is read once here. The click handler below reuses the captured value, so a later
		// change to the setting has no effect until initView runs again.
		val setting = CydevioSDK.getInstance().protectTypeSetting()
		if (setting == 2) {
			fingerMoreTv.text = getString(R.string.finger_not_verify)
		}

		fingerMoreTv.click {
			if (setting == 2) {
				showDialog()
			} else {
				showActivaDialog()
			}
		}

		initObserver()
	}

	override fun onFingerAuthenticated() {
		//通过FPID验证,
		if (!compareFpId()) {
			// Selected is set true here and false in the success branch, so both views always
			// reflect the last result.
			fingerBg.isSelected = true
			tipTv.isSelected = true
			tipTv.text = getString(R.string.finger_error)

			Toast.makeText(this, getString(R.string.finger_error_for_activa), Toast.LENGTH_SHORT).show()

		} else {
			fingerBg.isSelected = false
			tipTv.isSelected = false
			tipTv.text = getString(R.string.login_success)

			// The action is reported before finish(), so it receives this activity while it is
			// still open.
			CydevioSDK.getInstance().handlerAction(8104, this)

			finish()
		}
	}

	private fun showDialog() {
		showCustomDialog(getString(R.string.finger_by_reactiva)).run {
			setSureListener { dialog ->
				CydevioSDK.getInstance().handlerAction(8006, this@FingerVerifyAct)
			}
			setCancelListener { it.dismiss() }
		}
	}

	private fun showActivaDialog() {
		showBottomDialog(bottom1 = getString(R.string.finger_not_verify), bottom2 = getString(R.string.gesture_login)).apply {
			setBottom1Listener {
				it.dismiss()
				CydevioSDK.getInstance().handlerAction(8006, this@FingerVerifyAct)
			}
			setBottom2Listener {
				it.dismiss()
				//手势验证
				startActivity(Intent(this@FingerVerifyAct, GestureVerifyAct::class.java))
				finish()
			}
		}
	}

	private fun initObserver() {
		Bus.observe<String>()
			.subscribe {
				when {
					FINISH_FINGER_VERIFY == it -> finish()
				}
			}
			.registerInBus(this)
	}

	override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
		//屏蔽指纹的back处理
		when (keyCode) {
			KeyEvent.KEYCODE_BACK -> {
				// Only the down event is consumed. Any other Back action falls through to the
				// default handling.
				if (event.action == KeyEvent.ACTION_DOWN) {
					CydevioSDK.getInstance().handlerAction(8005, this)
					return true
				}
			}
		}

		return super.onKeyDown(keyCode, event)
	}

	companion object {
		const val FINISH_FINGER_VERIFY = "finish_fingerverify_act"

	}
}
