package com.brivovex.sdk.union.common;

import com.brivovex.sdk.union.util.Cryptography;

public class Security {

    /** hex MD5 of the text */
    public static String generateMD5String(String text) {
        // Adds nothing to Cryptography.md5, so a change there changes every caller's hash.
        return Cryptography.md5(text);
    }
}
