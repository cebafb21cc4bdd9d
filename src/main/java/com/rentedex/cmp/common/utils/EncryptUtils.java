package com.rentedex.cmp.common.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The update server's encrypted fields: hex of AES (ECB, PKCS5 padding) under the key both sides share. */
public class EncryptUtils {
    private static final String AES_KEY = "cmpShellUpdate16";

    public static String getAeskey() {
        return AES_KEY;
    }

    public static String decryptHexStr2Str(String hex, String key) throws Exception {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }
}
