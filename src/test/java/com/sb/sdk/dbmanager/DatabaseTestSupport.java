package com.sb.sdk.dbmanager;

import android.content.Context;

import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.messaging.persistance.MessagingDatabase;
import com.sb.stubs.keystore.AndroidKeyStoreProvider;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Prepares what the database needs as the app start does (keystore provider, SDK context) and,
 * after a test, drops the process-wide helper and facade so the next test opens its own file.
 */
public final class DatabaseTestSupport {

    private DatabaseTestSupport() {
    }

    public static Context start() {
        Context context = RuntimeEnvironment.getApplication();
        AndroidKeyStoreProvider.install();
        ReflectionHelpers.setStaticField(ServiceRegistry.class, "context", context);
        return context;
    }

    public static void stop() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        com.j256.ormlite.android.apptools.OpenHelperManager.getHelper(context, DatabaseHelper.class).close();
        com.j256.ormlite.android.apptools.OpenHelperManager.setHelper(null);
        Field instance = MessagingDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
