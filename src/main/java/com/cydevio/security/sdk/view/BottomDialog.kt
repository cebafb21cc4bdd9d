/*
 * Shows a bottom-anchored action sheet with up to three optional action rows and a cancel row,
 * driven by strings in the fragment arguments under the companion keys. onCreateView inflates the
 * layout, and onStart then binds texts, visibility, click handlers and the window's gravity, width
 * and animation, so this is redone on every start. Each action row passes the hosting Dialog to
 * its replaceable listener, which by default just dismisses it.
 */
package com.cydevio.security.sdk.view

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.cydevio.security.sdk.R
import com.cydevio.security.sdk.ext.click

/**
 * 底部显示Dialog
 */
class BottomDialog : DialogFragment() {
    /**
     * Argument keys read in onStart; an action row whose key is missing or empty is hidden.
     */
    companion object {
        const val CANCEL_KEY = "cancel_key"
        const val BOTTOM1_KEY = "bottom1_key"
        const val BOTTOM2_KEY = "bottom2_key"
        const val BOTTOM3_KEY = "bottom3_key"
    }

    private lateinit var dialogView: View

    /**
     * Read when the row is tapped, not when it is bound, so a lambda assigned after showing still
     * takes effect.
     */
    var bottom1Listener: (Dialog) -> Unit = {
        it.dismiss()
    }
    var bottom2Listener: (Dialog) -> Unit = {
        it.dismiss()
    }

    var bottom3Listener: (Dialog) -> Unit = {
        it.dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogView = inflater.inflate(R.layout.sdk_dialog_bottom, container, false)
        return dialogView
    }

    override fun onStart() {
        super.onStart()
        // Falls back to the cancel string resource when the key is absent; with no arguments at
        // all the result is null and the cancel row shows empty text.
        val cancelText = arguments?.getString(CANCEL_KEY, getString(R.string.cancel))
        val bottom1Text = arguments?.getString(BOTTOM1_KEY)
        val bottom2Text = arguments?.getString(BOTTOM2_KEY)
        val bottom3Text = arguments?.getString(BOTTOM3_KEY)

        requireView().findViewById<TextView>(R.id.cancelTv).apply {
            text = cancelText
        }
        requireView().findViewById<TextView>(R.id.bottom1Tv).apply {
            visibility = if (bottom1Text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        requireView().findViewById<TextView>(R.id.bottom2Tv).apply {
            visibility = if (bottom2Text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        requireView().findViewById<TextView>(R.id.bottom3Tv).apply {
            visibility = if (bottom3Text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        // line1 follows bottom2Text and line2 follows bottom3Text, so with only BOTTOM1 and
        // BOTTOM3 set, bottom2Tv and line1 are gone while line2 stays visible.
        requireView().findViewById<View>(R.id.line1).apply {
            visibility = if (bottom2Text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        requireView().findViewById<View>(R.id.line2).apply {
            visibility = if (bottom3Text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        requireView().findViewById<TextView>(R.id.bottom1Tv).apply {
            text = bottom1Text
        }
        requireView().findViewById<TextView>(R.id.bottom2Tv).apply {
            text = bottom2Text
        }
        requireView().findViewById<TextView>(R.id.bottom3Tv).apply {
            text = bottom3Text
        }

        // Cancel dismisses directly and has no replaceable listener.
        requireView().findViewById<TextView>(R.id.cancelTv).click {
            dialog?.dismiss()
        }

        requireView().findViewById<TextView>(R.id.bottom1Tv).click {
            bottom1Listener.invoke(dialog!!)
        }
        requireView().findViewById<TextView>(R.id.bottom2Tv).click {
            bottom2Listener.invoke(dialog!!)
        }
        requireView().findViewById<TextView>(R.id.bottom3Tv).click {
            bottom3Listener.invoke(dialog!!)
        }
        //设置Dialog样式
        dialog?.window?.apply {
            //设置背景是透明
            setBackgroundDrawableResource(android.R.color.transparent)
            //设置动画样式
            setWindowAnimations(R.style.bottomDialog)
            //设置位置
            val params = attributes
            // attributes hands back the layout params; assigning them back is what applies gravity
            // and width, here the full display width, e.g. 1080 px.
            params.gravity = Gravity.BOTTOM
            //设置宽度
            val metrics = resources.displayMetrics
            params.width = metrics.widthPixels
            attributes = params
        }
    }
}
