package com.rentedex.cmp.m3_base.utils;

import android.content.Context;

import com.rentedex.rongyun.utile.RongyunDownloadFileInfoManager;

import io.rong.imlib.model.Message;

/** Calls from the HTTP layer into the IM part, kept in one place. */
public class CMPDecoupledUtil {
    public static void RongyunDownloadFileInfoManagerAddRecord(Context context, Message message, boolean isNotImage) {
        RongyunDownloadFileInfoManager.INSTANCE.addRecord(context, message, isNotImage, null);
    }
}
