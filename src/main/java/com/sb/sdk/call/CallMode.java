/*
 * Enumerates the two call modes a CallSettings object can hold.
 */
package com.sb.sdk.call;

public enum CallMode {
    NONE, BASIC
}
