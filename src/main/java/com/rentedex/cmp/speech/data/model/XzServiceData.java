package com.rentedex.cmp.speech.data.model;

/** The server's answer on the voice assistant: code 1000 when the user may use it, and its configuration. */
public class XzServiceData {
    private int code;
    private XzData data = new XzData();

    public int getCode() { return code; }
    public XzData getXzData() { return data; }

    public static class XzData {
        private XZconfig xZconfig = new XZconfig();

        public XZconfig getxZconfig() { return xZconfig; }
    }
}
