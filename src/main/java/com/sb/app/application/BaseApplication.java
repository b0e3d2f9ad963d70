package com.sb.app.application;

import android.content.Context;

import com.sb.app.profile.CallManager;
import com.sb.sdk.SdkApplication;
import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.sipmanager.sipstack.sbsip.ISipStackLoader;
import com.sb.sdk.util.AppUtils;
import com.sb.stubs.keystore.AndroidKeyStoreProvider;

public class BaseApplication extends SdkApplication {
    private static BaseApplication instance;
    public static Context appContext;
    public static final String TAG = BaseApplication.class.getSimpleName();
    public AppBootstrap appHelper;
    private static ServiceRegistry sdkInstance;

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Logging is switched off before any other startup step.
        AppUtils.disableLogging();

        CallManager.initSipStack(new ISipStackLoader() {
            @Override
            public void onSipStackLoaded(boolean loaded) {
                AppUtils.logInfo("AppCycleCheck", "onSipStackLoaded-> " + loaded);
            }
        });

        appContext = getApplicationContext();
        instance = this;

        // A device's AndroidKeyStore provider; here a stand-in, installed before the SDK uses it.
        AndroidKeyStoreProvider.install();
        // Initialize the SDK
        sdkInstance = ServiceRegistry.getInstance();
        sdkInstance.init(instance, "1.3.6");
        appHelper = new AppBootstrap();

        AppBootstrap.initialize(instance);

        // A failure creating preferences is only printed, and startup continues. The second
        // construction below has no such guard.
        try {
            new AppPreferences(instance); // Create preferences as soon as the app launches
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        new AppPreferences(instance);
    }
}
