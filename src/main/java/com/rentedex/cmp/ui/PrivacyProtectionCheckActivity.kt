/*
 * Shows the privacy agreement page in a web view on a translucent screen that only its agree and
 * disagree buttons can close, and reports the choice through the static listener. Agree records
 * acceptance with PrivacyProtectionCheckUtil, finishes with a slide-out exit and calls onSuccess;
 * disagree does the same without recording anything and calls onFailed. The page URL is built and
 * loaded only in WebViewReady's onReady callback, while createViews puts the base class's web view
 * into the webview container.
 */
package com.rentedex.cmp.ui

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.rentedex.cmp.R
import com.rentedex.cmp.common.extentions.dpToPx
import com.rentedex.cmp.common.extentions.throttleFirstClick
import com.rentedex.cmp.common.utils.CMPStatusBarUtiles
import com.rentedex.cmp.libCommonTitle.TitledLinearLayout
import com.rentedex.cmp.lib_swipeclose.WindowIsTranslucentSetUtil
import com.rentedex.cmp.m3_base.activity.CMPBaseWebActivity
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity
import com.rentedex.cmp.m3_base.entity.SimpleCallBack
import java.util.Locale
import org.apache.cordova.WebViewReady

/**
 * Description
 *    隐私协议WebView
 */
class PrivacyProtectionCheckActivity : CMPBaseWebActivity() {
        /**
         * Static, so the callback must be set before this activity starts and is shared by every
         * instance; it is cleared when the screen finishes for good.
         */
        companion object {
                var listener: SimpleCallBack? = null
        }
        /**
         * Set in onCreate and read by getScreenShotPageTitle, so that method must not be called
         * before onCreate.
         */
        private lateinit var titleLL: TitledLinearLayout
        override fun onCreate(savedInstanceState: Bundle?) {
                super.onCreate(savedInstanceState)
                setContentView(R.layout.privacy_lrotection_check_activity)

                titleLL = findViewById(R.id.title_l_l)
                // The height is changed on the existing layout params object, which does not start
                // a layout pass by itself; requestLayout below makes the 34 dp bar take effect.
                titleLL.titleBar.layoutParams.height = dpToPx(34)
                titleLL.backLL.visibility = View.GONE
                titleLL.titleTv.text = getString(R.string.privacy_protection_agreement)
                titleLL.titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                titleLL.divider.visibility = View.GONE
                titleLL.requestLayout()

                val top = findViewById<View>(R.id.top)
                val bgTop = resources.getDrawable(R.drawable.round_top_half_14)
                // SRC_ATOP paints the color only over the drawable's opaque pixels, so the rounded
                // shape keeps its outline but takes the white_bg1 color; the agree button is
                // tinted the same way.
                bgTop.setColorFilter(resources.getColor(R.color.white_bg1), PorterDuff.Mode.SRC_ATOP)
                top.background = bgTop

                val agreeView = findViewById<View>(R.id.agree)
                val bgAgree = resources.getDrawable(R.drawable.round_max)
                bgAgree.setColorFilter(resources.getColor(R.color.theme_bgc), PorterDuff.Mode.SRC_ATOP)
                agreeView.background = bgAgree
                // Order matters: finish only schedules destruction, so listener is still set when
                // onSuccess runs, and onDestroy clears it afterwards.
                agreeView.throttleFirstClick{
                        PrivacyProtectionCheckUtil.setCheckedPrivacyProtection()
                        this@PrivacyProtectionCheckActivity.finish()
                        this@PrivacyProtectionCheckActivity.overridePendingTransition(0, R.anim.bottom_move_out)
                        listener?.onSuccess()
                }

                val disAgreeView = findViewById<View>(R.id.disagree)
                // Nothing is recorded here, so the agreement stays unaccepted.
                disAgreeView.throttleFirstClick{
                        this@PrivacyProtectionCheckActivity.finish()
                        this@PrivacyProtectionCheckActivity.overridePendingTransition(0, R.anim.bottom_move_out)
                        listener?.onFailed()
                }

                WebViewReady.listenOnUiThread(this, object : WebViewReady.CallBack {
                        override fun onReady() {
                                var url = "https://portal.example/privacy/index.html?language="
                                val locale = Locale.getDefault()
                                var language = locale.language + "-" + locale.country
                                // Chinese locales keep the full tag, e.g. zh_CN gives zh-CN;
                                // others such as fr_FR give fr-FR, except that the value becomes
                                // en when server info exists and versionCompare("2.8.0") returns
                                // false. A locale with no country yields a trailing dash, as in
                                // de-.
                                if ("zh" != locale.language) {
                                        if (ServerInfoManager.getServerInfo() != null) {
                                                if (!ServerInfoManager.versionCompare("2.8.0")) {
                                                        language = "en"
                                                }
                                        }
                                }
                                url += language
                                this@PrivacyProtectionCheckActivity.loadUrl(url)
                        }
                })
        }

        override fun onDestroy() {
                super.onDestroy()
                // A recreated screen keeps the callback; a finished one lets go of its caller.
                if (isFinishing) listener = null
        }

        /**
         * With back ignored here and swiping turned off in onStart, only the two buttons end the
         * screen.
         */
        override fun onBackPressed() {
                //屏蔽返回键
        }

        /**
         * Left empty, so whatever the base class does on an invalid session does not happen on
         * this screen.
         */
        override fun showSessionInvalidAlert(dialogEntity: CMPDialogEntity?) {

        }

        override fun createViews() {
                // The base class's web view is sized to fill the webview container and added to
                // it.
                val webView = this.appView.view
                webView.layoutParams =
                        FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                        )
                val webViewContainer = findViewById<FrameLayout>(R.id.webview)
                webViewContainer.addView(webView)
        }

        //截屏页面标题
        override fun getScreenShotPageTitle(): String {
                return titleLL.titleTv.text.toString()
        }

        override fun onStart() {
                super.onStart()
                // Runs on every start, not once, so the translucent window and the
                // half-transparent black status bar are applied again when the screen returns from
                // the background.
                WindowIsTranslucentSetUtil.convertActivityToTranslucent(this) { }
                CMPStatusBarUtiles.psetStatusBarBackgroundColor(this, Color.parseColor("#88000000"))
                setSwipeAble(false)
        }
}
