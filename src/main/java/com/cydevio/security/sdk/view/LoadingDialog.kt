/*
 * Shows a frameless progress dialog with a rotating image and an optional message. newInstance
 * stores a non-null message in the arguments; onViewCreated shows it and starts the rotation,
 * onDestroy cancels it, and setText can change the message while the fragment is added.
 */
package com.cydevio.security.sdk.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.cydevio.security.sdk.R

/**
 * 等待提示
 */
class LoadingDialog:DialogFragment() {

    companion object{
        private const val MSG_KEY = "dialog_msg"

        /**
         * With a null msg no arguments are set, so loadingTv keeps the layout's own text.
         */
        fun newInstance(msg:String?):LoadingDialog{
            val dialog=LoadingDialog()
            msg?.let {
                val bundle=Bundle()
                bundle.putString(MSG_KEY,it)
                dialog.arguments=bundle
            }
            return dialog
        }
    }

    /**
     * Loaded on first use with the fragment's context.
     */
    private val animation: Animation by lazy {
        AnimationUtils.loadAnimation(context,R.anim.rotate_animation)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the style is in place before the dialog is built.
        setStyle(STYLE_NO_FRAME, R.style.dialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.sdk_dialog_progress,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        showDialog()
    }

    private fun showDialog(){
        arguments?.let {
            val msg = it.getString(MSG_KEY)
            requireView().findViewById<TextView>(R.id.loadingTv).apply {
                text=msg
            }
        }
        requireView().findViewById<ImageView>(R.id.loadingImg).startAnimation(animation)
    }

    override fun onDestroy() {
        animation.cancel()
        super.onDestroy()
    }

    /**
     * 设置提示信息
     */
    fun setText(msg: String) {
        // Ignored when not added or msg is empty; the new text is not stored in arguments, so a
        // recreated fragment shows the original message again.
        if (isAdded){
            if(msg.isNotEmpty()){
                requireView().findViewById<TextView>(R.id.loadingTv).apply {
                    text = msg
                }
            }
        }
    }
}
