package com.rentedex.rongyun.utile

import android.content.Context
import com.rentedex.cmp.m3_base.db.`object`.CMPFileDownLoadInfo
import io.realm.Realm
import io.rong.imlib.model.Message
import io.rong.message.MediaMessageContent

/** Records the IM files downloaded to this device, so that the app's downloaded files list them. */
object RongyunDownloadFileInfoManager {
    /** Records the message's file (its address and where it lies); images are kept apart from other files. */
    fun addRecord(context: Context, message: Message?, isNotImage: Boolean = true, callback: ((Boolean) -> Unit)? = null) {
        val media = message?.content as? MediaMessageContent
        val path = media?.localPath?.path
        if (media?.mediaUrl == null || path == null) {
            callback?.invoke(false)
            return
        }
        val realm = Realm.getDefaultInstance()
        try {
            realm.beginTransaction()
            realm.copyToRealm(CMPFileDownLoadInfo(media.mediaUrl.toString(), if (isNotImage) "rong_file" else "rong_image", "im", "", path))
            realm.commitTransaction()
        } finally {
            realm.close()
        }
        callback?.invoke(true)
    }
}
