/*
 * Passes emptiness checks through to the common library's StringUtils.isEmpty.
 */
package com.rentedex.uc.common;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return com.rentedex.cmp.common.utils.StringUtils.isEmpty(s);
    }
}
