package com.rentedex.cmp.manager.bg;

/** How the server wants the login screen to look; unset fields keep the app's own look. */
public class LoginStyle {
    /** An image path, or JSON {pad:{"w*h":url}, phone:{...}}. */
    private String loginBg;
    private int maskAlpha;
    private String maskColor;
    /** "white" for light status-bar text. */
    private String statusType;
    private String inputTextColor;
    private String tabSelectColor;
    private String tabNormalColor;
    private String toServerSiteColor;
    private String titleColor;
    private String scanColor;

    public String getLoginBg() { return loginBg; }
    public int getMaskAlpha() { return maskAlpha; }
    public String getMaskColor() { return maskColor; }
    public String getStatusType() { return statusType; }
    public String getInputTextColor() { return inputTextColor; }
    public String getTabSelectColor() { return tabSelectColor; }
    public String getTabNormalColor() { return tabNormalColor; }
    public String getToServerSiteColor() { return toServerSiteColor; }
    public String getTitleColor() { return titleColor; }
    public String getScanColor() { return scanColor; }
}
