/*
 * Runs a one-screen auto-provisioning sign-up: the user enters a first and last name, picks a dial
 * code and types a mobile number, and Proceed sends a register request through ProvisioningApi.
 * Results come back through the ProvisioningListener callbacks and drive the next step. A register
 * result starts status polling, and a status of 1 either installs an EAP Wi-Fi profile or locks
 * the user. A lock result of 1 opens MainActivity and closes this screen. Wi-Fi is watched through
 * a broadcast receiver or a network callback, depending on API level, and once provisioning has
 * succeeded a Wi-Fi connection to the WiFiCalling SSID triggers the lock. The static attemptCount
 * caps retries across the register and status paths, and the request timestamp is stored encrypted
 * so the connectivity paths can send it with the lock.
 */
package com.sb.app.autoprovision;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brotecs.phoring.R;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.sb.app.application.AppBootstrap;
import com.sb.app.application.AppSettings;
import com.sb.app.application.MainActivity;
import com.sb.app.application.AppPreferences;
import com.sb.app.application.network.NetworkChangeReceiver;
import com.sb.sdk.ProvisioningManager.ProvisioningListener;
import com.sb.sdk.ProvisioningManager.ProvisioningApi;
import com.sb.sdk.ProvisioningManager.ProvisioningApiImpl;
import com.sb.sdk.ProvisioningManager.EapWifiHelper;
import com.sb.sdk.util.AppUtils;
import com.sb.sdk.util.DeviceInfo;

import java.util.Objects;

public class SecondaryAutoProvisionActivity extends AppCompatActivity implements ProvisioningListener, NetworkChangeReceiver.ConnectivityListener {

    private ProvisionNetworkCallback networkCallback;
    private NetworkChangeReceiver connectivityReceiver;
    private EditText countryCodeInput, firstNameInput, lastNameInput, phoneInput;
    private TextView errorText;
    private Button proceedButton;
    private ProgressBar progressBar;
    private String dialCode;
    private String countryCode;
    private String firstName;
    private String lastName;
    private String phoneNumber;
    private String deviceId;
    private String timeStamp;
    /**
     * Request labels loaded from resources in onCreate and passed as the first argument of each
     * provisioning call.
     */
    public String activateProvisionMessage, provisionStatusMessage, lockUserMessage;
    private ProvisioningApi provisioningManager;
    private Toolbar toolbar;
    /**
     * Timestamp decrypted from preferences by the connectivity paths and sent with lockUser.
     */
    private String plainText="";
    /**
     * Static, so the count is shared by every instance of this activity in the process; it is
     * reset to 0 on success or when a retry limit is reached.
     */
    private static int attemptCount = 0;
    /**
     * Five to sixteen digits and nothing else: "5551234" passes, but "+15551234" and "555-1234"
     * fail.
     */
    private static String PHONE_NUMBER_PATTERN = "^[0-9]{5,16}$";

    /**
     * Below API 24 a CONNECTIVITY_ACTION receiver delivers onStateChange; from API 24 a Wi-Fi-only
     * network callback is used instead. Only one of the two fields is set, and onDestroy releases
     * whichever exists.
     */
    public void broadcastWifiConnectivity() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            connectivityReceiver = new NetworkChangeReceiver(this);
            registerReceiver(connectivityReceiver, intentFilter);
        } else {
            // Android N and above.
            networkCallback = new ProvisionNetworkCallback();
            networkCallback.register(getApplicationContext());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one openCountryCodeList uses. A picker result replaces the
        // SIM-derived dial code and region, and requireNonNull throws if either extra is missing.
        if (requestCode == 1) {
            if (data != null) {
                dialCode = Objects.requireNonNull(data.getStringExtra("dialCode"));
                countryCode = Objects.requireNonNull(data.getStringExtra("countryCode"));
                countryCodeInput.setText(dialCode);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secondary_auto_provision);
        broadcastWifiConnectivity(); // Connectivity Broadcast
        provisioningManager = new ProvisioningApiImpl(this, this);
        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(R.string.title_activity_Auto_provision);
        toolbar.setTitleTextAppearance(this, R.style.ToolBarBoldTextAppearance);
        setSupportActionBar(toolbar);
        firstNameInput = findViewById(R.id.first_name);
        lastNameInput = findViewById(R.id.last_name);
        countryCodeInput = findViewById(R.id.country_code_name);
        phoneInput = findViewById(R.id.phone_number);
        errorText = findViewById(R.id.error_msg);
        proceedButton = findViewById(R.id.button_proceed);
        progressBar = findViewById(R.id.progress_bar);
        countryCodeInput.setOnClickListener(countryCodeClickListener);
        proceedButton.setOnClickListener(proceedButtonClickListener);
        // The dial code comes from the SIM's country: ISO "us" becomes "US", then 1, giving "+1".
        // An unknown or absent SIM region gives 0, so the field shows "+0".
        dialCode = String.valueOf("+" + getSimCallingCode(getApplicationContext()));
        countryCodeInput.setText(dialCode);
        // Integer.parseInt accepts the leading "+", so "+1" resolves to region "US".
        countryCode = getRegionForDialCode(dialCode);
        activateProvisionMessage = getResources().getString(R.string.activate_provision);
        provisionStatusMessage = getResources().getString(R.string.provisioning_status);
        lockUserMessage = getResources().getString(R.string.lock_user);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
        if (networkCallback != null) {
            networkCallback.unregister(getApplicationContext());
        }
    }

    @Override
    public void onBackPressed() {
        // onBackPressed Suppress
    }

    private void openCountryCodeList() {
        Intent intent = new Intent(this, CountryCodeListActivity.class);
        startActivityForResult(intent, 1);
    }

    View.OnClickListener countryCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openCountryCodeList();
        }
    };

    /**
     * Captures a new device id and timestamp on each tap before validating. On success it blocks
     * the screen, sends registerUser, and then stores the encrypted timestamp. An encryption
     * failure is only printed, because the request has already been sent.
     */
    View.OnClickListener proceedButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            deviceId = DeviceInfo.getAndroidId();
            timeStamp = String.valueOf(System.currentTimeMillis());
            if (validateInputs().equals("success")) {
                errorText.setText(getResources().getString(R.string.prov_in_progress));
                errorText.setTextColor(getResources().getColor(R.color.black));
                progressBar.setVisibility(View.VISIBLE);
                setBusy(true);
                AppUtils.logInfo("bsk", "proceedButtonClickListener || timeStamp: "+timeStamp);
                AppUtils.logInfo("bsk", "proceedButtonClickListener || deviceID: "+deviceId);
                // The tap counts as the first attempt. With onRegisterUserResult's check, a run of
                // 200 results goes 1, then 2 (retry), then 3 (give up), so registerUser is sent
                // twice at most.
                attemptCount++;
                provisioningManager.registerUser(activateProvisionMessage, formatMsisdn(dialCode, phoneNumber), firstName, lastName, deviceId, countryCode, dialCode, timeStamp);
                try {
                    AppPreferences.setSessionTimeStamp(AppBootstrap.getSecureManager().encrypt(timeStamp));
                    AppUtils.logInfo("bsk", "cipher_text: "+AppPreferences.getSessionTimeStamp());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // Calls validateInputs again, which re-reads the fields and returns the same
                // message unless the inputs or device state changed in between.
                errorText.setText(validateInputs());
                errorText.setTextColor(getResources().getColor(R.color.app_color_red));
            }
        }
    };

    /**
     * NEW_TASK with CLEAR_TASK starts MainActivity as the only activity in a fresh task, so this
     * screen cannot be returned to. It passes the full name as "First Last", the joined number,
     * and a flag of 1.
     */
    private void launchMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("name", firstName + " " + lastName);
        intent.putExtra("phoneNumber", formatMsisdn(dialCode, phoneNumber));
        intent.putExtra("is_from_auto_provision", 1);
        startActivity(intent);
        finish();

    }

    /**
     * Also stores the trimmed name and number fields that formatMsisdn and the provisioning calls
     * read later. The first failing check wins. After the text checks, airplane mode must be on
     * and Wi-Fi connected: if both fail one combined message is shown, otherwise the message for
     * the single missing condition.
     */
    private String validateInputs() {
        firstName = firstNameInput.getText().toString().trim();
        lastName = lastNameInput.getText().toString().trim();
        phoneNumber = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(firstName)) {
            return "First Name is required.";
        } else if (TextUtils.isEmpty(lastName)) {
            return "Last Name is required.";
        } else if (TextUtils.isEmpty(phoneNumber)) {
            return "Mobile Number required.";
        } else if (!matchesPattern(PHONE_NUMBER_PATTERN, phoneNumber)) {
            return "Invalid number.";
        } else if (!DeviceInfo.isAirplaneModeOn() && !DeviceInfo.isWifiConnected()) {
            return getResources().getString(R.string.spc_error_airplane_wifi);
        } else if (!DeviceInfo.isAirplaneModeOn()) {
            return getResources().getString(R.string.spc_error_airplane);
        } else if (!DeviceInfo.isWifiConnected()) {
            return getResources().getString(R.string.spc_error_wifi);
        }
        return "success";
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the window ignore touches while a request runs. The change is
     * posted to the UI thread so provider callbacks on other threads can call this.
     */
    private void setBusy(final boolean busy) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (busy) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            }
        });
    }

    @Override
    public void onStateChange(boolean isConnected) {
        if (isConnected) {
            AppSettings.isDebugMode=isConnected;
                try {
                    plainText= AppBootstrap.getSecureManager().decrypt(AppPreferences.getSessionTimeStamp());
                    AppUtils.logInfo("bsk", "plain_text: "+plainText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppUtils.logInfo("bsk", "deviceID: "+deviceId);
                AppUtils.logInfo("bsk", "makeMsisdnNumber: "+formatMsisdn(dialCode,phoneNumber));
                // deviceId stays null until Proceed is tapped in this instance, so no lock is
                // attempted before a registration from this screen.
                if (AppPreferences.isAutoProvisionSuccess() && deviceId != null){
                    if (isWifiCallingConnected(AppSettings.isDebugMode)){
                        provisioningManager.lockUser(lockUserMessage, deviceId, formatMsisdn(dialCode,phoneNumber),plainText);
                    }else {
                        errorText.setText("Please connect to WiFiCalling WiFi");
                        errorText.setTextColor(getResources().getColor(R.color.app_color_red));
                        progressBar.setVisibility(View.INVISIBLE);
                        setBusy(false);
                    }
                }
        } else {
            AppSettings.isDebugMode=isConnected;
        }
    }

    /**
     * Inner class, so its callbacks read and write the activity's fields. ConnectivityManager
     * calls it off the UI thread, which is why all UI work is posted with runOnUiThread.
     */
    public class ProvisionNetworkCallback extends ConnectivityManager.NetworkCallback {
        private Boolean connectedFlag = false;
        private NetworkRequest networkRequest;

        public ProvisionNetworkCallback() {
            // Restricts the callbacks to Wi-Fi networks, so onAvailable means a Wi-Fi network came
            // up.
            networkRequest = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build();
        }

        public void unregister(Context context) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) connMgr.unregisterNetworkCallback(this);
        }

        public void register(Context context) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                connMgr.registerNetworkCallback(networkRequest, this);
                connectedFlag = false;
            }
        }

        @Override
        public void onAvailable(@NonNull Network network) {
            super.onAvailable(network);
            AppUtils.logInfo("CONNECTIVITY", "SecondaryAutoProvisionActivity" + " || onAvailable-> " + network.toString());
            AppUtils.logInfo("CONNECTIVITY", "SecondaryAutoProvisionActivity" + " || initial-> " + connectedFlag);

            if (connectedFlag = true) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Marks Wi-Fi as up and decrypts the stored timestamp. If provisioning has
                        // already succeeded and a device id exists, it locks the user when on the
                        // WiFiCalling SSID; otherwise it shows an error and unblocks the screen.
                        AppSettings.isDebugMode=true;
                        try {
                            plainText= AppBootstrap.getSecureManager().decrypt(AppPreferences.getSessionTimeStamp());
                            AppUtils.logInfo("bsk", "plain_text: "+plainText);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        AppUtils.logInfo("bsk", "deviceID: "+deviceId);
                        AppUtils.logInfo("bsk", "makeMsisdnNumber: "+formatMsisdn(dialCode,phoneNumber));
                        if (AppPreferences.isAutoProvisionSuccess() && deviceId != null){
                            if (isWifiCallingConnected(AppSettings.isDebugMode)){
                                provisioningManager.lockUser(lockUserMessage, deviceId, formatMsisdn(dialCode,phoneNumber),plainText);
                            }else {
                                errorText.setText("Please connect to WiFiCalling WiFi");
                                errorText.setTextColor(getResources().getColor(R.color.app_color_red));
                                progressBar.setVisibility(View.INVISIBLE);
                                setBusy(false);
                            }
                        }
                    }
                });
            }
        }
        @Override
        public void onLost(@NonNull Network network) {
            super.onLost(network);
            connectedFlag = false;
            AppUtils.logInfo("CONNECTIVITY", "onLost" + "-> " + network.toString());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppSettings.isDebugMode=false;
                }
            });
        }
    }

    @Override
    public void onRegisterUserResult(int errorCode) {
        AppUtils.logInfo("Bsk", "activeProvisioningStatus :: statusCode: " + errorCode);
        switch (errorCode) {
            case 100:
                progressBar.setVisibility(View.VISIBLE);
                setBusy(true);
                attemptCount = 0;
                provisioningManager.getProvisionStatus(provisionStatusMessage, formatMsisdn(dialCode, phoneNumber));
                break;
            case 101:
                attemptCount = 0;
                provisioningManager.getProvisionStatus(provisionStatusMessage, formatMsisdn(dialCode, phoneNumber));
                break;
            case 200:
                attemptCount++;
                if (attemptCount < 3) {
                    provisioningManager.registerUser(activateProvisionMessage, formatMsisdn(dialCode, phoneNumber), firstName, lastName, deviceId, countryCode, dialCode, timeStamp);
                } else {
                    attemptCount = 0;
                    errorText.setText("Auto Provisioning Failed");
                    errorText.setTextColor(getResources().getColor(R.color.app_color_red));
                    progressBar.setVisibility(View.INVISIBLE);
                    setBusy(false);
                }
                break;
        }
    }


    @Override
    public void onLockUserResult(int result) {
        AppUtils.logInfo("Bsk", "lockUserStatus :: statusCode: " + result);
        switch (result) {
            case 1:
                progressBar.setVisibility(View.VISIBLE);
                setBusy(true);
                AppPreferences.setLockUserStatus(true);
                launchMainActivity();
                break;
            case 0:
                errorText.setText("Auto Provisioning Failed");
                errorText.setTextColor(getResources().getColor(R.color.app_color_red));
                progressBar.setVisibility(View.INVISIBLE);
                setBusy(false);
                AppPreferences.setLockUserStatus(false);
                break;
        }
    }


    /**
     * Drops every non-digit from the dial code and appends the number with no separator: "+44" and
     * "7911123456" give "447911123456".
     */
    private String formatMsisdn(String dialCode, String phoneNumber) {
        String trimmedCountryCode = dialCode.replaceAll("\\D+", "");
        return trimmedCountryCode + phoneNumber;
    }

    /**
     * 0 and 3 poll the status again after 5000 ms, and 2 retries registration under the same limit
     * as onRegisterUserResult. 1 marks provisioning done, then either sets up the EAP Wi-Fi profile
     * or, when already on WiFiCalling, locks the user.
     */
    @Override
    public void onProvisionStatus(int result) {
        AppUtils.logInfo("Bsk", "provisionStatus :: statusCode: " + result);
        // The no-argument Handler binds to the calling thread's Looper, so the delayed polls run
        // on that thread.
        Handler handler = new Handler();
        switch (result) {
            case 1:
                // Set before branching, so the connectivity callbacks can lock the user later once
                // Wi-Fi comes up.
                AppPreferences.setAutoProvisionSuccess(true);
                attemptCount = 0;
                // True only when Wi-Fi is connected and the SSID is WiFiCalling. Otherwise an EAP
                // profile is created, and the lock is left to the connectivity callbacks.
                if (!isWifiCallingConnected(DeviceInfo.isWifiConnected())) {
                    EapWifiHelper.createSsidWithEap(true);
                } else {
                    // Sends the timeStamp field directly, whereas the connectivity paths send the
                    // value decrypted from preferences.
                    provisioningManager.lockUser(lockUserMessage, deviceId, formatMsisdn(dialCode, phoneNumber),timeStamp);
                }
                AppUtils.logInfo("basak", "eap status: "+EapWifiHelper.eapConnected);
                break;
            case 0:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        provisioningManager.getProvisionStatus(provisionStatusMessage, formatMsisdn(dialCode, phoneNumber));
                    }
                }, 5000);
                break;
            case 3:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        provisioningManager.getProvisionStatus(provisionStatusMessage, formatMsisdn(dialCode, phoneNumber));
                    }
                }, 5000);
                break;

            case 2:
                attemptCount++;
                // Shares attemptCount with the register path, so after one failed register and a
                // status of 2 the count reaches 3 and provisioning stops.
                if (attemptCount < 3) {
                    provisioningManager.registerUser(activateProvisionMessage, formatMsisdn(dialCode, phoneNumber), firstName, lastName, deviceId, countryCode, dialCode, timeStamp);
                } else {
                    attemptCount = 0;
                    errorText.setText("Auto Provisioning Failed");
                    errorText.setTextColor(getResources().getColor(R.color.app_color_red));
                    progressBar.setVisibility(View.INVISIBLE);
                    setBusy(false);
                }
                break;
        }
    }

    private boolean matchesPattern(String pattern, String input) {
        // String.matches needs the whole input to match, so the anchors in the pattern add no
        // extra restriction.
        return input.matches(pattern);
    }

    /**
     * Parses the dial code as an integer ("+44" becomes 44, giving "GB"), and throws
     * NumberFormatException on non-digits. libphonenumber returns "ZZ" for a code it does not
     * know.
     */
    public static String getRegionForDialCode(String dialCode) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        int code = Integer.parseInt(dialCode);
        return phoneNumberUtil.getRegionCodeForCountryCode(code);
    }

    /**
     * The argument gates the check, so false returns false without querying Wi-Fi. WifiManager
     * usually reports the SSID in quotes, for example "\"WiFiCalling\"", so the quotes are
     * stripped before a case-insensitive comparison.
     */
    public boolean isWifiCallingConnected(boolean connected){
        if( connected) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            String wifi = Objects.requireNonNull(wifiManager).getConnectionInfo().getSSID();
            String ssid = wifi.replace("\"", "");
            if (ssid.equalsIgnoreCase("WiFiCalling")) {
                return true;
            }
            return false;
        }
        return false;

    }
    public static int getSimCallingCode(Context context) {
        // Android reports the SIM ISO code in lower case, so it is upper-cased for libphonenumber,
        // which returns 0 for a region it does not recognise.
        String regionCode = Objects.requireNonNull((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso().toUpperCase();
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        return phoneUtil.getCountryCodeForRegion(regionCode);
    }
}
