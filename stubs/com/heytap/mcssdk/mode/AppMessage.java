// Part of the stand-in for OPPO's heytap push SDK (stubs/com/heytap): one kind of message it delivers.
package com.heytap.mcssdk.mode;

public class AppMessage {
    private String content;

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }

    @Override
    public String toString() {
        return "AppMessage{content=" + content + "}";
    }
}
