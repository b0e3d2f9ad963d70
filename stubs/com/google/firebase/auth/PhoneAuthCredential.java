package com.google.firebase.auth;

/* Stand-in for Firebase Auth (sign-in service, not served): called members only; see PhoneAuthProvider. */
public final class PhoneAuthCredential {
    private final String smsCode;

    PhoneAuthCredential(String smsCode) {
        this.smsCode = smsCode;
    }

    public String getSmsCode() {
        return smsCode;
    }
}
