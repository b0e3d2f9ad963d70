/*
 * Tests SecureManager under Robolectric against an opened test database. They check that text
 * encrypts and decrypts back, and that the 32-character key is not stored as a plain preference
 * value. They also check that after the singletons are reset the key read back is identical, so
 * ciphertext written before still decrypts. A second test covers empty, null and unknown input.
 * setUp clears every singleton before each test, so no cached instance carries over between tests.
 */
package com.sb.sdk.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.sb.sdk.StringResources;
import com.sb.sdk.dbmanager.DatabaseTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecureManagerTest {
    /**
     * The app context from DatabaseTestSupport, used to find the preferences file named after the
     * app.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = DatabaseTestSupport.start();
        DatabaseTestSupport.open(context);
        // With the singletons cleared, getInstance in each test starts from the database opened
        // just above.
        newProcess();
    }

    @Test
    public void encryptsAndDecryptsWithAKeyThatARestartReadsBackFromTheKeystore() throws Exception {
        SecureManager manager = SecureManager.getInstance();
        String key = manager.getKey();
        assertEquals(32, key.length());
        String cipher = manager.encrypt("call me at 555");
        assertNotEquals("call me at 555", cipher);
        assertEquals("call me at 555", manager.decrypt(cipher));

        // only the RSA-wrapped key is kept in the preferences
        String appName = context.getString(StringResources.app_name);
        // Scans every value in the app-named preferences file; finding the raw key among them
        // fails the test.
        assertFalse(context.getSharedPreferences(appName, Context.MODE_PRIVATE).getAll().containsValue(key));
        newProcess();
        // After the reset the manager must recover the identical key, which is what lets the
        // earlier ciphertext decrypt.
        assertEquals(key, SecureManager.getInstance().getKey());
        assertEquals("call me at 555", SecureManager.getInstance().decrypt(cipher));
    }

    @Test
    public void passesEmptyTextThroughAndRejectsForeignCipherText() {
        SecureManager manager = SecureManager.getInstance();
        assertEquals("", manager.encrypt(""));
        assertNull(manager.decrypt(null));
        // Text this manager never produced decrypts to null rather than throwing.
        assertNull(manager.decrypt("bm90IGEgY2lwaGVy"));
    }

    /** Drops the process-wide singletons, as a restart of the app does; the keystore keeps its keys. */
    private static void newProcess() throws Exception {
        for (Class<?> type : new Class<?>[]{SecureManager.class, AesCipher.class, RsaCipher.class, SecurePreferences.class}) {
            // Each listed class must declare a static field named instance; otherwise
            // getDeclaredField throws NoSuchFieldException and setUp fails.
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
