/*
 * Gesture change screen on BaseGestureAct, using gesture type 3 with isNeedProtect returning true.
 * It first asks for the old pattern. onClear closes AppSafeAct through the Bus, confirms with a
 * toast, reports action 8107 and finishes.
 */
package com.cydevio.security.sdk.act

import android.os.Bundle
import androidx.core.content.ContextCompat
import com.eightbitlab.rxbus.Bus
import com.cydevio.security.sdk.R
import com.cydevio.security.sdk.CydevioSDK
import com.cydevio.security.sdk.act.base.BaseGestureAct
import com.cydevio.security.sdk.ext.showCustomToast
import kotlinx.android.synthetic.main.sdk_act_gesture.*

/**
 * Description: 手势密码修改
 **/
class GestureModifyAct : BaseGestureAct() {

	override fun getLayoutId(): Int = R.layout.sdk_act_gesture

	override fun getGestureType(): Int = 3

	override fun isNeedProtect(): Boolean = true

	override fun updateMsg() {
		tipTv.text = patternHelper.msg

		// The color is c_666666 while patternHelper.isOk() holds, and c_f76260 otherwise.
		tipTv.setTextColor(
			ContextCompat.getColor(
				this, if (patternHelper.isOk()) R.color.c_666666 else R.color.c_f76260
			)
		)
	}

	override fun initView(savedInstanceState: Bundle?) {
		initTitleView(true, titleStrId = R.string.modify_gesture)

		checkPatterView(patternLockerView)

		tipTv.text = getString(R.string.gesture_input_old)
	}

	override fun onClear() {

		Bus.send(AppSafeAct.FINISH_APP_SAFE_ACT)
		showCustomToast(getString(R.string.gesture_modify_success))

		// The action is reported before finish(), so the handler gets a live activity.
		CydevioSDK.getInstance().handlerAction(8107, this)

		finish()
	}

}
