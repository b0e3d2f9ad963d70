/*
 * Checks that one call to ServiceRegistry.init with the application context and a version string
 * gives every accessor the same database and preference store. It also checks that
 * NotificationDismissReceiver updates the missed-call counts kept in preferences. setUp opens a
 * fresh database through DatabaseTestSupport before init. tearDown drops it, so no test sees rows
 * left by another.
 */
package com.sb.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.sb.sdk.dbmanager.DatabaseTestSupport;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.sdk.notificationmanager.NotificationDismissReceiver;
import com.sb.sdk.profilemanager.ConnectionMode;
import com.sb.sdk.profilemanager.ProfileType;
import com.sb.sdk.util.PreferenceStore;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceRegistryTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        // start resets any helper left open and installs the keystore provider, which has to be in
        // place before init opens the database.
        context = DatabaseTestSupport.start();
        // as BaseApplication.onCreate does
        ServiceRegistry.getInstance().init(context, "1.3.6");
    }

    @After
    public void tearDown() {
        DatabaseTestSupport.reset();
    }

    @Test
    public void theStartOpensOneDatabaseAndOneDefaultAccountThatEveryCallerReaches() {
        // appVersion is a static field, so the version given to init becomes registry-wide state.
        assertEquals("1.3.6", ServiceRegistry.appVersion);
        ProfileDataModel office = new ProfileDataModel("Office", true, ProfileType.SIP, "101", "secret", "pbx.local",
                "5060", false, false, false, false, false, false, ConnectionMode.OFFLINE, false, "", "acme", "router-7");
        // create fills in the profile's id, which the next step stores as the default account.
        ServiceRegistry.getDatabaseInitiator().profileDAOManager.create(office);
        // BaseActivity stores the first profile as the default through getPreferences(); VoipService and
        // CallManager read it through getDefaultAccountStore() and getLocalStorage()
        ServiceRegistry.getPreferences().setDefaultAccountId(office.getId());

        // The id is written through getPreferences and read back through two other accessors;
        // equal values show they share one store.
        int defaultId = ServiceRegistry.getDefaultAccountStore().getDefaultAccountId();
        assertEquals(office.getId(), ServiceRegistry.getLocalStorage().getDefaultAccountId());
        // The same row reached through getInstance, getDatabaseInitiator and getDbManager shows a
        // single database behind all three.
        assertEquals("Office", ServiceRegistry.getInstance().profileDAOManager.getProfile(defaultId).getProfile_name());
        assertEquals("pbx.local", ServiceRegistry.getDbManager().profileDAOManager.getProfiles().get(0).getServer_address());
    }

    @Test
    public void dismissingAMissedCallNotificationZeroesOnlyThatNumbersCount() {
        // Counts are kept as one JSON object mapping each phone number to its count.
        PreferenceStore.setMissedCallNotificationCount("{\"+4930111\":3,\"+4940222\":1}");

        NotificationDismissReceiver receiver = new NotificationDismissReceiver();
        // Only this intent carries the missed-call dismiss action; the second has another action,
        // so the count for its number must stay at 1.
        receiver.onReceive(context, new Intent("missed_call_notification_swipe_or_clearall_event")
                .putExtra("missed_call_notification_phone_number", "+4930111"));
        receiver.onReceive(context, new Intent("another_event")
                .putExtra("missed_call_notification_phone_number", "+4940222"));

        // Gson reads JSON numbers into an untyped Map as Double, which is why the expected values
        // are 0.0 and 1.0.
        Map<?, ?> counts = new Gson().fromJson(ServiceRegistry.getPreferenceStore().getMissedCallNotificationCount(), Map.class);
        assertEquals(0.0, counts.get("+4930111"));
        assertEquals(1.0, counts.get("+4940222"));
    }
}
