package com.rentedex.cmp.m3_base.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** URLs the main screen's web views hand to native screens, parsed once and kept until the next login. */
public class UrlInterceptParserUtil {
    private static final Map<String, String> parsed = new ConcurrentHashMap<>();

    /** The product the V5 server runs, which its pages are told (setV5Product). */
    public static class V5Product {
        public String productType;
        public String productVersion;
    }

    /** Whether the url is one whose rewrite has been parsed. */
    public static boolean shouldRepalceLoadUrl(String url) {
        return parsed.containsKey(url);
    }

    public static String ReplaceLoadUrl(String url) {
        return parsed.get(url);
    }

    public static void clear() {
        parsed.clear();
    }
}
