/*
 * Request kinds whose toString returns a readable text, such as PasswordChange for PWDCHG, rather
 * than the constant name.
 */
package com.sb.sdk.aeroprobe.model;

public enum RequestType {
    RESYN("Resynchronization"),
    SIGN("Sign"),
    PWDCHG("PasswordChange"),
    PWDFOR("ForgotPassword");

    private final String text;

    RequestType(String s) {
        text = s;
    }

    @Override
    public String toString() {
        return text;
    }
}
