/*
 * Base for the app's activities: onCreate calls AppUtils.prepareActivity, turns on Firebase
 * Analytics and Crashlytics collection with the user id "QA", and shows the layout that each
 * subclass names through getLayoutId.
 */
package com.sb.app.application;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sb.sdk.util.AppUtils;

/**
 * Base activity parent of all activities.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        AppUtils.prepareActivity(this);

        // The instance goes into the static AppBootstrap.analytics field, which each new activity
        // overwrites.
        AppBootstrap.analytics = FirebaseAnalytics.getInstance(this.getApplicationContext());
        AppBootstrap.analytics.setAnalyticsCollectionEnabled(true);
        AppBootstrap.analytics.setUserId("QA");

        if (com.google.firebase.FirebaseApp.getInstance() !=  null) {
            com.google.firebase.FirebaseApp.getInstance().setDataCollectionDefaultEnabled( true );
            com.google.firebase.FirebaseApp.getInstance().setAutomaticResourceManagementEnabled(true);
        }

        // A subclass must return a valid layout resource id here, or inflation fails.
        setContentView(getLayoutId());

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        crashlytics.setUserId("QA");

    }

    public abstract int getLayoutId();
}
