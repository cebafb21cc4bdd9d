/*
 * Serializable page record: url and backParam can change after creation, while param, animated and
 * inStack are fixed at construction.
 */
package com.rentedex.cmp.m3_base.entity;

import java.io.Serializable;

/** A page of a web view's stack: its url, the params it was opened with and those handed back to it. */
public class StackPageInfo implements Serializable {
    private String url;
    private final String param;
    private String backParam;
    private final boolean animated;
    private final boolean inStack;
    private boolean useNativebanner;
    /**
     * The constructor does not take this field, so it stays false until setShowOrientationButton
     * is called.
     */
    private boolean showOrientationButton;

    /**
     * backParam may be null here; the values handed back later go in through setBackParam.
     */
    public StackPageInfo(String url, String param, String backParam, boolean animated, boolean inStack, boolean useNativebanner) {
        this.url = url;
        this.param = param;
        this.backParam = backParam;
        this.animated = animated;
        this.inStack = inStack;
        this.useNativebanner = useNativebanner;
    }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getParam() { return param; }
    public String getBackParam() { return backParam; }
    public void setBackParam(String backParam) { this.backParam = backParam; }
    public boolean isUseNativebanner() { return useNativebanner; }
    /**
     * Setter for useNativebanner; its name, setUserNativebanner, does not mirror the getter
     * isUseNativebanner, so search for this exact spelling.
     */
    public void setUserNativebanner(boolean useNativebanner) { this.useNativebanner = useNativebanner; }
    public void setShowOrientationButton(boolean show) { this.showOrientationButton = show; }
}
