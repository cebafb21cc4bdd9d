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
import io.rong.message.ImageMessage

/**
 * Completion handler for one picture in a batch save. successCount is shared by the whole batch,
 * so whichever success brings it to the selected count finishes the batch.
 */
class DownloadAllPictureCallback(
    private val info: MultiPictureActivity.ItemInfo,
    private val outer: DownloadAllClick,
    private val successCount: kotlin.jvm.internal.Ref.IntRef,
    private val dialog: Dialog?
) : IRongCallback.IDownloadMediaMessageCallback {
    override fun onSuccess(p0: Message?) {
        com.rentedex.touchgallery.util.MediaUtil.savePictrueToGallary(
            outer.outer.baseContext,
            (info.message.content as? ImageMessage)?.localPath.getFileTruePath().removeFileScheme()
        )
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
     * An error dismisses the dialog but is not counted, so the finish step does not run for this
     * batch.
     */
    override fun onError(p0: Message?, p1: RongIMClient.ErrorCode?) {
        toast(p1?.message)
        dialog?.safetyDismiss()
    }
}
