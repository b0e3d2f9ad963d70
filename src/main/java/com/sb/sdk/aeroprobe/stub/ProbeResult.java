/*
 * Declares an empty result type with no fields or methods; ProbeSource.getResult names it as its
 * return type.
 */
package com.sb.sdk.aeroprobe.stub;

public class ProbeResult {
}
