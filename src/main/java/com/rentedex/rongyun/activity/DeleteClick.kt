/*
 * Click handler that asks for confirmation before deleting by showing a two-button alert on the
 * activity. The choice is passed to DeleteConfirmListener, which gets this handler so it can reach
 * the activity.
 */
package com.rentedex.rongyun.activity

import android.view.View
import com.rentedex.cmp.R
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity
import com.rentedex.cmp.m3_base.utils.CMPDialogUtil

class DeleteClick(val activity: MultiPictureActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        CMPDialogUtil.showAlertView(
            activity,
            CMPDialogEntity().apply {
                message = activity.getString(R.string.delete_tip)
                setButtonTitles(arrayListOf(activity.getString(R.string.perform), activity.getString(cn.jzvd.R.string.cancel)))
            },
            DeleteConfirmListener(this)
        )
    }
}
