package com.rentedex.rongyun.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/** Messages forwarded as one: a title, the shown lines, and the history's id on the server. */
@MessageTag("CMP:MergeTransmit")
public class MergeTransmitMessage extends MessageContent {
    private String title;
    private String data;
    private String serverData;
    private String extra;

    public static MergeTransmitMessage obtain(String title, String data, String serverData, String extra) {
        MergeTransmitMessage message = new MergeTransmitMessage();
        message.title = title;
        message.data = data;
        message.serverData = serverData;
        message.extra = extra;
        return message;
    }

    public String getTitle() { return title; }
    public String getServerData() { return serverData; }
}
