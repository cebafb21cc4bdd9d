/*
 * encode turns UTF-8 text into DES/CBC ciphertext and then into Base64 without line breaks, and
 * decode reverses both steps. Output decodes only with the same key and IV constants. Null passes
 * through as null, while bad Base64 or bad ciphertext throws.
 */
package com.rentedex.cmp.common.utils.safe;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/** DES (CBC, PKCS5) with the app's key, Base64 text; keeps tokens and login names encoded at rest. */
public class AndroidDesUtil {
    private static final byte[] KEY = "cmp@m3!k".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = {1, 2, 3, 4, 5, 6, 7, 8};

    public static String encode(String plain) throws Exception {
        if (plain == null) return null;
        byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decode(String encoded) throws Exception {
        if (encoded == null) return null;
        byte[] out = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encoded, Base64.NO_WRAP));
        return new String(out, StandardCharsets.UTF_8);
    }

    /**
     * A new Cipher is built for each call, so no cipher state is shared between calls or threads.
     */
    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)), new IvParameterSpec(IV));
        return cipher;
    }
}
