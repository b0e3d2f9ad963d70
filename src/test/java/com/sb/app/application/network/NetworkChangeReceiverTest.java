/*
 * Registers a NetworkChangeReceiver whose callback appends to a list, then sends three
 * connectivity broadcasts, idling the main looper after each so the receiver runs. The first
 * broadcast adds nothing. The second, sent while Wi-Fi is the active network, reports true. The
 * third, sent after the active network switches to mobile, reports false.
 */
package com.sb.app.application.network;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

/**
 * A plain Application replaces the manifest's, so none of the app's own start-up runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkChangeReceiverTest {

    @Test
    public void skipsTheFirstBroadcastThenReportsWifiState() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        List<Boolean> seen = new ArrayList<>();
        context.registerReceiver(new NetworkChangeReceiver(seen::add),
                new android.content.IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The receiver ignores its first broadcast, even though Wi-Fi is connected.
        assertEquals(0, seen.size());

        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // One entry per later broadcast: true for Wi-Fi, then false for mobile.
        assertEquals(List.of(true, false), seen);
    }
}
