package com.rentedex.rongyun.activity

import android.view.View
import com.rentedex.cmp.R
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity
import com.rentedex.cmp.m3_base.utils.CMPDialogUtil

/**
 * Asks for confirmation before deleting; DeleteConfirmListener handles the chosen button.
 */
class DeleteClick(val outer: MultiPictureActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        CMPDialogUtil.showAlertView(
            outer,
            CMPDialogEntity().apply {
                message = outer.getString(R.string.delete_tip)
                // Button order is confirm first, then cancel.
                setButtonTitles(arrayListOf(outer.getString(R.string.perform), outer.getString(cn.jzvd.R.string.cancel)))
            },
            DeleteConfirmListener(this)
        )
    }
}
