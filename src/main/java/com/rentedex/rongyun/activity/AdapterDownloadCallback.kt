package com.rentedex.rongyun.activity

import com.rentedex.cmp.R
import com.rentedex.cmp.common.extentions.toast
import com.rentedex.rongyun.utile.RongyunDownloadFileInfoManager
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message

class AdapterDownloadCallback(val outer: DownloadClickListener) : IRongCallback.IDownloadMediaMessageCallback {
    override fun onSuccess(p0: Message?) {
        // View changes are posted with runOnUiThread. The download record is added outside it and
        // reports back through its own callback.
        outer.outer.outer.runOnUiThread(AdapterDownloadSuccessUi(this))
        RongyunDownloadFileInfoManager.addRecord(outer.outer.outer, p0, callback = AdapterDownloadSuccessRecord(this, p0))
    }

    override fun onProgress(p0: Message?, p1: Int) {
        outer.outer.outer.runOnUiThread(AdapterDownloadProgressUi(this, p1))
    }

    /**
     * Cancellation leaves the item's UI unchanged.
     */
    override fun onCanceled(p0: Message?) {
    }

    override fun onError(p0: Message?, p1: RongIMClient.ErrorCode?) {
        outer.outer.outer.runOnUiThread(AdapterDownloadErrorUi(this))
        // The failure toast is shown alongside the error-state UI.
        toast(outer.outer.outer.resources.getString(R.string.download_manager_failed))
    }
}
