package com.rentedex.cmp.ui;

/** A screen that pages push (pushPage): it opens over the page that pushed it and hands back params when it closes. */
public class StackWebViewActivity extends WebViewActivity {
}
