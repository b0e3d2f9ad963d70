package com.google.firebase;

/**
 * Stand-in for Firebase's default app (Firebase services are not served here): one instance per
 * process that keeps the two switches the app sets.
 */
public final class FirebaseApp {
    private static FirebaseApp instance;
    private boolean dataCollectionDefaultEnabled;
    private boolean automaticResourceManagementEnabled;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }

    public void setDataCollectionDefaultEnabled(boolean enabled) {
        dataCollectionDefaultEnabled = enabled;
    }

    public void setAutomaticResourceManagementEnabled(boolean enabled) {
        automaticResourceManagementEnabled = enabled;
    }
}
