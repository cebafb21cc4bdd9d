package com.rentedex.cmp.speech.data.model;

/** The voice assistant's configuration from the server: its version and the speech service's app ids. */
public class XZconfig {
    private String xiaozVersion = "";
    private String androidAppID = "";
    private String unitAppID = "";

    public String getXiaozVersion() { return xiaozVersion; }
    public String getAndroidAppID() { return androidAppID; }
    public String getUnitAppID() { return unitAppID; }
}
