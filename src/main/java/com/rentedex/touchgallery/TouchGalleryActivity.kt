package com.rentedex.touchgallery

import android.app.Activity
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.rentedex.cmp.R
import com.rentedex.cmp.common.extentions.getFileTruePath
import com.rentedex.cmp.common.extentions.toast
import com.rentedex.touchgallery.util.MediaUtil
import io.rong.imlib.model.Message
import io.rong.message.ImageMessage

/**
 * Shows one of the pictures (extras urls, showIndex; or a chat's picture message, extra message) with whom it
 * came from (from); with showSave, a button saves it to the gallery.
 */
class TouchGalleryActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_touch_gallery)
        // The conversation's picture pager hands the message itself.
        val image = intent.getParcelableExtra<Message>("message")?.content as? ImageMessage
        val urls = intent.getStringArrayExtra("urls") ?: arrayOf((image?.localPath ?: image?.remoteUri).toString())
        val path = urls.getOrNull(intent.getIntExtra("showIndex", 0))?.let { Uri.parse(it) }.getFileTruePath()
        findViewById<ImageView>(R.id.iv_gallery_picture).setImageBitmap(BitmapFactory.decodeFile(path))
        findViewById<TextView>(R.id.tv_gallery_from).text = intent.getStringExtra("from")
        val save = findViewById<View>(R.id.tv_gallery_save)
        save.visibility = if (intent.getBooleanExtra("showSave", false)) View.VISIBLE else View.GONE
        save.setOnClickListener {
            toast(getString(if (MediaUtil.savePictrueToGallary(this, path) != null) R.string.saved_to_gallery else R.string.download_manager_failed))
        }
    }
}
