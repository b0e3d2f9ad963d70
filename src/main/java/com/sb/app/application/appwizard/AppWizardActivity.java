/*
 * Hosts the provisioning wizard: addFragment swaps one screen at a time into a single container,
 * chosen by an integer type. Screens report back through onFragmentInteraction with a Bundle. Its
 * "app_wizard_fragment" key picks the next screen, and its other keys overwrite the activity's
 * copies of phone number, country and number selections, which later screens receive as arguments.
 * On creation the activity seeds the stored country list once and picks the start screen from
 * preferences. Once broadcastWifiConnectivity is called, connectivity changes update the static
 * CONNECTION_STATUS and are relayed as messages to PickAlternativeNumberFragment's handler.
 */
package com.sb.app.application.appwizard;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brotecs.phoring.R;
import com.sb.app.application.ActivityInteractionListener;
import com.sb.app.application.ApiClient;
import com.sb.app.application.AppPreferences;
import com.sb.app.application.AppSettings;
import com.sb.app.application.FragmentInteractionListener;
import com.sb.app.application.MainActivity;
import com.sb.app.application.network.NetworkChangeReceiver;
import com.sb.sdk.util.AppUtils;
import com.sb.sdk.util.PermissionChecker;

import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.Set;

/**
 * Wrapper Activity for Auto Provisioning Wizard.
 */
public class AppWizardActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback, NetworkChangeReceiver.ConnectivityListener, FragmentInteractionListener, Handler.Callback {

    /**
     * Receives the outgoing fragment just before addFragment replaces it; the cast throws if that
     * fragment does not implement ActivityInteractionListener.
     */
    private ActivityInteractionListener onFragmentFromActivityInteractionListener;

    private FragmentManager fragmentManager;

    /**
     * Variable holding the current visible fragment instance.
     */
    private Fragment fragmentInstance;
    /**
     * These fields, down to didCountryFlag, mirror the latest Bundle from onFragmentInteraction.
     * Every call overwrites all of them, so a key missing from that Bundle resets its field to
     * null. Note that countrycode holds the country name read from "country_name", while dialcode
     * holds the dial code read from "country_code".
     */
    private String phoneNumber;
    private String dialcode;
    private String countrycode;
    private String countryFlag;

    private String selectedAlternativeNumber;
    private String selectedAlternativeNumberId;
    private String selectedAlternativeNumberSkuId;
    private String selectedStateProvinceName;

    private String selectedCityName;
    private String selectedCityID;
    private String didCountryName;
    private String didCountryFlag;


    /**
     * Static so other code can reach it through getAppWizardHandler. It is created in onCreate
     * only if unset and cleared in onDestroy. Its callback, handleMessage, returns false, so
     * messages sent to it are not handled by this activity.
     */
    public static Handler handler;
	/**
	 * Static flag shared with other classes. It becomes true when any tracked network comes up. It
	 * becomes false only when the tracked set empties or the receiver reports Wi-Fi down.
	 */
	public static boolean CONNECTION_STATUS;
	private NetworkChangeReceiver broadcastWifiReceiver;

    /**
     * True during the 3-second window after the first Back press at the root; a second press
     * inside that window leaves the app.
     */
    private boolean exitApp;

    private ConnectionStateMonitor connectionStateMonitor;

    /**
     * The first list brings each country's name, dial code and flag; the second adds the numbers
     * each country offers, which applies only to countries already stored.
     */
    private ApiClient.CountryCodeCallback countryListSeedListener = (status, errorMessage, countryCodes) -> {
        if (status) {
            try {
                // This second fetch runs only after the first succeeded. Its callback is empty, so
                // neither its success nor its failure is acted on here.
                ApiClient.getCountryCodes(false, false, (fullStatus, fullError, fullList) -> { });
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Adds a new fragment for the given type.
     *
     * @param type The type of the fragment to add.
     */
    private void addFragment(int type) {

        String tag;

        // The fragment being replaced becomes the listener before fragmentInstance is overwritten.
        // On the first call nothing is shown yet, so the listener stays unset.
        if (fragmentInstance != null) {
            onFragmentFromActivityInteractionListener = (ActivityInteractionListener) fragmentInstance;
        }
        AppUtils.logInfo("basak", "type: " + type);
        FragmentTransaction fragmentTransaction;
        // Screen types: 0 sign-up, 1 country list, 2 number verification, 3 alternative number
        // pick, 4 number country, 5 subscription, 6 status, 7 state or province, 8 city, 9 select
        // type, 10 profile. Any other value leaves the current screen and fragmentInstance
        // unchanged.
        switch (type) {
            case 0:
                fragmentInstance = SignUpFragment.newInstance(dialcode, countrycode, countryFlag);
                tag = fragmentInstance.getClass().getSimpleName();
                // Sign-up replaces the current screen without a back-stack entry. It receives the
                // dial code, country name and flag last reported by CountryFragment.
                fragmentTransaction = fragmentManager.beginTransaction().replace(R.id.page_container, fragmentInstance, tag);
                fragmentTransaction.commit();

                break;
            case 1:
                fragmentInstance = CountryFragment.newInstance();
                tag = fragmentInstance.getClass().getSimpleName();
                fragmentTransaction = fragmentManager.beginTransaction().replace(R.id.page_container, fragmentInstance, tag);
                // Each screen is added to the back stack under its class name, so Back returns to
                // the screen it replaced.
                fragmentTransaction.addToBackStack(tag);
                fragmentTransaction.commit();
                break;
            case 2:
                fragmentInstance = NumberVerificationFragment.newInstance(phoneNumber, dialcode);
                tag = fragmentInstance.getClass().getSimpleName();
                fragmentTransaction = fragmentManager.beginTransaction().replace(R.id.page_container, fragmentInstance, tag);
                fragmentTransaction.addToBackStack(tag);
                fragmentTransaction.commit();
                break;

            case 3:
                // Gets the country, state or province, and city picked on the earlier screens, as
                // last copied from onFragmentInteraction.
                fragmentInstance = PickAlternativeNumberFragment.newInstance(didCountryName, didCountryFlag, selectedStateProvinceName, selectedCityName,selectedCityID);
                tag = fragmentInstance.getClass().getSimpleName();
                fragmentTransaction = fragmentManager.beginTransaction().replace(R.id.page_container, fragmentInstance, tag);
                fragmentTransaction.addToBackStack(tag);
                fragmentTransaction.commit();
                break;

            case 4:
                fragmentInstance = DidCountryFragment.newInstance();
                tag = fragmentInstance.getClass().getSimpleName();
                // The back stack is emptied before the replace, so this screen becomes the root
                // and Back from it falls through to the root handling in onBackPressed.
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentTransaction = fragmentManager.beginTransaction().replace(R.id.page_container, fragmentInstance, tag);
                fragmentTransaction.commit();
                break;

            case 5:
                fragmentInstance = SubscriptionFragment.newInstance(selectedAlternativeNumber, selectedAlternativeNumberId, selectedAlternativeNumberSkuId);
                tag = fragmentInstance.getClass().getSimpleName();
                fragmentTransaction = fragmentManager.beginTransaction().replace(R.id.page_container, fragmentInstance, tag);
                fragmentTransaction.addToBackStack(tag);
                fragmentTransaction.commit();
                break;

            case 6:
                fragmentInstance = StatusFragment.newInstance();
                tag = fragmentInstance.getClass().getSimpleName();
                // Status also clears the back stack, so Back cannot return into the selection
                // screens.
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentTransaction = fragmentManager.beginTransaction().replace(R.id.page_container, fragmentInstance, tag);
                fragmentTransaction.commit();
                break;
            case 7:
                fragmentInstance = DidStateProvinceFragment.newInstance();
                tag = fragmentInstance.getClass().getSimpleName();
                fragmentTransaction = fragmentManager.beginTransaction().replace(R.id.page_container, fragmentInstance, tag);
                fragmentTransaction.addToBackStack(tag);
                fragmentTransaction.commit();
                break;
            case 8:
                fragmentInstance = DidCityFragment.newInstance();
                tag = fragmentInstance.getClass().getSimpleName();
                fragmentTransaction = fragmentManager.beginTransaction().replace(R.id.page_container, fragmentInstance, tag);
                fragmentTransaction.addToBackStack(tag);
                fragmentTransaction.commit();
                break;
            case 9:
                fragmentInstance = SelectTypeFragment.newInstance();
                tag = fragmentInstance.getClass().getSimpleName();
                fragmentTransaction = fragmentManager.beginTransaction().replace(R.id.page_container, fragmentInstance, tag);
                fragmentTransaction.addToBackStack(tag);
                fragmentTransaction.commit();
                break;
            case 10:
                fragmentInstance = ProfileFragment.newInstance();
                tag = fragmentInstance.getClass().getSimpleName();
                // Profile, like the number country and status screens, starts from an empty back
                // stack.
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentTransaction = fragmentManager.beginTransaction().replace(R.id.page_container, fragmentInstance, tag);
                fragmentTransaction.commit();
                break;

        }
    }

    public static Handler getAppWizardHandler() {
        return handler;
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    private void requestAllPermissions() {
        String[] perms = PermissionChecker.CORE_PERMISSIONS;

        ActivityCompat.requestPermissions(this, perms, 0);
    }

    @Override
    public void onBackPressed() {
        // With entries on the back stack, Back pops one screen. While AppSettings.isPaused is set,
        // the press is swallowed instead.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            if (AppSettings.isPaused) {
                return;
            }
            super.onBackPressed();
        } else {
            // At the root on first launch, the flag is cleared and MainActivity is started; this
            // activity is not finished here.
            if (AppSettings.isFirstLaunch) {
                AppSettings.isFirstLaunch = false;
                Intent intent = new Intent(this,MainActivity.class);
                startActivity(intent);
            } else {

                if (exitApp) {
                    /*
                     * Go to the home screen.
                     */
                    finishAffinity();
                    // finishAffinity closes this task's activities first; the home intent then
                    // brings up the launcher.
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(startMain);

                } else {
                    // The first root press arms exitApp and shows a toast, and the posted runnable
                    // disarms it after 3000 ms. For example, presses at 0 s and 2 s exit the app,
                    // but presses at 0 s and 4 s only show the toast twice.
                    exitApp = true;
                    Toast.makeText(this, "Press again to exit app", Toast.LENGTH_SHORT).show();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exitApp = false;
                        }
                    }, 3000);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		AppUtils.prepareActivity(this);

        setContentView(R.layout.app_wizard_activity);


        fragmentManager = getSupportFragmentManager();


        // A handler left by another live instance is reused. onDestroy of any instance clears it
        // for all instances.
        if (handler == null) {
            handler = new Handler(this);
        }

        // The country screens read the stored country list, which is seeded once from the server.
        if (AppPreferences.isOneTimeCountryListUpdateOne()) {
            try {
                ApiClient.getCountryCodes(true, false, countryListSeedListener);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        // The profile screen wins when its preference is set. Sign-up is chosen only when the
        // network is flagged unavailable and, in addition, the number is unverified or this is the
        // first launch. Every other case opens the number country screen; for example, network
        // available and number unverified gives type 4.
        if (AppPreferences.isStartProfile()) {
            addFragment(10);
        } else if (!AppSettings.isNetworkAvailable && (!AppPreferences.isNumberVerified() || AppSettings.isFirstLaunch)) {
            addFragment(0);
        } else {
            addFragment(4);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, getAppWizardHandler returns null, so no message can be posted to the
        // destroyed activity through it.
        handler = null;
        // Only the monitor that broadcastWifiConnectivity registered is non-null here; if it was
        // never called, both checks are skipped.
        if (broadcastWifiReceiver != null) {
            unregisterReceiver(broadcastWifiReceiver);
            broadcastWifiReceiver = null;
        }
        if (connectionStateMonitor != null) {
            connectionStateMonitor.disable(getApplicationContext());
        }
    }

    public void broadcastWifiConnectivity() {

		int apilevel = android.os.Build.VERSION.SDK_INT;

		// Below API 24 the connectivity broadcast is used, and the receiver reports Wi-Fi only.
		// From API 24 on, a NetworkCallback tracks both cellular and Wi-Fi networks.
		if (apilevel < android.os.Build.VERSION_CODES.N) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			broadcastWifiReceiver = new NetworkChangeReceiver(AppWizardActivity.this);
			registerReceiver(broadcastWifiReceiver, intentFilter);
		} else {

			connectionStateMonitor = new ConnectionStateMonitor();
			connectionStateMonitor.enable(getApplicationContext());
		}
	}

    /**
     * Keeps the set of matching networks that are up, so losing one network while another remains
     * keeps CONNECTION_STATUS true.
     */
    public class ConnectionStateMonitor extends ConnectivityManager.NetworkCallback {

        private Boolean initial = false;

        private final Set<Network> availableNetworks = new HashSet<>();

        /**
         * A request with several transport types matches a network that has any of them, so both
         * Wi-Fi and cellular networks are reported.
         */
        private NetworkRequest networkRequest = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();

        public void enable(Context context) {

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null == connectivityManager) return;
            connectivityManager.registerNetworkCallback(networkRequest, this);
            initial = false;
        }

        public void disable(Context context) {

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null == connectivityManager) return;
            connectivityManager.unregisterNetworkCallback(this);
        }

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            initial = true;
            availableNetworks.add(network);
            CONNECTION_STATUS = true;
            AppUtils.logInfo("CONNECTIVITY", "PickAlternativeNumberFragment || onAvailable-> " + network.toString());
            // NetworkCallback methods do not run on the main thread, so the relay is posted to the
            // UI thread. The runnable reads CONNECTION_STATUS when it runs, so a later callback
            // can change the value it sends.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    throwMessageToPickAlternativeFragment(CONNECTION_STATUS);
                }
            });
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            availableNetworks.remove(network);
            // Connection status is recomputed from the remaining networks rather than forced
            // false. For example, with Wi-Fi and cellular up, losing Wi-Fi leaves one network and
            // the status stays true.
            CONNECTION_STATUS = !availableNetworks.isEmpty();
            AppUtils.logInfo("CONNECTIVITY", "onLost-> " + network.toString());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    throwMessageToPickAlternativeFragment(CONNECTION_STATUS);
                }
            });
        }
    }

	private void throwMessageToPickAlternativeFragment(boolean connected) {
		// Builds a message with what 3, action_type 1 and the connection state. The message is
		// dropped when PickAlternativeNumberFragment's static handler is null.
		Message localMessage = new Message();
		localMessage.what = 3;
		Bundle localBundle = new Bundle();
		localBundle.putInt("action_type", 1);
		localBundle.putBoolean("connection_status", connected);
		localMessage.setData(localBundle);
		if (PickAlternativeNumberFragment.getPickAlternativeNumberHandler() != null) {
			localMessage.setTarget(PickAlternativeNumberFragment.getPickAlternativeNumberHandler());
			localMessage.sendToTarget();
		}
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Request code 0 is the one requestAllPermissions uses. Any result for it clears the
        // stored request flag, whether or not permissions were granted.
        switch (requestCode) {
            case 0:

                AppPreferences.setRequestAllPermission(false);

                break;
        }
    }

    @Override
    public void onFragmentInteraction(Bundle result) {

        if (result != null) {

            // getInt returns 0 when the key is absent, so a Bundle without a type leads to the
            // sign-up screen.
            int type = result.getInt("app_wizard_fragment");

			AppUtils.logInfo("basak", "onFragmentInteraction: " + type);
            phoneNumber = result.getString("phone_number");

            dialcode = result.getString("country_code");

            countrycode = result.getString("country_name");

            countryFlag = result.getString("country_flag");

            didCountryName = result.getString("did_country_name");

            didCountryFlag = result.getString("did_country_flag");


            selectedAlternativeNumber = result.getString("selected_alternative_number");

            selectedAlternativeNumberId = result.getString("selected_alternative_number_id");

            selectedAlternativeNumberSkuId = result.getString("selected_alternative_number_sku_id");

            selectedStateProvinceName = result.getString("selected_state_province_name");

            selectedCityName = result.getString("selected_city_name");

            selectedCityID = result.getString("selected_city_id");

            // Before sign-up is shown, the top back-stack entry is popped. For example, sign-up
            // opens CountryFragment (type 1, on the stack), a tap sends type 0, the pop removes
            // the country list, and sign-up replaces it without a stack entry.
            if(type == 0) {
                fragmentManager.popBackStack();
            }
            addFragment(type);
        }
    }

    @Override
    public void onStateChange(boolean connected) {
		// Called by NetworkChangeReceiver, which reports true only for a connected Wi-Fi network.
		// A phone on cellular data alone therefore sets the status to false here.
		AppUtils.logInfo("CONNECTIVITY", "PickAlternativeNumberFragment || connected-> " + connected);
		if (connected) {
			CONNECTION_STATUS = true;
			throwMessageToPickAlternativeFragment(true);
		} else {
			CONNECTION_STATUS = false;
			throwMessageToPickAlternativeFragment(false);
		}
    }
}
