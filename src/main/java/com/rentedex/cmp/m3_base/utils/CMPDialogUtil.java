package com.rentedex.cmp.m3_base.utils;

import android.app.Activity;
import android.app.Dialog;

import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile;

public class CMPDialogUtil {
    /** A button of an alert was tapped: the dialog and the button's index. */
    public abstract static class DilagOnClickButton {
        private Dialog dialog;

        public abstract void buttonOnClick(Dialog dialog, int index);

        void attach(Dialog dialog) {
            this.dialog = dialog;
        }

        /** Closes the alert this listener belongs to. */
        public void dismiss() {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
        }
    }

    /** The alert of the app's dialogs (see CMPDialogUtile). */
    public static Dialog showAlertView(Activity activity, CMPDialogEntity entity, DilagOnClickButton listener) {
        return CMPDialogUtile.showAlertView(activity, entity, listener);
    }

    public static Dialog showProgressDialog(Activity activity) {
        return CMPDialogUtile.showProgressDialog(activity, null);
    }

    public static void bind(DilagOnClickButton listener, Dialog dialog) {
        listener.attach(dialog);
    }
}
