// Stand-in for the Eben pen SDK's pen picker (stubs/com/ebensz): a list of pens (black, blue, red;
// thin and thick); the one chosen goes to the callback.
package com.ebensz.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;

import com.ebensz.penpanel.PenPanel;

public class PenPickerView {
    private static final String[] NAMES = {"黑色 细", "黑色 粗", "蓝色 细", "红色 细"};
    private static final PenPanel.Pen[] PENS = {new PenPanel.Pen(Color.BLACK, 3f), new PenPanel.Pen(Color.BLACK, 8f),
            new PenPanel.Pen(Color.BLUE, 3f), new PenPanel.Pen(Color.RED, 3f)};
    private final Context context;
    private PenPanel.Callback callback;

    public PenPickerView(Context context, String packageName) {
        this.context = context;
    }

    public void onAdded(Object parent, PenPanel.Callback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, Object anchor) {
        new AlertDialog.Builder(activity).setItems(NAMES, (dialog, which) -> {
            if (callback != null) callback.sendPenChanged(context, PENS[which]);
        }).show();
    }
}
