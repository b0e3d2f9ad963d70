package com.sb.sdk.dbmanager;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.messaging.persistance.MessagingDatabase;
import com.sb.stubs.keystore.AndroidKeyStoreProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the database as the app does (keystore provider, then ServiceRegistry.init) and drops the
 * process-wide helper, registry database and messaging facade around each test, so every test
 * opens the file of its own application.
 */
public final class DatabaseTestSupport {

    private DatabaseTestSupport() {
    }

    /** The application, with the keystore provider installed and no database open yet. */
    public static Context start() {
        reset();
        AndroidKeyStoreProvider.install();
        return RuntimeEnvironment.getApplication();
    }

    /** Binds the SDK to the application, which opens the database, and returns its managers. */
    public static DatabaseObjectInitiator open(Context context) {
        ServiceRegistry.getInstance().init(context, "1.3.6");
        return ServiceRegistry.getDatabaseInitiator();
    }

    public static void reset() {
        OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class).close();
        OpenHelperManager.setHelper(null);
        ReflectionHelpers.setStaticField(ServiceRegistry.class, "database", null);
        ReflectionHelpers.setStaticField(MessagingDatabase.class, "instance", null);
    }
}
