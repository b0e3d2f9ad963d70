package com.sb.sdk.sipmanager;

/**
 * Quality grades from VBAD (0) to EXCELLENT (5). A higher value is better.
 */
public enum CallQuality {
    /**
     * Very bad quality.
     */
    VBAD(0),

    /**
     * Bad quality.
     */
    BAD(1),

    /**
     * Poor quality.
     */
    POOR(2),

    /**
     * Acceptable quality.
     */
    FAIR(3),

    /**
     * Good quality
     */
    GOOD(4),

    /**
     * Excellent quality.
     */
    EXCELLENT(5);

    private int value;

    public int getValue() {
        return value;
    }

    CallQuality(int value) {
        this.value = value;
    }
}
