/*
 * Image version of DownloadAllMediaCallback for type 1 items. After the SDK download it saves the
 * ImageMessage's local path to the gallery and raises the counter shared with DownloadAllClick.
 */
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
import java.util.concurrent.atomic.AtomicInteger

class DownloadAllPictureCallback(
    private val info: MultiPictureActivity.ItemInfo,
    private val click: DownloadAllClick,
    private val successCount: AtomicInteger,
    private val dialog: Dialog?
) : IRongCallback.IDownloadMediaMessageCallback {
    override fun onSuccess(message: Message?) {
        com.rentedex.touchgallery.util.MediaUtil.savePictrueToGallary(
            click.activity.baseContext,
            (info.message.content as? ImageMessage)?.localPath.getFileTruePath().removeFileScheme()
        )
        successCount.incrementAndGet()
        // Each callback checks the count right after its own increment, so only the one that
        // reaches the selection size finishes the batch.
        if (successCount.get() == click.activity.lists.filter { it.isSelected }.size) {
            click.activity.titledLL.rightDefaultTv?.performClick()
            toast(click.activity.getString(R.string.finish_download))
            dialog?.safetyDismiss()
        }
    }

    override fun onProgress(message: Message?, progress: Int) {
    }

    override fun onCanceled(message: Message?) {
    }

    /**
     * An error dismisses the dialog shared by all items and shows the SDK's error text. The
     * counter is not increased.
     */
    override fun onError(message: Message?, errorCode: RongIMClient.ErrorCode?) {
        toast(errorCode?.message)
        dialog?.safetyDismiss()
    }
}
