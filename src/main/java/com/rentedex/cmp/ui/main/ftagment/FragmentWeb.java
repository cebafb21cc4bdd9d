/*
 * Shows a web page inside a fragment: a title bar above a Cordova web view. Plugin messages go to
 * this fragment's onMessage first and to Cordova's default handling second. The fragment keeps a
 * stack of StackPageInfo pages. newInstance may set the first page before any view exists, and
 * onCreateView shows whatever page is on top once the web view is built. popPage unwinds the
 * stack; when the stack runs out, it ends the screen with a result whose backIndex tells the
 * screen below how many more pages to pop, and that screen's onActivityResult pops them.
 */
package com.rentedex.cmp.ui.main.ftagment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cmp.jsbridge.BridgeFragment;

import com.rentedex.cmp.engine.MyWebviewCordovaResourceClient;
import com.rentedex.cmp.libCommonTitle.TitledLinearLayout;
import com.rentedex.cmp.m3_base.entity.StackPageInfo;
import com.rentedex.cmp.ui.LeftButtonParams;
import com.rentedex.cmp.ui.main.PadMainActivity;
import com.rentedex.cmp.utiles.intent.CMPIntentUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONObject;

/**
 * A page in a fragment: a title bar over a Cordova web view whose plugins see this fragment. The web view
 * keeps a stack of pages (pushed inside, popped with params for the page below).
 */
public class FragmentWeb extends BridgeFragment {
    public TitledLinearLayout titledLL;
    protected CordovaWebView appView;
    private boolean locked;
    /**
     * This is the screen popPage finishes with a result; while it is unset, the fragment's own
     * activity is used instead.
     */
    private Activity activity;
    /** The pages of this web view, the current one last. */
    private final ArrayList<StackPageInfo> pages = new ArrayList<>();

    /** A page for a stack screen or the pad's detail area, from the intent that opens it. */
    public static FragmentWeb newInstance(Intent intent) {
        FragmentWeb page = new FragmentWeb();
        Bundle args = new Bundle();
        args.putString("webViewId", intent.getStringExtra("webViewId"));
        page.setArguments(args);
        StackPageInfo info = (StackPageInfo) intent.getSerializableExtra("pageInfo");
        // Without a pageInfo extra, the page is built from the url extra alone. appView does not
        // exist yet, so replaceTop only records the page, and onCreateView shows it later.
        page.replaceTop(info != null ? info : new StackPageInfo(intent.getStringExtra("url"), "", null, false, true, true));
        return page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        titledLL = new TitledLinearLayout(getContext());
        titledLL.getBackLL().setOnClickListener(v -> requireActivity().onBackPressed());
        // Popping as many pages as the stack holds always lands in popPage's closing branch, so
        // close leaves the screen or the detail area; with a non-empty stack, the screen below
        // gets backIndex 0.
        titledLL.getCloseTv().setOnClickListener(v -> popPage(pages.size(), "", false, true));
        SystemWebViewEngine engine = new SystemWebViewEngine(getContext());
        engine.setWebViewClient(new MyWebviewCordovaResourceClient(engine));
        appView = new CordovaWebViewImpl(engine);
        // A null answer from this fragment's onMessage falls through to Cordova's default message
        // handling.
        appView.init(new CordovaInterfaceImpl(getActivity(), this) {
            @Override
            public Object onMessage(String id, Object data) {
                Object answer = FragmentWeb.this.onMessage(id, data);
                return answer != null ? answer : super.onMessage(id, data);
            }
        });
        String webViewId = getArguments() == null ? null : getArguments().getString("webViewId");
        // The tag is the given webViewId, or else the current System.nanoTime() as a string.
        appView.getView().setTag(webViewId != null ? webViewId : String.valueOf(System.nanoTime()));
        FrameLayout web = new FrameLayout(getContext());
        web.addView(appView.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // With zero height and weight 1, the web view fills whatever height the title bar leaves.
        titledLL.addView(web, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        if (!pages.isEmpty()) show(pages.get(pages.size() - 1));
        return titledLL;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void setTitleVisibility(Boolean visible) {
        // Only TRUE shows the bar and its divider; both false and null hide them.
        int v = Boolean.TRUE.equals(visible) ? View.VISIBLE : View.GONE;
        titledLL.getTitleBar().setVisibility(v);
        titledLL.getDivider().setVisibility(v);
    }

    public void loadUrl(String url) {
        appView.loadUrl(url);
    }

    private void show(StackPageInfo page) {
        setTitleVisibility(page.isUseNativebanner());
        appView.loadUrl(page.getUrl());
    }

    /** The current page becomes this one. */
    public void replaceTop(StackPageInfo page) {
        if (!pages.isEmpty()) pages.remove(pages.size() - 1);
        pages.add(page);
        // Before onCreateView there is no web view, so the page just waits on the stack.
        if (appView != null) show(page);
    }

    /** Opens the page in this web view, above the current one. */
    public void loadInside(StackPageInfo page) {
        // Call this only after onCreateView, because show uses appView without a null check.
        pages.add(page);
        show(page);
    }

    /**
     * Both getters read the current page and give an empty string for an empty stack;
     * getBackParams also turns a null back param into an empty string.
     */
    public String getParams() {
        return pages.isEmpty() ? "" : pages.get(pages.size() - 1).getParam();
    }

    public String getBackParams() {
        String back = pages.isEmpty() ? null : pages.get(pages.size() - 1).getBackParam();
        return back == null ? "" : back;
    }

    /**
     * Goes back backIndex pages (at least one), handing param to the page that shows then. Past this web
     * view's first page the screen closes (or leaves the pad's detail area) and the screen below goes
     * back the rest.
     */
    public void popPage(int backIndex, String param, boolean animated, boolean clearDetail) {
        // A backIndex of zero or less still goes back one page.
        int count = Math.max(backIndex, 1);
        // For example, with 3 pages and backIndex 2, two pages are removed and the first page is
        // shown again with param as its back param. A backIndex of 3 would not fit and takes the
        // closing branch instead.
        if (count < pages.size()) {
            for (int i = 0; i < count; i++) pages.remove(pages.size() - 1);
            StackPageInfo top = pages.get(pages.size() - 1);
            top.setBackParam(param);
            show(top);
            return;
        }
        // In the pad's detail area the fragment is simply removed: no result is set and the stack
        // is left as it is.
        if (clearDetail && destorySelf()) return;
        Activity activity = this.activity != null ? this.activity : requireActivity();
        // The screen below receives the pages this stack could not cover: with 2 pages and
        // backIndex 3, it gets backIndex 1 together with param.
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("backIndex", count - pages.size()).putExtra("param", param));
        activity.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only stack-page results that carry data are handled.
        if (requestCode != CMPIntentUtil.REQUEST_STACK_PAGE || data == null) return;
        int rest = data.getIntExtra("backIndex", 0);
        // Pages still owed are popped here, which may close this screen as well; when none are
        // owed, param only becomes the current page's back param, which getBackParams reads.
        if (rest > 0) popPage(rest, data.getStringExtra("param"), false, true);
        else if (!pages.isEmpty()) pages.get(pages.size() - 1).setBackParam(data.getStringExtra("param"));
    }

    /** Removes this page from the pad's detail area; false when it is not there. */
    public boolean destorySelf() {
        if (getActivity() instanceof PadMainActivity && ((PadMainActivity) getActivity()).isFragmentInDetailArea(this)) {
            ((PadMainActivity) getActivity()).clearCurDetail(this);
            return true;
        }
        return false;
    }

    /** The screen that opens this page's links and results. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Locked: the page keeps the screen (back does not leave it). */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** The title bar's commands from the page's plugins; the page's back and refresh. */
    @Override
    public Object onMessage(String id, Object data) {
        // Each handled id posts its view work to the UI thread and returns true; unknown ids
        // return null, so the wrapper in onCreateView falls back to Cordova.
        switch (id) {
            case "setTitle":
                requireActivity().runOnUiThread(() -> titledLL.getTitleTv().setText(String.valueOf(data)));
                return true;
            case "setNavigationBarHidden":
                // Integer 1 hides the title bar and divider; any other value shows them.
                requireActivity().runOnUiThread(() -> setTitleVisibility(!Integer.valueOf(1).equals(data)));
                return true;
            case "showTitle":
                requireActivity().runOnUiThread(() -> setTitleVisibility((Boolean) data));
                return true;
            case "hideTitleDivider":
                requireActivity().runOnUiThread(() -> titledLL.getDivider().setVisibility(Integer.valueOf(1).equals(data) ? View.GONE : View.VISIBLE));
                return true;
            case "addRightButton":
                // The title comes from a JSONObject's title field, which is empty when missing, or
                // from data's string form.
                String title = data instanceof JSONObject ? ((JSONObject) data).optString("title") : String.valueOf(data);
                requireActivity().runOnUiThread(() -> {
                    titledLL.getRightDefaultTv().setText(title);
                    titledLL.getRightDefaultTv().setVisibility(View.VISIBLE);
                });
                return true;
            case "addLeftButton":
                @SuppressWarnings("unchecked") List<LeftButtonParams> buttons = (List<LeftButtonParams>) data;
                // Only the first button's title is used, and it goes on the back button; an empty
                // list changes nothing.
                if (!buttons.isEmpty()) requireActivity().runOnUiThread(() -> titledLL.getBackTv().setText(buttons.get(0).title));
                return true;
            case "setBackButtonStyle":
                // "1" is the light arrow for a dark title bar; other styles the default one.
                requireActivity().runOnUiThread(() -> {
                    if ("1".equals(data)) titledLL.getBackIv().setColorFilter(Color.WHITE);
                    else titledLL.getBackIv().clearColorFilter();
                });
                return true;
            case "setCloseButtonHidden":
                // Only the string "true" hides the close button.
                requireActivity().runOnUiThread(() -> titledLL.getCloseTv().setVisibility("true".equals(data) ? View.GONE : View.VISIBLE));
                return true;
            case "activeLeftButton":
                // The single back button again, without the titles addLeftButton gave it.
                requireActivity().runOnUiThread(() -> titledLL.getBackTv().setText(""));
                return true;
            case "setTitleBarDefaultStyle":
                JSONObject style = data instanceof JSONObject ? (JSONObject) data : new JSONObject();
                // Colors are parsed on the calling thread, before the post; missing fields give a
                // white bar with a black title.
                int background = Color.parseColor(style.optString("backgroundColor", "#FFFFFF"));
                int titleColor = Color.parseColor(style.optString("titleColor", "#000000"));
                requireActivity().runOnUiThread(() -> {
                    titledLL.getTitleBar().setBackgroundColor(background);
                    titledLL.getTitleTv().setTextColor(titleColor);
                });
                return true;
            case "h5Back":
                // Goes back one page; when only one page is left, this closes the screen.
                requireActivity().runOnUiThread(() -> popPage(1, "", false, true));
                return true;
            case "h5Refresh":
                requireActivity().runOnUiThread(() -> ((WebView) appView.getView()).reload());
                return true;
            default:
                return null;
        }
    }

    @Override
    public void onDestroy() {
        // appView is null if no view was ever created.
        if (appView != null) appView.handleDestroy();
        super.onDestroy();
    }
}
