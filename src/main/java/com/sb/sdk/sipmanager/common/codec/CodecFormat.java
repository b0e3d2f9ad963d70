package com.sb.sdk.sipmanager.common.codec;

/**
 * IAX2 audio formats: the value is the format bit of the FORMAT and CAPABILITY elements, the name
 * the one the call statistics show.
 */
public enum CodecFormat {
    ULAW(0x4, "G.711 mu-law"),
    ALAW(0x8, "G.711 a-law"),
    GSM(0x2, "GSM Full Rate"),
    SPEEX(0x200, "Speex");

    private final int value;
    private final String name;

    CodecFormat(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /**
     * Null for a value that is no single known format.
     */
    public static CodecFormat fromValue(int value) {
        for (CodecFormat format : values()) {
            if (format.value == value) {
                return format;
            }
        }
        return null;
    }
}
