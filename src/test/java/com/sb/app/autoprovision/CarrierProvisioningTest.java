/*
 * Puts a device into airplane mode on a connected Wi-Fi network with a set SSID, using a fresh
 * database and a ProviderApiServer as the web URL. It then fills SecondaryAutoProvisionActivity's
 * form and presses proceed. The test polls until the activity starts MainActivity, then checks the
 * intent's is_from_auto_provision extra and the stored success flag. stopServer runs after the
 * test because the server is static.
 */
package com.sb.app.autoprovision;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.EditText;

import com.brotecs.phoring.R;
import com.sb.app.application.AppPreferences;
import com.sb.app.application.MainActivity;
import com.sb.sdk.dbmanager.DatabaseTestSupport;
import com.sb.stubs.api.ProviderApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Carrier auto-provisioning on a phone in airplane mode on the "WiFiCalling" network: the
 * registration reaches the provisioning server (the provider API stand-in), is polled until
 * provisioned, the user is locked and the main screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class CarrierProvisioningTest {

    @After
    public void stopServer() {
        ProviderApiServer.stop();
    }

    @Test
    public void aRegistrationIsProvisionedAndLockedOnTheWiFiCallingNetwork() throws Exception {
        Context app = DatabaseTestSupport.start();
        DatabaseTestSupport.open(app);
        AppPreferences.setWebUrl(ProviderApiServer.start(0).getWebUrl());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "4f2c9a61d0b3e857");
        // Airplane mode, the active Wi-Fi connection and the SSID below together set the device
        // state that provisioning runs in.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("WiFiCalling");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        SecondaryAutoProvisionActivity activity = Robolectric.buildActivity(SecondaryAutoProvisionActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.first_name)).setText("Ada");
        ((EditText) activity.findViewById(R.id.last_name)).setText("Byron");
        ((EditText) activity.findViewById(R.id.phone_number)).setText("15112345678");
        activity.findViewById(R.id.button_proceed).performClick();

        Intent main = null;
        // Up to 300 rounds; each advances the main looper's clock by 100 ms, so delayed polls come
        // due, and sleeps 20 ms for server replies. The loop stops at the first started activity.
        for (int i = 0; i < 300 && main == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            main = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The default given here is 0, so reading 1 shows the provisioning path set the extra.
        assertEquals(1, main.getIntExtra("is_from_auto_provision", 0));
        assertTrue(AppPreferences.isAutoProvisionSuccess());
    }
}
