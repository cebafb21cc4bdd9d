/*
 * Saves every selected item of the multi-picture activity to the gallery, first downloading it
 * through the messaging SDK when no local file exists. Type 1 items are images found through the
 * large or thumbnail URI. Types 2 and 3 use the media content's local path, and type 2 is saved as
 * a video. Each save raises one shared counter, whether the save happens here or in
 * DownloadAllPictureCallback or DownloadAllMediaCallback. The save that makes the count equal the
 * number of selected items clicks the title's right button, shows a finish toast and dismisses the
 * progress dialog.
 */
package com.rentedex.rongyun.activity

import android.net.Uri
import android.view.View
import com.rentedex.cmp.R
import com.rentedex.cmp.common.extentions.getFileTruePath
import com.rentedex.cmp.common.extentions.removeFileScheme
import com.rentedex.cmp.common.extentions.safetyDismiss
import com.rentedex.cmp.common.extentions.toast
import com.rentedex.cmp.downloadManagement.DownloadedFileInfoManager
import com.rentedex.cmp.m3_base.utils.CMPDialogUtil
import io.rong.imkit.RongIM
import io.rong.message.ImageMessage
import io.rong.message.MediaMessageContent
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

class DownloadAllClick(val activity: MultiPictureActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        // The callbacks created below share and increment this one counter.
        val successCount = AtomicInteger()
        // The dialog may be null, so every dismissal uses a safe call.
        val dialog = CMPDialogUtil.showProgressDialog(activity)
        // The selection is filtered again at each completion check and is not captured here, so
        // the target is the selection size at the moment of the check.
        activity.lists.filter { it.isSelected }.forEach { info ->
            when (info.type) {
                1 -> {
                    var largeUri: Uri? = null
                    // Uses the large image URI first and falls back to the thumbnail URI. If both
                    // are null, nothing is done for this item.
                    if (info.message.content is ImageMessage) {
                        largeUri = (info.message.content as ImageMessage).getLargeImageUri()
                    }
                    if (largeUri == null) {
                        largeUri = (info.message.content as? ImageMessage)?.thumUri
                    }
                    if (largeUri != null) {
                        // A scheme starting with "http" also covers "https". A remote image uses
                        // the copy that DownloadedFileInfoManager recorded under the URI string,
                        // or else the message's local path.
                        val file = if (largeUri.scheme?.startsWith("http") == true ||
                            largeUri.scheme?.startsWith("https") == true
                        ) {
                            val path = DownloadedFileInfoManager
                                .getDownloadedFile(largeUri.toString())
                            if (path != null) {
                                File(path)
                            } else {
                                File(
                                    (info.message.content as? ImageMessage)?.localPath
                                        .getFileTruePath().removeFileScheme()
                                )
                            }
                        } else {
                            // A local URI is read as a file path. A null path becomes File(""),
                            // which never exists, so the item is downloaded instead.
                            File(largeUri.path ?: "")
                        }
                        // An existing file is saved at once on the click's thread, and the counter
                        // is checked right away.
                        if (file.exists()) {
                            com.rentedex.touchgallery.util.MediaUtil.savePictrueToGallary(
                                activity.baseContext,
                                file.absolutePath
                            )
                            successCount.incrementAndGet()
                            // Example: with 3 items selected, the increment that brings the count
                            // to 3 triggers completion, whether it happens here or in a download
                            // callback.
                            if (successCount.get() == activity.lists.filter { it.isSelected }.size) {
                                activity.titledLL.rightDefaultTv?.performClick()
                                toast(activity.getString(R.string.finish_download))
                                dialog?.safetyDismiss()
                            }
                        } else {
                            // The callback saves the image after the SDK finishes and raises the
                            // same counter.
                            RongIM.getInstance().downloadMediaMessage(
                                info.message,
                                DownloadAllPictureCallback(info, this, successCount, dialog)
                            )
                        }
                    }
                }
                2, 3 -> {
                    var file: File? = null
                    // A file is used only when the content is MediaMessageContent with a non-null
                    // localPath. Otherwise file stays null and the item is downloaded.
                    if (info.message.content is MediaMessageContent) {
                        if ((info.message.content as MediaMessageContent).localPath != null) {
                            file = File((info.message.content as? MediaMessageContent)?.localPath?.path ?: "")
                        }
                    }
                    if (file != null && file.exists()) {
                        // The existence check uses localPath.path, but the save gets the path
                        // after getFileTruePath and removeFileScheme.
                        if (info.type == 2) {
                            com.rentedex.touchgallery.util.MediaUtil.saveVideoToGallary(
                                activity.baseContext,
                                (info.message.content as? MediaMessageContent)?.localPath.getFileTruePath().removeFileScheme()
                            )
                        } else {
                            com.rentedex.touchgallery.util.MediaUtil.savePictrueToGallary(
                                activity.baseContext,
                                (info.message.content as? MediaMessageContent)?.localPath.getFileTruePath().removeFileScheme()
                            )
                        }
                        successCount.incrementAndGet()
                        if (successCount.get() == activity.lists.filter { it.isSelected }.size) {
                            activity.titledLL.rightDefaultTv?.performClick()
                            toast(activity.getString(R.string.finish_download))
                            dialog?.safetyDismiss()
                        }
                    } else {
                        RongIM.getInstance().downloadMediaMessage(
                            info.message,
                            DownloadAllMediaCallback(info, this, successCount, dialog)
                        )
                    }
                }
            }
        }
    }
}
