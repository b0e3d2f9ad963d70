/*
 * Application subclass whose onCreate only runs the platform's default startup.
 */
package com.sb.sdk;

import android.app.Application;

public class SdkApplication extends Application {
    @Override public void onCreate() {
        super.onCreate();
    }
}
