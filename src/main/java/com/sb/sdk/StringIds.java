/*
 * Three named int constants, 2131755009 to 2131755011; x_messages is assigned in the static
 * initializer, not inline.
 */
package com.sb.sdk;

public final class StringIds {
  public static final int select_buddy = 2131755009;
  public static final int toast_delete_certificates = 2131755010;
  public static final int x_messages;

  static {
    x_messages = 2131755011;
  }
}
