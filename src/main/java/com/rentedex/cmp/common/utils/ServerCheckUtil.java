package com.rentedex.cmp.common.utils;

public class ServerCheckUtil {
    /** True for an IPv6 literal, with or without its brackets. */
    public static boolean isIpV6(String host) {
        if (host == null) return false;
        String h = host.startsWith("[") && host.endsWith("]") ? host.substring(1, host.length() - 1) : host;
        if (!h.contains(":")) return false;
        for (char c : h.toCharArray()) {
            if (Character.digit(c, 16) < 0 && c != ':' && c != '.' && c != '%') return false;
        }
        return true;
    }
}
