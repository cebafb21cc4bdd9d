/*
 * Fingerprint setup screen. BaseFingerAct drives the scan through the tip text and background
 * views supplied here. On success, this class stores the authenticator id and the new protect
 * type, posts the finish event, calls handlerAction and closes.
 */
package com.cydevio.security.sdk.act

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.eightbitlab.rxbus.Bus
import com.cydevio.security.sdk.R
import com.cydevio.security.sdk.ShareUtils
import com.cydevio.security.sdk.CydevioSDK
import com.cydevio.security.sdk.act.base.BaseFingerAct
import com.cydevio.security.sdk.ext.getFingerprintAuthenticatorId
import kotlinx.android.synthetic.main.sdk_act_finger.*

/**
 * 指纹设置
 * */
internal class FingerOpenAct : BaseFingerAct() {

    override fun getTipTv(): TextView = tipTv

    override fun getFingerBg(): ImageView = fingerBg

    override fun getLayoutId(): Int = R.layout.sdk_act_finger

    override fun onFingerAuthenticated() {
        tipTv.isSelected = false
        tipTv.text = getString(R.string.finger_verify_success)
        fingerBg.isSelected = false
        ShareUtils.saveValue("fingerprint_id", getFingerprintAuthenticatorId())
        // Adds fingerprint to the stored type: 1 (gesture) or 3 becomes 3, and any other value
        // such as 0 or 2 becomes 2.
        ShareUtils.saveValue("protect_type", CydevioSDK.getInstance().protectTypeSetting().let { if (it != 1 && it != 3) "2" else "3" })

        Bus.send(AppSafeAct.FINISH_APP_SAFE_ACT)
        CydevioSDK.getInstance().handlerAction(8101, this)
        finish()
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        initTitleView(false, R.string.finger_str)
    }

}
