package com.rentedex.rongyun.activity

import android.app.Dialog
import com.rentedex.cmp.R
import com.rentedex.cmp.common.extentions.getFileTruePath
import com.rentedex.cmp.common.extentions.removeFileScheme
import com.rentedex.cmp.common.extentions.safetyDismiss
import com.rentedex.cmp.common.extentions.toast
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message
import io.rong.message.MediaMessageContent

/**
 * Completion handler for one type 2 or 3 item in a batch save. It shares successCount with the
 * rest of the batch, as the picture callback does.
 */
class DownloadAllMediaCallback(
    private val info: MultiPictureActivity.ItemInfo,
    private val outer: DownloadAllClick,
    private val successCount: kotlin.jvm.internal.Ref.IntRef,
    private val dialog: Dialog?
) : IRongCallback.IDownloadMediaMessageCallback {
    override fun onSuccess(p0: Message?) {
        // Type 2 is saved as a video; any other type is saved as a picture.
        if (info.type == 2) {
            com.rentedex.touchgallery.util.MediaUtil.saveVideoToGallary(
                outer.outer.baseContext,
                (info.message.content as? MediaMessageContent)?.localPath.getFileTruePath().removeFileScheme()
            )
        } else {
            com.rentedex.touchgallery.util.MediaUtil.savePictrueToGallary(
                outer.outer.baseContext,
                (info.message.content as? MediaMessageContent)?.localPath.getFileTruePath().removeFileScheme()
            )
        }
        // The batch finishes when the shared count equals the number of selected items at this
        // moment.
        successCount.element++
        if (successCount.element == outer.outer.lists.filter { it.isSelected }.size) {
            outer.outer.titledLL.rightDefaultTv?.performClick()
            toast(outer.outer.getString(R.string.finish_download))
            dialog?.safetyDismiss()
        }
    }

    override fun onProgress(p0: Message?, p1: Int) {
    }

    override fun onCanceled(p0: Message?) {
    }

    /**
     * Failure ends the dialog without counting, so the finish step is skipped.
     */
    override fun onError(p0: Message?, p1: RongIMClient.ErrorCode?) {
        toast(p1?.message)
        dialog?.safetyDismiss()
    }
}
