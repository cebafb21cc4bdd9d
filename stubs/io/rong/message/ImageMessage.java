/* Stand-in for RongCloud's image message: the picture (its thumbnail, the local file, the uploaded address). */
package io.rong.message;

import android.net.Uri;

public class ImageMessage extends MediaMessageContent {
    private Uri thumUri;

    public static ImageMessage obtain(Uri thumUri, Uri localUri) {
        ImageMessage message = new ImageMessage();
        message.thumUri = thumUri;
        message.setLocalPath(localUri);
        return message;
    }

    public Uri getThumUri() { return thumUri; }
    public Uri getRemoteUri() { return getMediaUrl(); }
}
