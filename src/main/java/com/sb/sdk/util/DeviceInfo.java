package com.sb.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.sb.sdk.ServiceRegistry;

/**
 * The device state that carrier auto-provisioning checks: airplane mode, Wi-Fi, the SIM's carrier
 * type and the Android id. It reads the SDK's context, so ServiceRegistry.init must have run.
 */
public final class DeviceInfo {

    public static final int unknownCarrier = 0;
    public static final int gsmCarrier = 1;
    public static final int cdmaCarrier = 2;

    private DeviceInfo() {
    }

    public static boolean isAirplaneModeOn() {
        return Settings.Global.getInt(ServiceRegistry.getContext().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static boolean isWifiConnected() {
        ConnectivityManager manager = (ConnectivityManager) ServiceRegistry.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(ServiceRegistry.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Stores the carrier type of the phone's radio (GSM or CDMA, else unknown) as the selected
     * mobile carrier.
     */
    public static void saveSelectedCarrier() {
        TelephonyManager telephony = (TelephonyManager) ServiceRegistry.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        int phoneType = telephony == null ? TelephonyManager.PHONE_TYPE_NONE : telephony.getPhoneType();
        PreferenceStore.setSelectedMobileCarrier(phoneType == TelephonyManager.PHONE_TYPE_GSM ? gsmCarrier
                : phoneType == TelephonyManager.PHONE_TYPE_CDMA ? cdmaCarrier : unknownCarrier);
    }
}
