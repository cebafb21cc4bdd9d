package com.cydevio.security.sdk.act.base

import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import com.eightbitlab.rxbus.Bus

/** The SDK's screens: the layout, the view set-up and the title in the action bar. */
abstract class BaseActivity : FragmentActivity() {

    abstract fun getLayoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    /** A screen that shows a secret keeps it out of screenshots and the recent-apps preview. */
    open fun isNeedProtect(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isNeedProtect()) window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(getLayoutId())
        initView(savedInstanceState)
    }

    fun initTitleView(showBack: Boolean = true, titleStrId: Int = 0, title: String? = null) {
        setTitle(title ?: if (titleStrId != 0) getString(titleStrId) else "")
        actionBar?.setDisplayHomeAsUpEnabled(showBack)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        Bus.unregister(this)
        super.onDestroy()
    }
}
