package com.adfly.sdk.core.net.http;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Stand-in for the AdFly SDK's MD5 helper: lower-case hex of the UTF-8 bytes. */
public class MD5 {
    public static String compute(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
