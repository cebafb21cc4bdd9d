/*
 * Answers navigation calls from web pages: reading page parameters, pushing and popping pages,
 * closing the web view, gesture and lock settings, and questions about the pad detail area.
 * syncExecute serves the two parameter reads, and asyncExecute routes each other action by name
 * and reports through the callback. The static paramsMap is shared by all instances: replaceTop in
 * a host that is not a FragmentWeb stores parameters under the web view's tag, and getParams reads
 * them back by webviewId. pushPage runs on the UI thread and resolves in-app URLs through
 * handleUrl.
 */
package com.rentedex.cmp.jsBrige;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cmp.jsbridge.plugin.core.CmpBridge;
import cmp.jsbridge.util.Result;
import cmp.jsbridge.util.ResultError;
import cmp.jsbridge.util.ResultSuccess;

import com.rentedex.cmp.R;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.UrlUtils;
import com.rentedex.cmp.m3_base.entity.StackPageInfo;
import com.rentedex.cmp.m3_base.utils.M3OrientationControl;
import com.rentedex.cmp.m3_base.utils.UrlInterceptParserUtil;
import com.rentedex.cmp.ui.WebViewActivity;
import com.rentedex.cmp.ui.main.MainActivity;
import com.rentedex.cmp.ui.main.PadMainActivity;
import com.rentedex.cmp.ui.main.ftagment.FragmentWeb;
import com.rentedex.cmp.utiles.intent.CMPIntentUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：该类主要用于 pushpage、popPage及pad端详情相关api的相应
 */
public class CMPNavigationPlugin extends CmpBridge {

    private static final String ACTION_GET_PARAMS = "getParams";
    private static final String ACTION_GET_BACK_PARAMS = "getBackParams";
    private static final String ACTION_POP_PAGE = "popPage";
    private static final String ACTION_PUSH_PAGE = "pushPage";
    private static final String ACTION_CLOSE_WEBVIEW = "webviewDestroy";
    private static final String ACTION_CLEARDETAILPAD = "clearDetailPad";
    private static final String ACTION_ISINDETAILPAD = "isInDetailPad";
    private static final String ACTION_ISDETAILEMPTY = "isDetailEmpty";
    private static final String ACTION_HIDETITLEDIVIDER = "hideTitleDivider";
    private static final String ACTION_LOCKPAGEONPAD = "lockPageOnPad";  // 锁定 pad 端详情界面
    private static final String ACTION_SET_GESTURE = "setGestureBackState";
    /**
     * Keyed by web view tag, written by pushPage and read by getParams; entries are never removed
     * here.
     */
    private static HashMap<String, String> paramsMap = new HashMap<>();

    @Override
    public Result syncExecute(String action, String data) {
        // Starts as "" rather than null, so any action other than the two parameter reads also
        // returns an empty success, and super.syncExecute is reached only when a parameter read
        // returns null.
        String param = "";
        if (ACTION_GET_PARAMS.equals(action)) {
            param = getParams(data);
        } else if (ACTION_GET_BACK_PARAMS.equals(action)) {
            param = getBackParams(data);
        }
        if (param != null) {
            if ("".equals(param)) {
                return new ResultSuccess(param);
            } else {
                // A JSON object string is returned parsed; anything else, such as the array
                // "[{\"id\":\"p1\"}]", fails to parse and is returned as the raw string.
                try {
                    JSONObject obj = new JSONObject(param);
                    return new ResultSuccess(obj);
                } catch (Exception e) {
                    return new ResultSuccess(param);
                }
            }
        }
        return super.syncExecute(action, data);
    }

    @Override
    public boolean asyncExecute(String action, String data, CallbackContext callbackContext) {
        if (ACTION_SET_GESTURE.equals(action)) {
            try {
                JSONObject obj = new JSONObject(data);
                // A missing "state" key enables the gesture; invalid JSON data is reported as an
                // error.
                boolean isAble = obj.optBoolean("state", true);
                setGestureState(isAble, callbackContext);

            } catch (Exception e) {
                callbackContext.error();
            }
            return true;
        } else if (ACTION_LOCKPAGEONPAD.equals(action)) {
            // 锁定 pad 端详情界面
            boolean state = true;
            try {
                JSONObject obj = new JSONObject(data);
                // Invalid JSON leaves state at true, and the call succeeds whether or not the host
                // is a pad.
                state = obj.optBoolean("state", true);
            } catch (Exception e) {
            }
            if (cordova.getActivity() instanceof PadMainActivity) {
                if (cordova.getFragment() instanceof FragmentWeb) {
                    ((FragmentWeb) cordova.getFragment()).setLocked(state);
                }
                callbackContext.success();
            } else {
                callbackContext.success();
            }
            return true;
        }

        if (ACTION_PUSH_PAGE.equals(action)) {
            try {
                final JSONObject obj = new JSONObject(data);
                // Parsing happens on the calling thread, while pushPage itself is posted to the UI
                // thread; the callback fires from there.
                getActivity().runOnUiThread(() -> pushPage(obj, callbackContext));
            } catch (JSONException e) {
                e.printStackTrace();
                callbackContext.error();
            }
            return true;
        } else if (ACTION_POP_PAGE.equals(action)) {
            try {
                JSONObject obj = new JSONObject(data);
                // Unlike pushPage, popPage runs on the calling thread.
                popPage(obj, callbackContext);
            } catch (JSONException e) {
                e.printStackTrace();
                callbackContext.error();
            }
            return true;
        } else if (ACTION_CLOSE_WEBVIEW.equals(action)) {
            destroyWebview(data);
            return true;
        } else if (ACTION_CLEARDETAILPAD.equals(action)) {
            if (cordova.getActivity() instanceof PadMainActivity) {
                ((PadMainActivity) cordova.getActivity()).clearCurDetail(cordova.getFragment());
            }
            callbackContext.success();
            return true;
        } else if (ACTION_ISINDETAILPAD.equals(action)) {
            if (cordova.getFragment() != null && cordova.getActivity() instanceof PadMainActivity) {
                boolean isInDetail = false;
                isInDetail = ((PadMainActivity) cordova.getActivity()).isFragmentInDetailArea(cordova.getFragment());
                // Answers 1 for detail area and 0 otherwise; 2 means the host is not a
                // PadMainActivity or has no fragment.
                callbackContext.success(isInDetail ? 1 : 0);
            } else {
                callbackContext.success(2);
            }
            return true;
        } else if (ACTION_ISDETAILEMPTY.equals(action)) {
            if (cordova.getFragment() != null && cordova.getActivity() instanceof PadMainActivity) {
                boolean isDetailEmpty = false;
                isDetailEmpty = ((PadMainActivity) cordova.getActivity()).isDetailEmpty();
                callbackContext.success(isDetailEmpty ? 1 : 0);
            } else {
                callbackContext.success(2);
            }
            return true;
        } else if (ACTION_HIDETITLEDIVIDER.equals(action)) {
            // data must be a plain decimal integer string such as "1"; the value goes to
            // cordova.onMessage unchanged.
            int state = Integer.valueOf(data);
            cordova.onMessage(ACTION_HIDETITLEDIVIDER, state);
            callbackContext.success();
            return true;
        }
        return super.asyncExecute(action, data, callbackContext);
    }

    private void setGestureState(boolean state, CallbackContext callbackContext) {

        // Only a WebViewActivity host that is not also a MainActivity can change swipe-back; any
        // other host gets an error.
        if (getActivity() instanceof WebViewActivity && !(cordova.getActivity() instanceof MainActivity)) {
            WebViewActivity ac = ((WebViewActivity) getActivity());
            ac.setSwipeAble(state);
            callbackContext.success();
        } else {
            callbackContext.error();
        }
    }

    private String getParams(String data) {
        String webviewId = "";
        try {
            JSONObject param = new JSONObject(data);
            webviewId = param.optString("webviewId");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A FragmentWeb host answers from its own parameters and the webviewId is ignored; other
        // hosts look it up in paramsMap, and an unknown or empty id gives "".
        if (getFragment() instanceof FragmentWeb) {
            return ((FragmentWeb) getFragment()).getParams();
        } else {
            if (!TextUtils.isEmpty(webviewId)) {
                if (paramsMap.containsKey(webviewId)) {
                    return paramsMap.get(webviewId);
                }
            }
            return "";
        }
    }

    private String getBackParams(String data) {
        if (getFragment() instanceof FragmentWeb) {
            return ((FragmentWeb) getFragment()).getBackParams();
        } else {
            return "";
        }
    }

    /**
     * @param obj    {"backIndex":2,"param":"[{\"id\" : \"testPage1\"}]","options":{"animated" : true,"clearDetailPad" : true}}
     * @param callbackContext
     */
    private void popPage(JSONObject obj, CallbackContext callbackContext) {
        int backIndex = 0;
        String param = "";
        boolean isAnimated = false;
        boolean clearDetail = true;
        try {
            backIndex = obj.optInt("backIndex");
            param = obj.optString("param");
            // Without an "options" object optJSONObject returns null and this line throws, so the
            // page gets error 30002.
            isAnimated = obj.optJSONObject("options").optBoolean("animated");
            clearDetail = obj.optJSONObject("options").optBoolean("clearDetailPad", true);
            if (cordova.getFragment() instanceof FragmentWeb) {
                ((FragmentWeb) cordova.getFragment()).popPage(backIndex, param, isAnimated, clearDetail);
            } else {
                // A host that is not a FragmentWeb cannot pop inside itself, so its whole activity
                // is finished whatever backIndex says.
                cordova.getActivity().finish();
            }
            callbackContext.success();
        } catch (Exception e) {
            callbackContext.error(CMPToJsErrorEntityUtile.creatError(30002, "参数格式不对", e.toString()));
            e.printStackTrace();
        }
    }

    /**
     * 放到主线程中执行
     *
     * @param obj    {"url":"testPage2.html","param":"[{\"id\" : \"testPage1\"}]","options":{"animated" : true,"openWebview" : true}}
     * @param cMPCallbackContext
     */
    private void pushPage(JSONObject obj, final CallbackContext cMPCallbackContext) {
        try {
            String url = obj.optString("url");
            // Rejects the literal "null" that optString yields for a JSON null, and any
            // javascript: URL.
            if ("null".equals(url) || url == null || url.startsWith("javascript")) {
                cMPCallbackContext.error(new ResultError(url + " is not an expect url"));
                return;
            }

            hideSoftKeyboard(getEngine().getView());

            String param = obj.optString("param");
            boolean openWebview = obj.optJSONObject("options").optBoolean("openWebview");
            boolean isUseAnim = obj.optJSONObject("options").optBoolean("animated");
            boolean useNativebanner = obj.optJSONObject("options").optBoolean("useNativebanner");
            boolean replaceTop = obj.optJSONObject("options").optBoolean("replaceTop");
            boolean showOrientationButton = obj.optJSONObject("options").optBoolean("showOrientationButton", false);

            // 是否跳到详情区或者清空详情区
            boolean pushInDetailPad = obj.optJSONObject("options").optBoolean("pushInDetailPad", !(cordova.getActivity() instanceof PadMainActivity && ((PadMainActivity) cordova.getActivity()).isFragmentInListArea(cordova.getFragment())));

            // Clearing happens only if the option allows it (default true) and the caller is a
            // list-area fragment on a PadMainActivity.
            boolean clearDetailPad = obj.optJSONObject("options").optBoolean("clearDetailPad", true) && (cordova.getActivity() instanceof PadMainActivity && ((PadMainActivity) cordova.getActivity()).isFragmentInListArea(cordova.getFragment()));

            StackPageInfo pageInfo = new StackPageInfo(url, param, null, isUseAnim, true, useNativebanner);
            pageInfo.setShowOrientationButton(showOrientationButton);
            // The web view's tag is its id; a missing tag throws here and ends in error 30002.
            String webViewId = getEngine().getCordovaWebView().getView().getTag().toString();
            if (replaceTop) {
                String loadUrl = handleUrl(url, webViewId);
                if (loadUrl == null) {
                    cMPCallbackContext.error();
                    return;
                }
                pageInfo.setUrl(loadUrl);
                if (cordova.getFragment() instanceof FragmentWeb) {
                    ((FragmentWeb) cordova.getFragment()).setStatusBarColorRes(R.color.white_bg1);
                    ((FragmentWeb) cordova.getFragment()).replaceTop(pageInfo);
                } else {
                    // Stored so that a later getParams with this webviewId returns the parameters
                    // of the page loaded in place.
                    paramsMap.put(webViewId, param);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getFragment() != null) {
                                getFragment().onMessage("showTitle", useNativebanner);
                            }
                            getEngine().loadUrl(loadUrl, false);
                        }
                    });
                }
                cMPCallbackContext.success();
            } else if (!openWebview) {//内部跳转

                Intent intent = new Intent();
                intent.putExtra("pageInfo", pageInfo);
                // In-place loading assumes a FragmentWeb host; any other host ends in the 30002
                // error. A URL that handleUrl rejects is an error, as for replaceTop.
                String loadUrl = handleUrl(url, webViewId);
                if (loadUrl == null) {
                    cMPCallbackContext.error();
                    return;
                }
                pageInfo.setUrl(loadUrl);
                ((FragmentWeb) cordova.getFragment()).setStatusBarColorRes(R.color.white_bg1);
                ((FragmentWeb) cordova.getFragment()).loadInside(pageInfo);
                cMPCallbackContext.success();
            } else {//外部跳转
                // A push from a fragment that is not visible is dropped, no page opens and the page
                // hears an error.
                if (cordova.getFragment() != null && !cordova.getFragment().visible) {
                    LogUtils.e("xxxx", "the fragment is not visible when pushPage");
                    cMPCallbackContext.error();
                    return;
                }
                Intent intent = new Intent();
                // Each stacked web view gets a fresh id from System.nanoTime.
                String stackwebviewId = String.valueOf(System.nanoTime());
                if (!isUseAnim) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                }
                intent.putExtra("url", url);
                intent.putExtra("webViewId", stackwebviewId);
                intent.putExtra("isFromNative", false);
                intent.putExtra("pageInfo", pageInfo);
                intent.putExtra("useNativebanner", useNativebanner);
                // 设置是否跳转到详情区
                pushInDetailPad = !pushInDetailPad && (cordova.getActivity() instanceof PadMainActivity) && !((PadMainActivity) cordova.getActivity()).isFragmentInListArea(cordova.getFragment()) ? true : pushInDetailPad;
                intent.putExtra("pushInDetailPad", pushInDetailPad);
                // 设置是否清空详情区
                if (cordova.getActivity() instanceof PadMainActivity) {
                    // The earlier decision is kept only when there is a fragment and it is not
                    // itself in the detail area, so a detail page never clears its own area.
                    clearDetailPad = cordova.getFragment() != null && clearDetailPad && (!((PadMainActivity) cordova.getActivity()).isFragmentInDetailArea(cordova.getFragment()));
                    intent.putExtra("clearDetailPad", clearDetailPad);
                }
                CMPIntentUtil.startStackWebView(cordova.getActivity(), cordova.getFragment(), intent);
                cMPCallbackContext.success();
            }
        } catch (Exception e) {
            cMPCallbackContext.error(CMPToJsErrorEntityUtile.creatError(30002, "参数格式不对", e.toString()));
            e.printStackTrace();
        }
    }

    private void hideSoftKeyboard(View view) {
        try {
            // Focus is requested first so the view has a window token to close the keyboard from;
            // any failure is ignored.
            view.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {

        }
    }

    private String destroyWebview(String url) {
        // On a phone MainActivity nothing closes; on pads and any other host a FragmentWeb first
        // tries destorySelf and the activity is finished only when that returns false.
        if (cordova.getActivity() instanceof PadMainActivity || !(cordova.getActivity() instanceof MainActivity)) {
            if (cordova.getFragment() instanceof FragmentWeb && ((FragmentWeb) cordova.getFragment()).destorySelf()) {

            } else {
                cordova.getActivity().finish();
            }
        }
        return "";
    }

    /**
     * 补全相对地址并拼接 webviewId
     *
     * @param url       例如："/m3/apps/news/html/dataList.html?fragname=已发&catagory=1&rootName=信息管理"
     * @param webViewId
     * @return 处理后的地址，地址无效时返回 null
     */
    private String handleUrl(String url, String webViewId) {
        // A null, "null" or pure "#" fragment address cannot be resolved and yields null, which
        // callers report as an error.
        if (url == null || "null".equals(url) || url.startsWith("#")) {
            return null;
        }
        String header = "";
        try {
            Uri uri = Uri.parse(url);
            if (uri.getScheme() == null || "".equals(uri.getScheme())) {
                Uri pageUri = Uri.parse(getEngine().getUrl());
                header = pageUri.getScheme() + "://" + pageUri.getHost() + (pageUri.getPort() == -1 ? "" : (":" + pageUri.getPort()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        url = header + url;
        // When the parser marks the URL for replacement it is swapped for the replacement address,
        // and a failure there makes the whole URL invalid.
        if (UrlInterceptParserUtil.shouldRepalceLoadUrl(url)) {
            try {
                url = UrlInterceptParserUtil.ReplaceLoadUrl(url);
            } catch (Exception e) {
                return null;
            }
        }
        try {
            // Orientation for the target page is set before loading; errors here do not stop the
            // navigation.
            M3OrientationControl.setOrientation(cordova.getActivity(), url);
        } catch (Exception ignored) {

        }
        // The web view id is joined onto the final URL under the key "webviewId", which getParams
        // later reads back from the page.
        return UrlUtils.splicingUrl(url, "webviewId", webViewId);
    }
}
