/*
 * Dispatches navigation actions from the web page to native views. Most actions send a named
 * message with their argument through cordova.onMessage for the hosting screen to apply. The
 * tablet queries read state straight from PadMainActivity and answer 1, 0 or 2. pushPage either
 * loads the page inside the current FragmentWeb or starts a stacked web view from an Intent
 * carrying the url, a page-info object and detail-area flags. popPage hands the back count to
 * FragmentWeb or finishes the activity. Argument errors in the helper methods are caught and
 * reported as error 30002 with the exception text.
 */
package com.rentedex.cmp.plugins.webview;

import android.content.Intent;
import android.text.TextUtils;

import cmp.jsbridge.BridgeFragment;

import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.common.base.LifecycleFragment;
import com.rentedex.cmp.common.extentions.AndroidUtil;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.m3_base.entity.StackPageInfo;
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl;
import com.rentedex.cmp.ui.LeftButtonParams;
import com.rentedex.cmp.ui.StackWebViewActivity;
import com.rentedex.cmp.ui.WebViewActivity;
import com.rentedex.cmp.ui.main.PadMainActivity;
import com.rentedex.cmp.ui.main.ftagment.FragmentWeb;
import com.rentedex.cmp.utiles.intent.CMPIntentUtil;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导航统一管理插件
 */
public class CMPNavigationPlugin extends CordovaPlugin {
    private static final String ACTION_SetTitle = "setTitle";// 设置标题
    private static final String ACTION_SetBackButtonStyle = "setBackButtonStyle";// 设置返回按钮样式
    private static final String ACTION_SetCloseButtonHidden = "setCloseButtonHidden";//是否隐藏关闭按钮
    private static final String ACTION_HIDETITLEDIVIDER = "hideTitleDivider";//hide TitleBar Div

    private static final String ACTION_setNavigationBarHidden = "setNavigationBarHidden";// 设置导航栏显、隐
    private static final String ACTION_FORCE_LOAD_SYSTEM_WEBVIEW = "forceLoadSystemWebview";//强制使用系统webview打开
    private static final String ACTION_LOCKPAGEONPAD = "lockPageOnPad";//平板锁定当前页面
    private static final String ACTION_ISINDETAILPAD = "isInDetailPad";//是否在详情区
    private static final String ACTION_IS_FULL_SCREEN_MODE = "isFullScreenMode";//是否处于满屏模式
    private static final String ACTION_CLEARDETAILPAD = "clearDetailPad";//清空详情区
    private static final String ACTION_ISDETAILEMPTY = "isDetailEmpty";//详情区是否为空
    private static final String ACTION_SWITCH_FULL_SCREEN_MODE = "switchFullScreenMode";//开启/关闭 满屏模式
    private static final String ACTION_SetGestureBackState = "setGestureBackState";//android开启/关闭手势返回功能

    private static final String ACTION_SET_TITLE_COLOR = "setNavigationBarGlobalStyle";//设置标题栏颜色

    private static final String ACTION_PUSH_PAGE = "pushPage";
    private static final String ACTION_POP_PAGE = "popPage";

    /**
     * This only calls the base class; the plugin keeps no state, so each action reads the current
     * activity and fragment from cordova at call time.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);


    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Each matched action returns true so Cordova treats it as handled.
        if (ACTION_SetTitle.equals(action)) {//设置标题
            setTitle(args, callbackContext);
            return true;
        } else if (ACTION_SetBackButtonStyle.equals(action)) {//设置返回按钮样式
            setBackButtonStyle(args, callbackContext);
            return true;
        } else if (ACTION_SetCloseButtonHidden.equals(action)) {//是否隐藏关闭按钮
            setCloseButtonHidden(args, callbackContext);
            return true;
        } else if (ACTION_PUSH_PAGE.equals(action)) {//打开页面
            pushPage(args, callbackContext);
            return true;
        } else if (ACTION_POP_PAGE.equals(action)) {//弹出页面
            popPage(args, callbackContext);
            return true;
        } else if (ACTION_setNavigationBarHidden.equals(action)) {//设置导航栏显、隐
            // A missing or non-integer first argument makes get or the cast throw; the exception
            // is swallowed and 0 is sent, so true or "1" both leave isHidden at 0.
            int isHidden = 0;
            try {
                isHidden = (int) args.get(0);
            } catch (Exception ignored) {
            }
            cordova.onMessage(ACTION_setNavigationBarHidden, isHidden);
            callbackContext.success();
            return true;
        } else if ("addRightButton".equals(action)) {//创建右侧按钮（单按钮）
            // args.get throws JSONException when no argument is given, and that exception leaves
            // execute; any value type is forwarded unchanged.
            Object arg = args.get(0);
            cordova.onMessage("addRightButton", arg);
            callbackContext.success();
            return true;
        } else if ("addLeftButton".equals(action)) {//创建左侧按钮（多按钮）
            Object array = args.get(0);
            JSONArray jsArray = null;
            // Both an array of buttons and a single button object are accepted; a single object is
            // wrapped in a one-element array so the same parsing handles it.
            if (array instanceof JSONArray) {
                jsArray = (JSONArray) array;
            } else if (array instanceof JSONObject) {//单按钮按照json传
                jsArray = new JSONArray();
                jsArray.put(array);
            } else {
                callbackContext.error("params error");
                return true;
            }
            // The array is turned back into JSON text and mapped onto LeftButtonParams; a null
            // result is reported as "params error".
            ArrayList<LeftButtonParams> buttons = AndroidUtil.toObjArray(jsArray.toString(), LeftButtonParams.class);
            if (buttons == null) {
                callbackContext.error("params error");
                return true;
            }
            cordova.onMessage("addLeftButton", buttons);
            callbackContext.success();
            return true;
        } else if ("activeLeftButton".equals(action)) {//单按钮样式激活
            cordova.onMessage("activeLeftButton", args.get(0));
            callbackContext.success();
            return true;
        } else if (ACTION_SET_TITLE_COLOR.equals(action)) {//设置标题样式
            // The action setNavigationBarGlobalStyle is forwarded under the message id
            // setTitleBarDefaultStyle, so a receiver must listen for that id.
            cordova.onMessage("setTitleBarDefaultStyle", args.get(0));
            callbackContext.success();
            return true;
        } else if (ACTION_FORCE_LOAD_SYSTEM_WEBVIEW.equals(action)) {//强制使用系统webview打开
            // The first argument is cast to JSONObject; a missing url gives "" from optString. The
            // url and forceSystem=true go as extras to the activity started through CMPIntentUtil.
            JSONObject jsonObject = (JSONObject) args.get(0);
            String url = jsonObject.optString("url");
            Intent intent = new Intent();
            intent.putExtra("url", url);
            intent.putExtra("forceSystem", true);
            CMPIntentUtil.startWebViewActivity(cordova.getActivity(), intent);
            callbackContext.success();
            return true;
        } else if (ACTION_HIDETITLEDIVIDER.equals(action)) { // 隐藏titleBar下面的分隔线
            // optInt gives 0 for a missing or non-numeric argument.
            int hide = args.optInt(0);
            cordova.onMessage("hideTitleDivider", hide);
            callbackContext.success();
            return true;
        } else if (ACTION_SWITCH_FULL_SCREEN_MODE.equals(action)) {//切换全文模式
            JSONObject jsonObject = (JSONObject) args.get(0);
            boolean fullScreen = false;
            try {
                // Only the value 1 turns full-screen on; 0, 2 or a missing key all give false.
                fullScreen = jsonObject.optInt("fullScreen", 0) == 1;
            } catch (Exception e) {
            }
            cordova.onMessage("switchFullScreenMode", fullScreen);
            callbackContext.success();
            return true;
        } else if (ACTION_IS_FULL_SCREEN_MODE.equals(action)) {//判断当前是否全文模式 平板用的
            // Any activity other than PadMainActivity answers 0.
            if (cordova.getActivity() instanceof PadMainActivity) {
                boolean fullScreenMode = ((PadMainActivity) cordova.getActivity()).isFullScreenMode();
                callbackContext.success(fullScreenMode ? 1 : 0);
            } else {
                callbackContext.success(0);
            }
            return true;
        } else if (ACTION_CLEARDETAILPAD.equals(action)) { //清空详情区
            // clearCurDetail receives the current fragment cast to LifecycleFragment; other
            // activities do nothing but still get success.
            if (cordova.getActivity() instanceof PadMainActivity) {
                ((PadMainActivity) cordova.getActivity()).clearCurDetail((LifecycleFragment) cordova.getFragment());
            }
            callbackContext.success();
            return true;
        } else if (ACTION_SetGestureBackState.equals(action)) { // android开启/关闭手势返回功能
            JSONObject jsonObject = (JSONObject) args.get(0);
            boolean state = false;
            try {
                // A missing state key gives true, so a call without it enables swipe-back; only a
                // WebViewActivity applies the value, and every activity gets success.
                state = jsonObject.optBoolean("state", true);
            } catch (Exception ignored) {
            }
            if (cordova.getActivity() instanceof WebViewActivity) {
                ((WebViewActivity) cordova.getActivity()).setSwipeAble(state);
            }
            callbackContext.success();
            return true;
        } else if (ACTION_ISINDETAILPAD.equals(action)) {// 当前页面是否在详情区
            // The answer codes are: 1 when the page is in PadMainActivity's detail area, 0 when it
            // is not, and 2 for a pad layout in another activity.
            if (FeatureSupportControl.isPadLayout(cordova.getActivity())) {
                if (cordova.getActivity() instanceof PadMainActivity) {
                    boolean isInDetail = ((PadMainActivity) cordova.getActivity()).isFragmentInDetailArea((BridgeFragment) cordova.getFragment());
                    callbackContext.success(isInDetail ? 1 : 0);
                } else {
                    callbackContext.success(2);
                }
            } else {
                // A phone layout has no detail area, so the page is not in it.
                callbackContext.success(0);
            }
            return true;
        } else if (ACTION_ISDETAILEMPTY.equals(action)) {// 详情区是否为空
            // The codes are 1 for empty, 0 for not empty, and 2 when the activity is not
            // PadMainActivity, whatever the layout.
            if (cordova.getActivity() instanceof PadMainActivity) {
                boolean isEmpty = ((PadMainActivity) cordova.getActivity()).isDetailEmpty();
                callbackContext.success(isEmpty ? 1 : 0);
            } else {
                callbackContext.success(2);
            }
            return true;
        } else if (ACTION_LOCKPAGEONPAD.equals(action)) { // 锁定当前页面
            JSONObject jsonObject = (JSONObject) args.get(0);
            boolean state = true;
            try {
                // The lock state defaults to true. It is applied only for a FragmentWeb inside
                // PadMainActivity, and success is sent in every case.
                state = jsonObject.optBoolean("state", true);
            } catch (Exception ignored) {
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
        // Returning false tells Cordova that this plugin does not know the action.
        return false;
    }

    /**
     * 设置标题
     *
     * @param args
     * @param callbackContext
     */
    private void setTitle(JSONArray args, CallbackContext callbackContext) {
        try {
            // optJSONObject returns null for a missing or non-object argument, so the next line
            // throws and the catch turns that into error 30002.
            JSONObject jsonObject = args.optJSONObject(0);
            String title = jsonObject.optString("title", "");
            // An empty title sends no message but still reports success.
            if (!TextUtils.isEmpty(title)) {
                cordova.onMessage("setTitle", title);
            }
            callbackContext.success();
        } catch (Exception e) {
            callbackContext.error(CMPToJsErrorEntityUtile.creatError(30002, "参数格式不对", e.toString()));
            e.printStackTrace();
        }

    }

    /**
     * 设置返回按钮样式
     *
     * @param args
     * @param callbackContext
     */
    private void setBackButtonStyle(JSONArray args, CallbackContext callbackContext) {
        try {
            JSONObject jsonObject = args.optJSONObject(0);
            // type stays a string, "0" when absent, and is forwarded without checks.
            String type = jsonObject.optString("type", "0");
            cordova.onMessage("setBackButtonStyle", type);
            callbackContext.success();
        } catch (Exception e) {
            callbackContext.error(CMPToJsErrorEntityUtile.creatError(30002, "参数格式不对", e.toString()));
            e.printStackTrace();
        }

    }

    /**
     * 是否隐藏关闭按钮
     *
     * @param args
     * @param callbackContext
     */
    private void setCloseButtonHidden(JSONArray args, CallbackContext callbackContext) {
        try {
            JSONObject jsonObject = args.optJSONObject(0);
            // The default "false" is not empty, so the message is skipped only when hidden is sent
            // as an empty string; any other value goes on as text.
            String hidden = jsonObject.optString("hidden", "false");
            if (!TextUtils.isEmpty(hidden)) {
                cordova.onMessage("setCloseButtonHidden", hidden);
            }
            callbackContext.success();
        } catch (Exception e) {
            callbackContext.error(CMPToJsErrorEntityUtile.creatError(30002, "参数格式不对", e.toString()));
            e.printStackTrace();
        }

    }


    /**
     * 弹出页面
     * <p>
     * 参数说明 :
     * backIndex 要返回的数量
     * param 要给指定页面发送的参数
     * options
     * animated  是否需要带有动画
     * clearDetailPad 是否清空详情区
     *
     * @param args
     * @param callbackContext
     */
    private void popPage(JSONArray args, CallbackContext callbackContext) {
        try {
            JSONObject jsonObject = args.optJSONObject(0);
            // backIndex defaults to 0, and clearDetailPad defaults to true when absent.
            int backIndex = jsonObject.optInt("backIndex");
            String param = jsonObject.optString("param");
            // options must be present, because optJSONObject returns null without it and this call
            // throws, ending in error 30002.
            boolean animated = jsonObject.optJSONObject("options").optBoolean("animated");
            boolean clearDetailPad = jsonObject.optJSONObject("options").optBoolean("clearDetailPad", true);//平板主动close detail区时是否清空detail区

            // A FragmentWeb host receives all four values; any other host finishes the activity,
            // and the values go unused.
            if (cordova.getFragment() instanceof FragmentWeb) {
                ((FragmentWeb) cordova.getFragment()).popPage(backIndex, param, animated, clearDetailPad);
            } else {
                cordova.getActivity().finish();
            }
        } catch (Exception e) {
            callbackContext.error(CMPToJsErrorEntityUtile.creatError(30002, "参数格式不对", e.toString()));
            e.printStackTrace();

        }

    }


    /**
     * 打开App内新页面
     * <p>
     * 参数说明 :
     * url  Web内新页面的链接
     * param  给新页面传入的参数
     * options
     * animated 是否需要带有动画
     * openWebview 是否强制新打开一个webview，而不是跳转当前webview
     * useNativebanner 使用native的banner，而不是放在webview内
     * pushInDetailPad 是否push到详情区（平板上用）
     * clearDetailPad 是否清空详情区（平板上用）
     *
     * @param args
     * @param callbackContext
     */
    private void pushPage(JSONArray args, CallbackContext callbackContext) {
        try {
            JSONObject jsonObject = args.optJSONObject(0);
            String url = jsonObject.optString("url");
            // optString turns a JSON null into the text "null", which is rejected here, and so is
            // any url starting with "javascript", e.g. "javascript:alert(1)".
            if ("null".equals(url) || url == null || url.startsWith("javascript")) {
                callbackContext.error(url + " is not an expect url");
                return;
            }

            String param = jsonObject.optString("param");
            // openWebview, animated and useNativebanner default to false. Because each is read
            // from options, a call without options throws and is reported as 30002.
            boolean openWebview = jsonObject.optJSONObject("options").optBoolean("openWebview");//默认不强制新开
            boolean animated = jsonObject.optJSONObject("options").optBoolean("animated");
            boolean useNativebanner = jsonObject.optJSONObject("options").optBoolean("useNativebanner");//默认不用native标题样式
            // When absent, pushInDetailPad is true unless the current fragment sits in
            // PadMainActivity's list area. For example, a pad list page defaults to false, while a
            // detail page or a phone defaults to true.
            boolean pushInDetailPad = jsonObject.optJSONObject("options").optBoolean("pushInDetailPad", !(cordova.getActivity() instanceof PadMainActivity) || !((PadMainActivity) cordova.getActivity()).isFragmentInListArea(cordova.getFragment()));//当前页面不在list区时默认push到详情区（平板上用）
            boolean clearDetailPad = jsonObject.optJSONObject("options").optBoolean("clearDetailPad", true);//默认清空detail区（平板上用）

            // The page info is built before branching, so the in-place load and the new web view
            // get the same object.
            StackPageInfo stackPageInfo = new StackPageInfo(url, param, null, animated, true, useNativebanner);
            // When openWebview is true the empty branch is taken and the code goes on to the
            // new-web-view path. Otherwise a StackWebViewActivity loads the page inside its
            // current fragment and returns.
            if (openWebview) {
                //需要强制新开
            } else {
                if (cordova.getActivity() instanceof StackWebViewActivity) {//活动主webview
                    ((FragmentWeb) cordova.getFragment()).loadInside(stackPageInfo);
                    callbackContext.success();
                    return;
                }
            }
            // A FragmentWeb that is not visible only logs and returns, sending neither success nor
            // error.
            if (cordova.getFragment() != null && cordova.getFragment() instanceof FragmentWeb && !((FragmentWeb) cordova.getFragment()).visible) {
                LogUtils.e("xxxx", "the fragment is not visible when pushPage");
                return;
            }
            // isFromList is true only when a fragment exists, clearDetailPad is true and that
            // fragment is in PadMainActivity's list area; it becomes the clearDetailPad extra.
            boolean isFromList = cordova.getFragment() != null && clearDetailPad && cordova.getActivity() instanceof PadMainActivity
                    && ((PadMainActivity) cordova.getActivity()).isFragmentInListArea(cordova.getFragment());//当前页面在list区时是否清空详情区
            // This can override an explicit false: on PadMainActivity a page outside the list area
            // always pushes to the detail area. For example, a detail page sending
            // pushInDetailPad:false still gets true.
            if (!pushInDetailPad && cordova.getActivity() instanceof PadMainActivity && !((PadMainActivity) cordova.getActivity()).isFragmentInListArea(cordova.getFragment())) {//当前页面在detail区主动push页面时，
                //强制添加页面到详情区
                pushInDetailPad = true;
            }
            Intent it = new Intent();
            //webview_transaction_id
            String flagName = String.valueOf(System.nanoTime());
            // Since animated defaults to false, a push without that option starts with no
            // transition animation.
            if (!animated) {
                it.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            }
            it.putExtra("url", url);
            it.putExtra("webViewId", flagName);
            it.putExtra("isFromNative", false);
            it.putExtra("pageInfo", stackPageInfo);
            it.putExtra("pushInDetailPad", pushInDetailPad);
            it.putExtra("clearDetailPad", cordova.getFragment() != null ? isFromList : false);//pushPage时是否清空详情区
            // The activity, the current fragment and the Intent with all the extras above are
            // passed to CMPIntentUtil.
            CMPIntentUtil.startStackWebView(cordova.getActivity(), cordova.getFragment(), it);
            callbackContext.success();
        } catch (Exception e) {
            callbackContext.error(CMPToJsErrorEntityUtile.creatError(30002, "参数格式不对", e.toString()));
            e.printStackTrace();
        }
    }
}
