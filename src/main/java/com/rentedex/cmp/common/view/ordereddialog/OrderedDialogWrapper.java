package com.rentedex.cmp.common.view.ordereddialog;

import android.app.Activity;

/**
 * A dialog (or screen) that waits its turn: on one activity, queued ones show one at a time, the
 * highest priority first; each tells when it is done so the next can show.
 */
public class OrderedDialogWrapper {
    public interface OnDismissListener {
        void notifyDismiss();
    }

    public interface OnShowCommandListener {
        void onShow(OnDismissListener dismissListener);
    }

    final int priority;
    final boolean cancelOthersOnFinish;
    final boolean showOnResume;
    Activity activity;
    OnShowCommandListener showCommand;

    public OrderedDialogWrapper(int priority, boolean cancelOthersOnFinish, boolean showOnResume) {
        this.priority = priority;
        this.cancelOthersOnFinish = cancelOthersOnFinish;
        this.showOnResume = showOnResume;
    }

    public OrderedDialogWrapper setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public OrderedDialogWrapper setOnShowCommandListener(OnShowCommandListener listener) {
        this.showCommand = listener;
        return this;
    }

    public void show() {
        OrderedDialogShowUtil.enqueue(this);
    }
}
