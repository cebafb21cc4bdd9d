package com.rentedex.cmp.lib_http.utile;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class GlideUtils {
    /** Loads a member's avatar from the current server, cropped to a circle when asked. */
    public static void loadHandler(Context context, String memberId, ImageView view, boolean circle) {
        RequestOptions options = circle ? RequestOptions.circleCropTransform() : new RequestOptions();
        Glide.with(context).load(M3UrlUtile.getUserAvatarUrl(memberId)).apply(options).into(view);
    }
}
