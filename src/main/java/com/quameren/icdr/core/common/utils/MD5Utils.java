package com.quameren.icdr.core.common.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests, used to hash passwords before they are sent to the server.
 */
public class MD5Utils {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, e.g. "abc" gives
     * "900150983cd24fb0d6963f7d28e17f72".
     */
    public static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(Character.forDigit((b >> 4) & 0xf, 16));
                builder.append(Character.forDigit(b & 0xf, 16));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform provides MD5.
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8.
            throw new RuntimeException(e);
        }
    }
}
