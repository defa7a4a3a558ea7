package com.norletro.echossserviceprovider.util;

import android.util.Base64;

/**
 * Base64 인코딩 유틸
 */
public class Base64Coder {

    /**
     * Encodes the UTF-8 bytes of a string as one line of Base64, as an HTTP Basic header needs.
     */
    public static String encodeString(String s) {
        return Base64.encodeToString(s.getBytes(java.nio.charset.StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
