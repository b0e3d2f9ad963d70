/*
 * Helpers for the security package: an uppercase hex MD5 digest of a string, and a random key
 * string drawn from a fixed character set. One shared instance is created on the first getInstance
 * call.
 */
package com.sb.sdk.security;

import com.sb.sdk.util.AppUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

class CryptoUtilities {
    private final String alphabet;
    private final String hexDigits;
    private final String hashAlgorithm;
    private final String logTag;
    private static CryptoUtilities instance;

    private CryptoUtilities() {
        alphabet = "Mq1wNeBr2tVyCuXi3oZpAlSk4jDhFaGs5dHfJgKzLx6cPvObIn7mUY8TRE9WQ0";
        hexDigits = "0123456789ABCDEF";
        hashAlgorithm = "MD5";
        logTag = "SecureUtilities";
    }

    public static CryptoUtilities getInstance() {
        if (instance == null) {
            instance = new CryptoUtilities();
        }
        return instance;
    }

    public String md5Hex(String message) {
        String digest = new String();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(hashAlgorithm);
            // getBytes uses the platform default charset, so non-ASCII input is hashed in that
            // encoding.
            byte[] bytes = messageDigest.digest(message.getBytes());
            StringBuilder builder = new StringBuilder(2 * bytes.length);
            for (byte value : bytes) {
                // Each byte gives two hex digits, high nibble first; masking before the shift
                // keeps negative bytes in range, so 0xAB gives 'A' then 'B'.
                builder.append(hexDigits.charAt((value & 0xF0) >> 4)).append(hexDigits.charAt(value & 0x0F));
            }
            digest = builder.toString();
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }
        return digest;
    }

    public String generateRandomKey(int length) {
        Random random = new SecureRandom();
        StringBuilder builder = new StringBuilder(length);
        // Each character is drawn from the alphabet with SecureRandom; the alphabet holds only
        // ASCII letters and digits, so length 32 gives 32 bytes, an AES-256 key size.
        for (int index = 0; index < length; index++) builder.append(alphabet.charAt(random.nextInt(alphabet.length())));
        AppUtils.logInfo(logTag, " Generating AES Key...");
        AppUtils.logInfo(logTag, " Key Length  " + length + " (" + (length * 8) + " bits)");
        AppUtils.logInfo(logTag, " Key = <hidden>");
        return builder.toString();
    }

}
