/*
 * Builds the app's dialogs for an activity and skips showing them while the activity is finishing,
 * though the dialog is still returned. Alerts place up to three button titles on the negative,
 * positive and neutral buttons and report the tapped button's index to an optional listener.
 */
package com.rentedex.cmp.utiles.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;
import com.rentedex.cmp.m3_base.utils.CMPDialogUtil;

import java.util.List;

/** The app's alerts and progress dialogs. */
public class CMPDialogUtile {
    /** Shows the alert; a tapped button closes it and tells the listener (if any) its index. */
    public static Dialog showAlertView(Activity activity, CMPDialogEntity entity, CMPDialogUtil.DilagOnClickButton listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(entity.getTitle()).setMessage(entity.getMessage());
        List<String> buttons = entity.getButtonTitles();
        DialogInterface.OnClickListener tapped = (d, w) -> {
            // The index follows the title list: negative is 0, positive 1 and neutral 2, so
            // tapping the second title reports 1.
            if (listener != null) listener.buttonOnClick((Dialog) d, w == DialogInterface.BUTTON_NEGATIVE ? 0 : w == DialogInterface.BUTTON_POSITIVE ? 1 : 2);
        };
        // Titles after the third are not shown.
        if (buttons.size() > 0) builder.setNegativeButton(buttons.get(0), tapped);
        if (buttons.size() > 1) builder.setPositiveButton(buttons.get(1), tapped);
        if (buttons.size() > 2) builder.setNeutralButton(buttons.get(2), tapped);
        AlertDialog dialog = builder.create();
        if (listener != null) CMPDialogUtil.bind(listener, dialog);
        if (!activity.isFinishing()) dialog.show();
        return dialog;
    }

    public static Dialog showProgressDialog(Activity activity, String message) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        // The user cannot cancel the progress dialog, so the caller must dismiss the returned
        // dialog.
        dialog.setCancelable(false);
        if (!activity.isFinishing()) dialog.show();
        return dialog;
    }
}
