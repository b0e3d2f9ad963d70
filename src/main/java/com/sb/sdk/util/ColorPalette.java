package com.sb.sdk.util;

/**
 * The shared colour palette of the contact and recent lists.
 */
public final class ColorPalette {

    public static final ColorPalette INSTANCE = new ColorPalette();

    private ColorPalette() {
    }
}
