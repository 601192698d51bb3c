package com.kwai.monitor.e;

import android.text.TextUtils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the Kuaishou ad SDK's digest helper.
 */
public class c {

    /**
     * The value as sent: its MD5 in lower-case hex, "" for an empty value.
     */
    public static String f(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
