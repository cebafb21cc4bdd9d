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

    public static void clear() {
        parsed.clear();
    }
}
