package com.rentedex.cmp.common.utils;

/** Url text helpers. */
public class UrlUtils {
    /** The url with key=value added to its query, before any #fragment. */
    public static String splicingUrl(String url, String key, String value) {
        int hash = url.indexOf('#');
        String head = hash < 0 ? url : url.substring(0, hash);
        String tail = hash < 0 ? "" : url.substring(hash);
        return head + (head.contains("?") ? "&" : "?") + key + "=" + value + tail;
    }
}
