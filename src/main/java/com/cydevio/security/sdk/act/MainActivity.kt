package com.cydevio.security.sdk.act

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.cydevio.security.sdk.callback.CydevioCallBack
import com.cydevio.security.sdk.CydevioSDK
import com.cydevio.security.sdk.R
import com.cydevio.security.sdk.act.base.BaseActivity
import com.cydevio.security.sdk.ext.click
import com.cydevio.security.sdk.ext.showCustomToast
import kotlinx.android.synthetic.main.sdk_act_smart.*

/**
 * Activation by the QR code the administrator shows for a user ("smart" activation). This build has no
 * code reader, so the code's text is entered; the identity server checks it with the device's ticket.
 */
internal class MainActivity : BaseActivity() {
    companion object {
        fun startSmart(context: Context, ticket: String?) {
            context.startActivity(Intent(context, MainActivity::class.java).putExtra("ticket", ticket))
        }
    }

    override fun getLayoutId(): Int = R.layout.sdk_act_smart

    override fun initView(savedInstanceState: Bundle?) {
        initTitleView(true, R.string.scan_activate)
        smartDoneTv.click {
            CydevioSDK.getInstance().activeByQrCode(smartCodeEt.text.toString(), intent.getStringExtra("ticket"), object : CydevioCallBack<String> {
                override fun result(userId: String) {
                    CydevioSDK.getInstance().activeToken(userId, this@MainActivity)
                }

                override fun error(errorCode: Int, errorMsg: String) {
                    showCustomToast(errorMsg)
                }
            })
        }
    }
}
