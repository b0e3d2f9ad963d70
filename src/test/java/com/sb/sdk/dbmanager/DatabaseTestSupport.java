package com.sb.sdk.dbmanager;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.messaging.persistance.MessagingDatabase;
import com.sb.stubs.keystore.AndroidKeyStoreProvider;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts the database as the app does (keystore provider, then ServiceRegistry.init) and drops the
 * process-wide helper, registry database and messaging facade around each test, so every test
 * opens the file of its own application.
 */
public final class DatabaseTestSupport {

    private DatabaseTestSupport() {
    }

    /** The application, with the keystore provider installed and no database open yet. */
    public static Context start() throws Exception {
        reset();
        AndroidKeyStoreProvider.install();
        return RuntimeEnvironment.getApplication();
    }

    /** Binds the SDK to the application, which opens the database, and returns its managers. */
    public static DatabaseObjectInitiator open(Context context) {
        ServiceRegistry.getInstance().init(context, "1.3.6");
        return ServiceRegistry.getDatabaseInitiator();
    }

    public static void reset() throws Exception {
        OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class).close();
        OpenHelperManager.setHelper(null);
        clear(ServiceRegistry.class, "database");
        clear(MessagingDatabase.class, "instance");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
