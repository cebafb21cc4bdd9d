package com.rentedex.cmp.m3_base.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Values kept for this run of the app only. */
public class CMPCacheUtil {
    private static final Map<String, Object> cache = new ConcurrentHashMap<>();

    public static void set(String key, Object value) {
        cache.put(key, value);
    }

    public static void remove(String key) {
        cache.remove(key);
    }
}
