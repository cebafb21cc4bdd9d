package com.rentedex.cmp.common.utils.safe;

/** Base64 text to bytes (the standard alphabet; line breaks allowed). */
public class Base64 {
    public static byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }
}
