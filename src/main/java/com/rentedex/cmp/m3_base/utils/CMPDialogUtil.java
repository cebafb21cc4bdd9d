package com.rentedex.cmp.m3_base.utils;

import android.app.Dialog;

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

    public static void bind(DilagOnClickButton listener, Dialog dialog) {
        listener.attach(dialog);
    }
}
