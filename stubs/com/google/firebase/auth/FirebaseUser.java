package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

/* Stand-in for Firebase Auth (sign-in service, not served): called members only; see PhoneAuthProvider. */
public abstract class FirebaseUser {
    public abstract Task<GetTokenResult> getIdToken(boolean forceRefresh);
}
