package com.rentedex.cmp.m3_base.view;

import android.app.Activity;
import android.app.AlertDialog;

/** A list of choices over the screen; the chosen one goes to the listener. */
public class OptionDialog {
    public interface OnOptionSelected<T> {
        void onSelected(T value);
    }

    /** A choice: the value handed on and the text shown. */
    public static class Option<T> {
        public final T data;
        final String text;

        public Option(T value, String text) {
            this.data = value;
            this.text = text;
        }
    }

    private final AlertDialog dialog;

    public <T> OptionDialog(Activity activity, Option<T>[] options, OnOptionSelected<T> listener) {
        String[] texts = new String[options.length];
        for (int i = 0; i < options.length; i++) texts[i] = options[i].text;
        dialog = new AlertDialog.Builder(activity).setItems(texts, (d, which) -> listener.onSelected(options[which].data)).create();
    }

    public OptionDialog(Activity activity, String[] options, OnOptionSelected<String> listener) {
        dialog = new AlertDialog.Builder(activity).setItems(options, (d, which) -> listener.onSelected(options[which])).create();
    }

    public void show() {
        dialog.show();
    }
}
