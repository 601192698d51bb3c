/*
 * Hashes a string's UTF-8 bytes with MD5 and prints the 16-byte digest as hex.
 */
package com.norteria.sdkpubliclib.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Cryptography {

    /**
     * 32 位小写 md5
     */
    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            // Sign 1 keeps the number positive, and %032x restores the leading zeros that
            // BigInteger drops. A digest that begins with byte 0x0f therefore still gives 32
            // characters, starting with "0f".
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
