/*
 * Keeps the user on a setup screen until airplane mode is on, Wi-Fi is connected and a mobile
 * carrier is chosen, then opens SecondaryAutoProvisionActivity and finishes. validateUser checks
 * these conditions in a fixed order and returns either the first failing message or "success",
 * setting the static airplaneModeOn flag and AppSettings.isDebugMode on success. Airplane-mode
 * broadcasts, plus either connectivity broadcasts (before Android N) or a Wi-Fi network callback
 * (N and later), update the hint panels and those flags, and re-run the check through
 * isProvisioningReady. onCreate, onResume and the Proceed button also run the check. The core
 * permission request runs only while the stored request flag is set, and the permission result
 * clears it.
 */
package com.sb.app.autoprovision;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.brotecs.phoring.R;
import com.sb.app.application.AppPreferences;
import com.sb.app.application.AppSettings;
import com.sb.app.application.network.NetworkChangeReceiver;
import com.sb.sdk.util.AppUtils;
import com.sb.sdk.util.DeviceInfo;
import com.sb.sdk.util.PermissionChecker;
import com.sb.sdk.util.PreferenceStore;

public class PrimaryAutoProvisionActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
        NetworkChangeReceiver.ConnectivityListener {

    private RelativeLayout wifiContainer;
    private RelativeLayout airplaneContainer;
    private LinearLayout networkTypeContainer;
    /**
     * Static, so the value carries over between instances; written by the airplane receiver and by
     * a successful validateUser.
     */
    public static Boolean airplaneModeOn = false;
    private TextView errorMessageView;
    private Button proceedButton;
    private Button cdmaButton;
    private Button gsmButton;
    private NetworkChangeReceiver wifiReceiver;
    private WifiNetworkCallback wifiCallback;
    private AirplaneModeReceiver airplaneReceiver;

    /**
     * Because the log line above the return already calls validateUser, which sets both flags on
     * success, the result is true exactly when validateUser returns "success".
     */
    private boolean isProvisioningReady(){

        AppUtils.logInfo("CONNECTIVITY", "CONNECTION_STATUS: "+ AppSettings.isDebugMode);
        AppUtils.logInfo("CONNECTIVITY", "airPlaneModeOn: "+ airplaneModeOn);
        AppUtils.logInfo("CONNECTIVITY", "validateUser: "+ validateUser());

        return (AppSettings.isDebugMode && airplaneModeOn && validateUser().equals("success"));
    }

    /**
     * Stores the chosen carrier in PreferenceStore, where validateUser reads it to decide whether
     * a carrier is still missing.
     */
    View.OnClickListener gsmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gsmButton.setSelected(true);
            cdmaButton.setSelected(false);
            gsmButton.setBackground(getResources().getDrawable(R.drawable.button_border_selection));
            PreferenceStore.setSelectedMobileCarrier(DeviceInfo.gsmCarrier);
        }
    };
    View.OnClickListener cdmaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cdmaButton.setSelected(true);
            gsmButton.setSelected(false);
            cdmaButton.setBackground(getResources().getDrawable(R.drawable.button_border_selection));
            PreferenceStore.setSelectedMobileCarrier(DeviceInfo.cdmaCarrier);

        }
    };

    View.OnClickListener proceedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // On failure validateUser runs a second time, and its return value, the first unmet
            // condition's message, is shown to the user.
            if (validateUser().equals("success")) {
                navigateToSecondary();
            }else
            {
                errorMessageView.setText(validateUser());
            }
        }
    };

    View.OnClickListener wifiClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openWifiSettings();
        }
    };

    View.OnClickListener airplaneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openAirplaneSettings();
        }
    };


    private void openAirplaneSettings(){
        Intent airplaneIntent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
        // NEW_TASK lets the settings screen start as its own task; onResume re-checks readiness
        // when the user comes back.
        airplaneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(airplaneIntent);
    }

    private void openWifiSettings(){
        Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        wifiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(wifiIntent);

    }

    /**
     * Checks run in order and the first failure wins: with airplane mode off and Wi-Fi connected,
     * the result is spc_error_airplane; with both off, the combined message. Only full success has
     * side effects, setting airplaneModeOn and AppSettings.isDebugMode to true.
     */
    private String validateUser(){
        if(!DeviceInfo.isAirplaneModeOn() && !DeviceInfo.isWifiConnected()){
            return getResources().getString(R.string.spc_error_airplane_wifi);
        }else if(!DeviceInfo.isAirplaneModeOn()){
            return getResources().getString(R.string.spc_error_airplane);
        }else if(!DeviceInfo.isWifiConnected()){
            return getResources().getString(R.string.spc_error_wifi);
        }else if(PreferenceStore.getSelectedMobileCarrier() == DeviceInfo.unknownCarrier){
            return "You must select a carrier";
        }else{
            airplaneModeOn = true;
            AppSettings.isDebugMode = true;
            return "success";
        }
    }

    private void requestAllPermissions()
    {
        // Request code 0 is the value onRequestPermissionsResult matches to clear the stored
        // request flag.
        ActivityCompat.requestPermissions(this, PermissionChecker.corePermissions, 0);
    }

    // use this method when need to negotiate wifi connectivity
    public void broadcastWifiConnectivity() {
        // Exactly one of wifiReceiver or wifiCallback is created, depending on API level; the
        // receiver reports through onStateChange, and the callback updates the UI itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            wifiReceiver = new NetworkChangeReceiver(this);
            registerReceiver(wifiReceiver, intentFilter);

        } else {
            wifiCallback = new WifiNetworkCallback();
            wifiCallback.register(getApplicationContext());
        }
    }

    public void navigateToSecondary() {
        Intent intent = new Intent(getBaseContext(), SecondaryAutoProvisionActivity.class);
        // Finishing here drops this screen from the back stack, so the secondary screen cannot
        // return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_primary_auto_provision);

        proceedButton = findViewById(R.id.button_proceed);
        errorMessageView = findViewById(R.id.error_msg);
        gsmButton = findViewById(R.id.button_gsm);
        cdmaButton = findViewById(R.id.button_cdma);
        airplaneContainer = findViewById(R.id.airplane_mode_container);
        wifiContainer = findViewById(R.id.wifi_container);
        networkTypeContainer = findViewById(R.id.network_type_container);


        broadcastWifiConnectivity();
        registerAirplaneReceiver();

       //initial state
        if(PreferenceStore.getSelectedMobileCarrier() == DeviceInfo.unknownCarrier){
            // An unknown carrier triggers saveSelectedCarrier and shows the carrier buttons;
            // otherwise the choice is treated as made and the buttons stay hidden.
            DeviceInfo.saveSelectedCarrier();
            networkTypeContainer.setVisibility(View.VISIBLE);
        }else{
            networkTypeContainer.setVisibility(View.GONE);
        }

        // Each hint panel is shown only while its condition is unmet; tapping it opens the
        // matching system settings screen.
        if (DeviceInfo.isAirplaneModeOn()) {
            airplaneContainer.setVisibility(View.GONE);
        } else {
            airplaneContainer.setVisibility(View.VISIBLE);
        }

        if (DeviceInfo.isWifiConnected()) {
            wifiContainer.setVisibility(View.GONE);
        } else {
            wifiContainer.setVisibility(View.VISIBLE);
        }
        //end initial state

        if(!AppPreferences.isRequestAllPermission() && validateUser().equals("success"))
        {
            navigateToSecondary();
        }

        proceedButton.setOnClickListener(proceedClickListener);
        airplaneContainer.setOnClickListener(airplaneClickListener);
        wifiContainer.setOnClickListener(wifiClickListener);
        gsmButton.setOnClickListener(gsmClickListener);
        cdmaButton.setOnClickListener(cdmaClickListener);

        if(AppPreferences.isRequestAllPermission()) {
            requestAllPermissions();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters whichever connectivity listener broadcastWifiConnectivity created, plus the
        // airplane receiver.
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }
        if (wifiCallback != null) {
            wifiCallback.unregister(getApplicationContext());
        }
        if (airplaneReceiver != null) {
            unregisterReceiver(airplaneReceiver);
            airplaneReceiver = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Any result for request code 0 clears the flag, whether or not the permissions were
        // granted, so the request is not repeated.
        if(requestCode == 0)
        {
            AppPreferences.setRequestAllPermission(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Covers returning from the Wi-Fi or airplane settings screens with conditions now met.
        if(isProvisioningReady()){
            navigateToSecondary();
        }

    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }


    @Override
    public void onStateChange(boolean isInternetAvailable) {
        if (isInternetAvailable) {
            wifiContainer.setVisibility(View.GONE);
            errorMessageView.setText("");
            AppSettings.isDebugMode = true;
            if(isProvisioningReady()){
                navigateToSecondary();
            }



        } else {

            wifiContainer.setVisibility(View.VISIBLE);
            AppSettings.isDebugMode = false;


        }


    }

    public void registerAirplaneReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        airplaneReceiver = new AirplaneModeReceiver();
        registerReceiver(airplaneReceiver, intentFilter);
    }

    private class AirplaneModeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Reads the current device state instead of the broadcast's extras, so the flag
            // matches what validateUser will see.
            airplaneModeOn = DeviceInfo.isAirplaneModeOn();


            if (airplaneModeOn) {
                airplaneContainer.setVisibility(View.GONE);
                if(isProvisioningReady()){
                    navigateToSecondary();
                }
            } else {
                // Clears any stale message, because the error line may still be showing a message
                // from an earlier check.
                errorMessageView.setText("");
                airplaneContainer.setVisibility(View.VISIBLE);
            }



        }
    }


    /**
     * Listens only for networks with Wi-Fi transport, as set in networkRequest.
     */
    public class WifiNetworkCallback extends ConnectivityManager.NetworkCallback {
        private Boolean initialized = false;
        private NetworkRequest networkRequest = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();


        public void unregister(Context applicationContext) {
            ConnectivityManager connectivityManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                connectivityManager.unregisterNetworkCallback(this);
            }
        }

        public void register(Context applicationContext) {
            ConnectivityManager connectivityManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                connectivityManager.registerNetworkCallback(networkRequest, this);
                // Resets the availability marker each time the callback is registered.
                initialized = false;
            }
        }


        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            AppUtils.logInfo("CONNECTIVITY", "splashscreenActivity || onAvailable-> " + network.toString());
            AppUtils.logInfo("CONNECTIVITY", "splashscreenActivity || initial-> " + initialized);
            if (initialized = true) {
                // Network callbacks arrive off the main thread, so view changes and navigation are
                // posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wifiContainer.setVisibility(View.GONE);
                        AppSettings.isDebugMode = true;
                        if(isProvisioningReady()){
                            navigateToSecondary();
                        }

                    }
                });
            }
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            // Marks Wi-Fi as gone before the UI update, which shows the Wi-Fi panel again and
            // clears AppSettings.isDebugMode so isProvisioningReady fails until Wi-Fi returns.
            initialized = false;
            AppUtils.logInfo("CONNECTIVITY", "onLost-> " + network.toString());

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    errorMessageView.setText("");
                    wifiContainer.setVisibility(View.VISIBLE);
                    AppSettings.isDebugMode = false;
                }
            });

        }
    }

}
