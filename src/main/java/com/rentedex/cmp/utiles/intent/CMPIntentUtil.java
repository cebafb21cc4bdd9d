package com.rentedex.cmp.utiles.intent;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.rentedex.cmp.ui.StackWebViewActivity;
import com.rentedex.cmp.ui.WebViewActivity;
import com.rentedex.cmp.ui.main.PadMainActivity;

/** Opening the web screens. */
public class CMPIntentUtil {
    /** The request of a pushed page; its result carries the params for the page that pushed it. */
    public static final int REQUEST_STACK_PAGE = 0x5701;

    /** Opens a pushed page: in the pad's detail area when asked there, else on a stack screen over the caller. */
    public static void startStackWebView(Activity activity, Fragment fragment, Intent intent) {
        if (activity instanceof PadMainActivity && intent.getBooleanExtra("pushInDetailPad", false)) {
            ((PadMainActivity) activity).pushDetail(intent);
            return;
        }
        intent.setClass(activity, StackWebViewActivity.class);
        if (fragment != null) fragment.startActivityForResult(intent, REQUEST_STACK_PAGE);
        else activity.startActivityForResult(intent, REQUEST_STACK_PAGE);
    }

    public static void startWebViewActivity(Activity activity, Intent intent) {
        activity.startActivity(intent.setClass(activity, WebViewActivity.class));
    }
}
