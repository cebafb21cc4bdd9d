/* Stand-in for RongCloud's file message: a file with its name, sent through the file server like any media. */
package io.rong.message;

import android.net.Uri;

public class FileMessage extends MediaMessageContent {
    private String name;

    public static FileMessage obtain(Uri localUrl) {
        FileMessage message = new FileMessage();
        message.setLocalPath(localUrl);
        message.name = localUrl.getLastPathSegment();
        return message;
    }

    public String getName() { return name; }
}
