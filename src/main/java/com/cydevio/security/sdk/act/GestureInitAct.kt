/*
 * First-time gesture setup on BaseGestureAct, using gesture type 1. updateMsg copies
 * patternHelper's message into tipTv. onClear saves the protection type and clears the stored
 * error count. It then tells AppSafeAct to finish through the Bus, reports action 8100 and closes.
 */
package com.cydevio.security.sdk.act

import android.os.Bundle
import androidx.core.content.ContextCompat
import com.eightbitlab.rxbus.Bus
import com.cydevio.security.sdk.R
import com.cydevio.security.sdk.ShareUtils
import com.cydevio.security.sdk.CydevioSDK
import com.cydevio.security.sdk.act.base.BaseGestureAct
import kotlinx.android.synthetic.main.sdk_act_gesture.*

class GestureInitAct : BaseGestureAct() {

	override fun getLayoutId(): Int = R.layout.sdk_act_gesture

	override fun getGestureType(): Int = 1

	override fun updateMsg() {
		tipTv.text = patternHelper.msg

		tipTv.setTextColor(
			ContextCompat.getColor(
				this, if (patternHelper.isOk()) R.color.c_666666 else R.color.c_f76260
			)
		)
	}


	override fun initView(savedInstanceState: Bundle?) {
		initTitleView(titleStrId = R.string.gesture_setting)
		checkPatterView(patternLockerView)
		tipTv.text = getString(R.string.gesture_pattern_init)
	}

	override fun onClear() {
		//完成第一次设置手势密码
		val setting = CydevioSDK.getInstance().protectTypeSetting()
		// Example: a setting of 2 or 3 saves "3", and any other value, including 1, saves "1".
		val value = if (setting == 2 || setting == 3) {
			3
		} else {
			1
		}

		//手势密码，有指纹，存储为3，无指纹，存储为1
		ShareUtils.saveValue("protect_type", value.toString())
		// A new pattern starts without earlier failed attempts.
		ShareUtils.removeValue("app_gesture_error_count")

		Bus.send(AppSafeAct.FINISH_APP_SAFE_ACT)

		CydevioSDK.getInstance().handlerAction(8100, this)

		finish()
	}

	companion object {
		@JvmStatic
		var IS_RELOGIN_KEY = "is_reLogin"
			private set
	}
}
