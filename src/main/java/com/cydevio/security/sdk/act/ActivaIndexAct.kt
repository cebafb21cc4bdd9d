/*
 * Entry screen with a scan action and a bind-user action. The bind entry shows only once a server
 * URL is stored. Each tap just launches another screen.
 */
package com.cydevio.security.sdk.act

import android.os.Bundle
import android.view.View
import com.cydevio.security.sdk.CydevioSDK
import com.cydevio.security.sdk.R
import com.cydevio.security.sdk.ShareUtils
import com.cydevio.security.sdk.act.base.BaseActivity
import com.cydevio.security.sdk.ext.click
import kotlinx.android.synthetic.main.sdk_act_activaindex.*
import org.jetbrains.anko.startActivity

internal class ActivaIndexAct : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.sdk_act_activaindex

    override fun initView(savedInstanceState: Bundle?) {
        scanRl.click {
            // The ticket is read at tap time, so the value passed is whatever is stored when the
            // user taps.
            MainActivity.startSmart(this, ShareUtils.getValue("initTicket"))
        }

        bindUserTv.click {
            startActivity<BindUserAct>()
        }
    }

    override fun onResume() {
        super.onResume()
        // This is rechecked on every resume, so the bind entry appears after a server URL is saved
        // elsewhere. A null and an empty value both hide it.
        bindUserTv.visibility = if (ShareUtils.getValue(CydevioSDK.KEY_SERVER_URL).isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
