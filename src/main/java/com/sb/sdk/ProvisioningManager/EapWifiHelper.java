/*
 * Adds and connects a WPA-EAP Wi-Fi network for a fixed SSID on a background thread.
 * createSsidWithEap starts WifiConnectTask. Its doInBackground calls establishEapNetwork, and its
 * onPostExecute stores the outcome in the static eapConnected, so callers must read that flag
 * after the task completes instead of relying on the return value. establishEapNetwork gets the
 * EAP method from getEapMethod, which maps the carrier saved in PreferenceStore. It removes any
 * saved network with the same SSID before adding the new one. getDeviceDescription is public, and
 * the same method is used here to skip one device.
 */
package com.sb.sdk.ProvisioningManager;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;

import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.util.AppUtils;
import com.sb.sdk.util.DeviceInfo;
import com.sb.sdk.util.PreferenceStore;

import java.util.List;
import java.util.Objects;

@SuppressWarnings({"deprecation", "unused"})
public class EapWifiHelper {
    private static String TAG = "EAPConfig";
    // Written only on the main thread by WifiConnectTask.onPostExecute, and stays false until the
    // first task completes.
    public static boolean eapConnected;
    // Last carrier code read by getEapMethod, which is the only method that reads or writes it.
    private static int eapMethod;

    // Returns true at once, before any Wi-Fi work; the real outcome is written to eapConnected
    // when the background task finishes. autoConnect is the flag passed on to enableNetwork.
    public static boolean createSsidWithEap(boolean autoConnect) {
        AppUtils.logInfo(TAG, "createSSIDWithEAPProtocol method called with autoConnect " + autoConnect);
        new WifiConnectTask().execute(autoConnect);
        return true;
    }

    private static boolean establishEapNetwork(boolean autoConnect) {
        AppUtils.logInfo(TAG, "Establish EAP Network: " + autoConnect);
        // The test is contains, not equals, so any description that includes this text skips the
        // whole setup and returns false.
        if (getDeviceDescription().contains("Huawei Nexus 6P")) {
            return false;
        }

        WifiManager wifiManager = (WifiManager)
                ServiceRegistry.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        int wifiSsidId = -1;
        try {
            // The SSID keeps its double quotes, as WifiConfiguration expects for a plain-text
            // name, and the loop below compares against the same quoted form.
            wifiConfiguration.SSID = "\"WiFiCalling\"";
            wifiConfiguration.hiddenSSID = false;
            wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
            wifiConfiguration.priority = 40;
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
            wifiConfiguration.enterpriseConfig.setEapMethod(getEapMethod());
            // A missing WifiManager makes requireNonNull throw, and a null network list makes the
            // loop throw; the catch below turns either case into false.
            List<WifiConfiguration> configuredNetworks = Objects.requireNonNull(wifiManager).getConfiguredNetworks();

            for (WifiConfiguration configuredNetwork : configuredNetworks) {
                AppUtils.logInfo(TAG, "Network SSID: " + configuredNetwork.SSID + "; Network ID: " + wifiSsidId);
                if (configuredNetwork.SSID.equals("\"WiFiCalling\"")) {
                    wifiSsidId = configuredNetwork.networkId;
                    // Every saved entry with this SSID is removed, not just the first, and
                    // wifiSsidId is then overwritten by the addNetwork result.
                    wifiManager.removeNetwork(wifiSsidId);
                    AppUtils.logInfo(TAG, "Network SSID: " + configuredNetwork.SSID + "; Network ID: " + wifiSsidId + " removed.");
                }
            }

            // Order matters: disconnect, add, persist, enable, then reconnect. Once the network is
            // added, the value returned by reconnect becomes the method's result.
            Objects.requireNonNull(wifiManager).disconnect();
            wifiSsidId = wifiManager.addNetwork(wifiConfiguration);
            // addNetwork returns -1 on failure; reconnect is still called because disconnect has
            // already run, and the method reports false.
            if (wifiSsidId == -1) {
                AppUtils.logInfo(TAG, "Network re-Connection Status: " + false);
                wifiManager.reconnect();
                return false;
            }
            wifiManager.saveConfiguration();
            wifiManager.enableNetwork(wifiSsidId, autoConnect);
            return wifiManager.reconnect();

        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.logInfo(TAG, "Network re-Connection Status: " + false);
            return false;
        }
    }

    // Skips the manufacturer prefix when the model already starts with it, and that test is
    // case-sensitive. For manufacturer X, model "X 10" gives "X 10" and model "Z" gives "X Z". The
    // one manufacturer compared ignoring case always gets a fixed uppercase prefix.
    public static String getDeviceDescription() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        AppUtils.logInfo(TAG,"Device Model: " + model);
        AppUtils.logInfo(TAG,"Device Manufacturer: " + manufacturer);
        if (model.startsWith(manufacturer)) {
            return model;
        }
        if (manufacturer.equalsIgnoreCase("HTC")) {
            return "HTC " + model;
        }
        return manufacturer + " " + model;
    }

    // Every carrier code except the CDMA one maps to EAP-SIM, including unknown codes; only the
    // CDMA code maps to EAP-AKA.
    private static int getEapMethod() {
        eapMethod = PreferenceStore.getSelectedMobileCarrier();
        AppUtils.logInfo(TAG, "Network Eap Method Code: " + eapMethod);
        if (eapMethod == DeviceInfo.gsmCarrier) {
            return WifiEnterpriseConfig.Eap.SIM;
        } else if (eapMethod == DeviceInfo.cdmaCarrier) {
            return WifiEnterpriseConfig.Eap.AKA;
        } else {
            return WifiEnterpriseConfig.Eap.SIM;
        }
    }

    private static class WifiConnectTask extends AsyncTask<Boolean, Boolean, Boolean> {
        boolean result = false;

        @Override
        protected Boolean doInBackground(Boolean... strings) {
            AppUtils.logInfo(TAG, "WiFiManagerAsyncTask called...");
            // strings[0] is the autoConnect flag, and createSsidWithEap always passes exactly one
            // value.
            result = establishEapNetwork(strings[0]);
            return result;
        }
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Runs on the main thread; aBoolean comes from a primitive boolean, so unboxing it
            // cannot fail.
            eapConnected = aBoolean;
            AppUtils.logInfo(TAG, "WiFiManagerAsyncTask EAP_CONNECTION_STATUS: " + aBoolean);
        }
    }
}
