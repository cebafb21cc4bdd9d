package com.rentedex.cmp.utiles.intent;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.rentedex.cmp.common.utils.UrlUtils;
import com.rentedex.cmp.m3_base.entity.StackPageInfo;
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

    /** Opens a web screen from a page of the caller. */
    public static void startWebViewActivity(Activity activity, Fragment fragment, Intent intent) {
        fragment.startActivity(intent.setClass(activity, WebViewActivity.class));
    }

    /** Opens a web screen whose result goes back to the page. */
    public static void startWebViewActivityForResult(Activity activity, Fragment fragment, Intent intent, int requestCode) {
        fragment.startActivityForResult(intent.setClass(activity, WebViewActivity.class), requestCode);
    }

    /** The first page of a local H5 app (its entry is http://{appId}.m3.cmp/index.html), opened with the params. */
    public static StackPageInfo getStartAppPageInfo(String appId, String param, String backParam, String from, String page) {
        String url = UrlUtils.splicingUrl(UrlUtils.splicingUrl("http://" + appId + ".m3.cmp/index.html", "from", from), "page", page);
        return new StackPageInfo(url, param, backParam, false, true, true);
    }
}
