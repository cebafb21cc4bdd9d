/* Stand-in for RongCloud's location message: a point and its map picture. */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class LocationMessage extends MessageContent {
    private double lat;
    private double lng;
    private Uri imgUri;

    public double getLat() { return lat; }
    public double getLng() { return lng; }
    public void setImgUri(Uri imgUri) { this.imgUri = imgUri; }
}
