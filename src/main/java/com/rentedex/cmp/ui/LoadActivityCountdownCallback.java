/*
 * Animates a loading label on LoadActivity's login button from a counting stream. The subscription
 * is stored on the activity so the activity can dispose it, and each tick rewrites the button text
 * unless login is enabled.
 */
package com.rentedex.cmp.ui;

import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.extentions.AndroidUtil;

import io.reactivex.disposables.Disposable;

class LoadActivityCountdownCallback implements AndroidUtil.CountDisposableJudgeCallback {

    final LoadActivity activity;

    LoadActivityCountdownCallback(LoadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        activity.disposable = disposable;
    }

    @Override
    public boolean onJudge(int i) {
        // Cycles through one to three dots, padded with spaces to three characters so the width
        // stays fixed; for example, tick 4 gives 4 % 3 + 1 = 2 dots and one space.
        int point = i % 3 + 1;
        StringBuilder sb = new StringBuilder();
        sb.append(activity.getTString(R.string.loading1));
        for (int k = 0; k < point; k++) sb.append(".");
        for (int k = 0; k < 3 - point; k++) sb.append(" ");
        sb.append("\t");
        if (!activity.loginEnable) {
            ((TextView) activity.contentLayout.findViewById(R.id.btn_login)).setText(sb.toString());
        }
        return false;
    }

}
