package com.sb.sdk.messaging.utils;

/**
 * Fingerprints of identity keys.
 */
public final class Fingerprints {

    private Fingerprints() {
    }

    /** The fingerprint of a serialized public key: its bytes as lowercase hex. */
    public static String compute(byte[] publicKey) {
        StringBuilder hex = new StringBuilder(publicKey.length * 2);
        for (byte b : publicKey) {
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }
}
