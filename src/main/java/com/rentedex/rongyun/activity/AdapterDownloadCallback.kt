/*
 * Handles one media download started from the adapter, posting progress, success and error updates
 * to the activity's UI thread through small runnable classes that each get this callback. On
 * success it also stores a download record, handing over a follow-up callback built from this
 * object and the message. Cancellation is ignored.
 */
package com.rentedex.rongyun.activity

import com.rentedex.cmp.R
import com.rentedex.cmp.common.extentions.toast
import com.rentedex.rongyun.utile.RongyunDownloadFileInfoManager
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message

class AdapterDownloadCallback(val listener: DownloadClickListener) : IRongCallback.IDownloadMediaMessageCallback {
    override fun onSuccess(message: Message?) {
        listener.adapter.activity.runOnUiThread(AdapterDownloadSuccessUi(this))
        RongyunDownloadFileInfoManager.addRecord(listener.adapter.activity, message, callback = AdapterDownloadSuccessRecord(this, message))
    }

    override fun onProgress(message: Message?, progress: Int) {
        listener.adapter.activity.runOnUiThread(AdapterDownloadProgressUi(this, progress))
    }

    override fun onCanceled(message: Message?) {
    }

    override fun onError(message: Message?, errorCode: RongIMClient.ErrorCode?) {
        listener.adapter.activity.runOnUiThread(AdapterDownloadErrorUi(this))
        // The toast call is made here directly, not inside the runOnUiThread block posted just
        // above it.
        toast(listener.adapter.activity.resources.getString(R.string.download_manager_failed))
    }
}
