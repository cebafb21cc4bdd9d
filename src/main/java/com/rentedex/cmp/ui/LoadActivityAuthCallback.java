/*
 * Reacts to the outcome of an auth check on LoadActivity. On success it queues the session check
 * on the activity's handler, notifies the dismiss listener and sets isAuthRight. On failure it
 * also sets isAuthRight, resets the view data, shows the login page and clears queued ordered
 * dialogs.
 */
package com.rentedex.cmp.ui;

import com.rentedex.cmp.common.view.ordereddialog.OrderedDialogShowUtil;
import com.rentedex.cmp.common.view.ordereddialog.OrderedDialogWrapper;
import com.rentedex.cmp.utiles.CheckAuthUtil;

class LoadActivityAuthCallback implements CheckAuthUtil.CallBack {

    final LoadActivity activity;
    final OrderedDialogWrapper.OnDismissListener dismissListener;

    LoadActivityAuthCallback(LoadActivity activity, OrderedDialogWrapper.OnDismissListener listener) {
        this.activity = activity;
        this.dismissListener = listener;
    }

    @Override
    public void onSuccess() {
        activity.mHandler.sendEmptyMessage(LoadActivity.C_RequestKey_checkSession);
        dismissListener.notifyDismiss();
        activity.isAuthRight.set(true);
    }

    @Override
    public void onFailed(int errorCode) {
        activity.isAuthRight.set(true);
        activity.initViewData(false);
        activity.showLogin();
        OrderedDialogShowUtil.clear(activity);
    }

    /**
     * Returns false; onSuccess calls notifyDismiss on the listener itself.
     */
    @Override
    public boolean needDismissWhenSuccess() {
        return false;
    }
}
