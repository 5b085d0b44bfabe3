package com.brivovex.sdk.union.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DES {

    /** Decrypts Base64 text that was encrypted with DES/ECB/PKCS5Padding under the 8-byte key. */
    public static String decode(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // The key string's UTF-8 bytes are the DES key, so a non-ASCII character takes more than
        // one of its bytes.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "DES"));
        // Bad Base64, a wrong key or broken padding throws from here to the caller.
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }
}
