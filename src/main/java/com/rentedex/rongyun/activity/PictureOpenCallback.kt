/*
 * Opens TouchGalleryActivity for one picture once FromGetter reports its source string. The local
 * URI is sent as the only entry in "urls". When the holder's item is an ImageMessage with a large
 * image URI, that URI is sent in "netUrls"; otherwise null is sent.
 */
package com.rentedex.rongyun.activity

import android.content.Intent
import android.net.Uri
import com.rentedex.rongyun.utile.FromGetter
import com.rentedex.touchgallery.TouchGalleryActivity
import io.rong.message.ImageMessage

class PictureOpenCallback(private val listener: PictureClickListener, private val uri: Uri) : FromGetter.CallBack {
    override fun onResult(s: String) {
        val intent = Intent(listener.holder.adapter.activity.baseContext, TouchGalleryActivity::class.java)
        // The index is 0 because "urls" holds only one entry.
        intent.putExtra("showIndex", 0)
        intent.putExtra("urls", arrayOf(uri.toString()))
        // The item is looked up by the holder's position at the time the callback runs.
        val messageContent = listener.holder.adapter.activity.lists[listener.holder.position].message.content
        val netUrls = if (messageContent is ImageMessage) {
            messageContent.getLargeImageUri()?.let { arrayListOf(it.toString()) }
        } else {
            null
        }
        intent.putExtra("netUrls", netUrls)
        intent.putExtra("showOptions", true)
        intent.putExtra("showSave", true)
        intent.putExtra("saveRecord", true)
        // The string from FromGetter is passed through unchanged as "from".
        intent.putExtra("from", s)
        listener.holder.adapter.activity.startActivity(intent)
    }
}
