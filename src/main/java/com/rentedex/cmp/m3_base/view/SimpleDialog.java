/*
 * Builds an AlertDialog once, from a title and OptionDialog.Option items; a tap hands the whole
 * Option, not only its data, to OnItemClick.
 */
package com.rentedex.cmp.m3_base.view;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.List;

/** A titled list of choices; the chosen one goes to the listener. */
public class SimpleDialog {
    public interface OnItemClick {
        void onClick(OptionDialog.Option item);
    }

    private final AlertDialog dialog;

    public SimpleDialog(Activity activity, String title, List<OptionDialog.Option> options, OnItemClick listener) {
        String[] texts = new String[options.size()];
        // Texts are filled in list order, so the tapped row index "which" picks the same Option
        // back out of the list.
        for (int i = 0; i < texts.length; i++) texts[i] = options.get(i).text;
        dialog = new AlertDialog.Builder(activity).setTitle(title)
                .setItems(texts, (d, which) -> listener.onClick(options.get(which))).create();
    }

    public void show() {
        dialog.show();
    }
}
