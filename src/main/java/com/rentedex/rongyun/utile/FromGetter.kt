package com.rentedex.rongyun.utile

import com.rentedex.cmp.cmpex.CMPErrorCode
import com.rentedex.cmp.m3_base.entity.CMPResultCallback
import io.rong.imlib.model.Message
import io.rong.imlib.model.UserInfo

/** Where a message's file came from: its sender's name (the sender's id when the server does not know them). */
class FromGetter(private val message: Message) {
    interface CallBack {
        fun onResult(s: String)
    }

    fun get(callBack: CallBack) {
        RongUserInfoUtil.getUserInfoByServer(message.senderUserId, object : CMPResultCallback<UserInfo> {
            override fun onSuccess(result: UserInfo) = callBack.onResult(result.name)

            override fun onError(error: CMPErrorCode?) = callBack.onResult(message.senderUserId ?: "")
        })
    }
}
