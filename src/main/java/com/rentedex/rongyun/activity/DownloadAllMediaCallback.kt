/*
 * Completes one type 2 or 3 item for DownloadAllClick after the SDK download. It saves the item as
 * a video for type 2 or as a picture otherwise, then adds to the counter shared with the click.
 * When the count reaches the number of selected items, it runs the same completion as the click:
 * it presses the title's right button, shows a finish toast and dismisses the dialog.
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
import io.rong.message.MediaMessageContent
import java.util.concurrent.atomic.AtomicInteger

class DownloadAllMediaCallback(
    private val info: MultiPictureActivity.ItemInfo,
    private val click: DownloadAllClick,
    private val successCount: AtomicInteger,
    private val dialog: Dialog?
) : IRongCallback.IDownloadMediaMessageCallback {
    override fun onSuccess(message: Message?) {
        if (info.type == 2) {
            com.rentedex.touchgallery.util.MediaUtil.saveVideoToGallary(
                click.activity.baseContext,
                (info.message.content as? MediaMessageContent)?.localPath.getFileTruePath().removeFileScheme()
            )
        } else {
            com.rentedex.touchgallery.util.MediaUtil.savePictrueToGallary(
                click.activity.baseContext,
                (info.message.content as? MediaMessageContent)?.localPath.getFileTruePath().removeFileScheme()
            )
        }
        successCount.incrementAndGet()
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
     * Any error shows the SDK's error text and dismisses the shared dialog for the whole batch,
     * even though other downloads may still be running.
     */
    override fun onError(message: Message?, errorCode: RongIMClient.ErrorCode?) {
        toast(errorCode?.message)
        dialog?.safetyDismiss()
    }
}
