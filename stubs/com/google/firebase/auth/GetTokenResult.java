package com.google.firebase.auth;

/* Stand-in for Firebase Auth (sign-in service, not served): called members only; see PhoneAuthProvider. */
public abstract class GetTokenResult {
    public abstract String getToken();
}
