package com.sb.sdk.sipmanager.util.common;

/**
 * Bit fields of a byte array read most significant bit first.
 */
public final class BitUtils {
    private BitUtils() {
    }

    /**
     * The count bits (at most 31) that start offset bits into data; for example offset 1, count 15
     * is an IAX2 header's call number after its flag bit.
     */
    public static int extractBits(byte[] data, int offset, int count) {
        int value = 0;
        for (int bit = offset; bit < offset + count; bit++) {
            value = (value << 1) | ((data[bit / 8] >> (7 - bit % 8)) & 1);
        }
        return value;
    }
}
