/*
 * Declares an empty interface with no methods, usable as a type tag.
 */
package com.sb.app.application.util;

public interface Marker {

}
