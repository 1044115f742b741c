package com.telrerex.telrerex.util;

import java.security.MessageDigest;

/**
 * MD5 of a text, as the server expects passwords.
 */
public class MD5Util {

    /**
     * 32 lowercase hex characters of the MD5 of the text's UTF-8 bytes.
     */
    public static String getMD5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Masking to 0..255 keeps every byte at two hex digits: -1 gives "ff", 10 gives "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
