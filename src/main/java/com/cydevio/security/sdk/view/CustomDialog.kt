/*
 * Shows a centered message dialog with a confirm button and an optional cancel button, reading the
 * message and button texts from the fragment arguments under the companion keys. onCreateView
 * inflates the layout, and onStart binds texts, click handlers and window size on every start.
 * Both buttons pass the hosting Dialog to replaceable listeners whose default is to dismiss it.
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
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.cydevio.security.sdk.R
import com.cydevio.security.sdk.ext.click

class CustomDialog : DialogFragment() {
    companion object{
        const val MSG_KEY="msg_key"
        const val SURE_KEY="sure_key"
        const val CANCEL_KEY="cancel_key"
    }

    private lateinit var dialogView:View

    /**
     * Looked up at tap time, so a lambda assigned after showing still applies.
     */
    var sureListener:(Dialog)->Unit= {
        it.dismiss()
    }
    var cancelListener:(Dialog)->Unit= {
        it.dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogView = inflater.inflate(R.layout.sdk_dialog_custom, container, false)
        return dialogView
    }

    override fun onStart() {
        super.onStart()
        // Each value is null when its key is absent or no arguments were set; a null text renders
        // as empty.
        val msgText=arguments?.getString(MSG_KEY)
        val sureText=arguments?.getString (SURE_KEY )
        val cancelText=arguments?.getString(CANCEL_KEY)

        requireView().findViewById<TextView>(R.id.msgTv).apply {
            text=msgText
        }
        // Hides the whole cancel group when CANCEL_KEY is missing or empty, leaving only the
        // confirm button.
        requireView().findViewById<Group>(R.id.group).apply {
            visibility =if (cancelText.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        requireView().findViewById<TextView>(R.id.cancelTv).apply {
            text=cancelText
        }
        requireView().findViewById<TextView>(R.id.sureTv).apply {
            text=sureText
        }

        requireView().findViewById<TextView>(R.id.sureTv).click {
            sureListener.invoke(dialog!!)
        }
        requireView().findViewById<TextView>(R.id.cancelTv).click {
            cancelListener.invoke(dialog!!)
        }

        dialog?.window?.apply{
            //设置位置
            val params = attributes
            params.gravity = Gravity.CENTER
            //设置宽度
            val metrics = resources.displayMetrics
            // Three quarters of the display width, truncated: 1080 px gives 810.
            params.width = (metrics.widthPixels * 0.75).toInt()
            attributes = params
            setBackgroundDrawable(
                ContextCompat.getDrawable(
                    this@CustomDialog.context!!,
                    R.drawable.sdk_dialog_bg
                )
            )
        }
    }
}
