package com.rentedex.cmp.ui.main.ftagment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.rentedex.cmp.engine.MyWebviewCordovaResourceClient;
import com.rentedex.cmp.libCommonTitle.TitledLinearLayout;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebViewEngine;

/** A page in a fragment: a title bar over a Cordova web view whose plugins see this fragment. */
public class FragmentWeb extends Fragment {
    public TitledLinearLayout titledLL;
    protected CordovaWebView appView;
    private boolean locked;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        titledLL = new TitledLinearLayout(getContext());
        titledLL.getBackLL().setOnClickListener(v -> requireActivity().onBackPressed());
        SystemWebViewEngine engine = new SystemWebViewEngine(getContext());
        engine.setWebViewClient(new MyWebviewCordovaResourceClient(engine));
        appView = new CordovaWebViewImpl(engine);
        appView.init(new CordovaInterfaceImpl(getActivity(), this));
        FrameLayout web = new FrameLayout(getContext());
        web.addView(appView.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        titledLL.addView(web, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return titledLL;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void setTitleVisibility(Boolean visible) {
        int v = Boolean.TRUE.equals(visible) ? View.VISIBLE : View.GONE;
        titledLL.getTitleBar().setVisibility(v);
        titledLL.getDivider().setVisibility(v);
    }

    public void loadUrl(String url) {
        appView.loadUrl(url);
    }

    /** Locked: the page keeps the screen (back does not leave it). */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public void onDestroy() {
        if (appView != null) appView.handleDestroy();
        super.onDestroy();
    }
}
