/*
 * Runs the manual account setup and profile editing flow, showing either a manufacturer list or a
 * profile form in one container. onCreate picks the first screen: a profile from saved state or
 * launch extras opens the edit form, and no profile opens the manufacturer list. Each shown
 * fragment is pushed onto fragmentStack, and back or up navigation pops it and shows the next one,
 * finishing when the stack is empty. The public callbacks move the flow on: onManufacturerSelected
 * opens a new-profile form, onNewProfileAdded stores a profile and its dial plans and returns to
 * MainActivity, and saveEditedProfile updates the held profile and finishes after a delay.
 * Receivers registered in onCreate are released in onDestroy.
 */
package com.sb.app.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brotecs.phoring.R;
import com.sb.app.application.AppBootstrap;
import com.sb.app.application.AppSettings;
import com.sb.app.application.MainActivity;
import com.sb.app.application.network.NetworkChangeReceiver;
import com.sb.app.profile.model.AccountProfile;
import com.sb.app.profile.model.ProfileGroup;
import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.dbmanager.DialPlanDataModel;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.sdk.profilemanager.DialPlan;
import com.sb.sdk.profilemanager.Profile;
import com.sb.sdk.profilemanager.ProfileMetaDataParser;
import com.sb.sdk.profilemanager.ProfileType;
import com.sb.sdk.util.AppUtils;
import core.env.app.config.AppBuildConfig;
import core.env.app.config.AppFlavor;

import java.util.LinkedList;
import java.util.List;

public class ProfileDetailsActivity extends BaseProfileActivity implements NetworkChangeReceiver.ConnectivityListener {

    /**
     * Group the profile form is built from, set by onManufacturerSelected or rebuilt from the
     * profile in showDetailsFragment. navigateBack reads its name whenever the top form is in mode
     * 1, so it must be non-null by then.
     */
    private ProfileGroup manufacturer;

    private FragmentManager fragmentManager;

    /**
     * The front element is the fragment on screen: every show method pushes with addFirst and
     * navigateBack pops from the front. It is created fresh in onCreate, so after recreation it
     * holds only the fragment onCreate shows.
     */
    private LinkedList<Fragment> fragmentStack;

    private Toolbar toolbar;
    /**
     * Static, so the value is shared by every instance and outlives recreation within the process.
     * It is only assigned on a fresh launch (cleared when it has no extras), so a recreated
     * activity keeps whatever the last launch set.
     */
    private static boolean rediscoverMode;

    /**
     * Profile being edited, read from the saved-state bundle first and then from the launch
     * extras. It is null when the flow starts from the manufacturer list.
     */
    private Profile profile;

    private NetworkChangeReceiver networkReceiver;

    private NetworkMonitor networkCallback;

    private FinishReceiver finishReceiver;

    /**
     * Broadcast action matched by FinishReceiver; any broadcast with it closes this activity.
     */
    private String finishAction = "finish_all_activities_activity_action";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        setContentView(R.layout.activity_manual_account);
        fragmentStack = new LinkedList<>();

        setupToolbar();

        Bundle args = getIntent().getExtras();

        // A restored state takes the saved profile and offline flag and falls back to the intent's
        // profile; rediscoverMode is not touched on this path.
        if (savedInstanceState != null) {
            profile = savedInstanceState.getParcelable("profile");
            mOfflineProfileMode = savedInstanceState.getBoolean("offline_mode", false);

            if (profile == null && args != null) {
                profile = args.getParcelable("profile");
            }
        } else if (args != null) {
            profile = args.getParcelable("profile");
            rediscoverMode = getIntent().getBooleanExtra("rediscover_mode", false);
        } else {
            rediscoverMode = false;
        }

        getIntent().hasExtra("arg_directed_from_auto_discovery_failed_activity");

        // A known profile goes straight to the edit form; otherwise the user first picks a
        // manufacturer.
        if (profile != null) {
            showDetailsFragment(profile);
        } else {
            showManufacturerFragment();
        }

        // Register Listener for Network Connection Changes
        if (!AppSettings.getVoipServiceManager().isConnectivityMonitored()) {
            // API 24 and above use a Wi-Fi NetworkCallback on the application context, and older
            // releases use the connectivity broadcast. At most one of networkReceiver and
            // networkCallback is set, and both stay null when the service manager already monitors
            // connectivity, which the null checks in onDestroy rely on.
            if (Build.VERSION.SDK_INT < 24) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
                networkReceiver = new NetworkChangeReceiver(this);
                registerReceiver(networkReceiver, intentFilter);
            } else {
                networkCallback = new NetworkMonitor();
                networkCallback.registerCallback(getApplicationContext());
            }
        }

        // Register Listener for Finish Activity
        finishReceiver = new FinishReceiver();
        // Registered on every create, so all live instances close together when the action is
        // broadcast.
        IntentFilter filter = new IntentFilter(finishAction);
        registerReceiver(finishReceiver, filter);
    }

    /**
     * Wraps the profile in a one-entry ProfileGroup so the form gets the same shape a manufacturer
     * selection gives it. The group name is the manufacturer from the metadata, and the single
     * AccountProfile carries the cabin name, credentials, call flags and dial plans.
     */
    private void showDetailsFragment(Profile profile) {
        manufacturer = new ProfileGroup();
        String manufacturerName = ProfileMetaDataParser.getManufacturer(profile.getMetaData());
        manufacturer.setName(manufacturerName);
        AccountProfile accountProfile = new AccountProfile();
        accountProfile.setProfileId(profile.getId());
        accountProfile.setProfileName(ProfileMetaDataParser.getCabin(profile.getMetaData()));
        accountProfile.setExtension(profile.getPhoneNumber());
        accountProfile.setPassword(profile.getPassword());
        accountProfile.setDomain(profile.getDomain());
        accountProfile.setSecuredVoice(profile.isSecuredCall());
        accountProfile.setInBand(profile.isInBand());
        accountProfile.setOutband(profile.isOutBand());

        if (profile.getDialPlans() != null) {
            // Dial plans are copied into an array sized to the list; when the list is null, the
            // AccountProfile's dial plan is left unset.
            DialPlan[] listOfDialPlan = new DialPlan[profile.getDialPlans().size()];
            listOfDialPlan = profile.getDialPlans().toArray(listOfDialPlan);
            accountProfile.setDialplan(listOfDialPlan);
        }
        AccountProfile[] cabinRouters = new AccountProfile[1];
        cabinRouters[0] = accountProfile;
        manufacturer.setCabinRouter(cabinRouters);

        setToolbarTitle(getString(R.string.profile_details_activity_title));
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Mode 2 opens the form for an existing profile
        NewProfileFragment fragment = NewProfileFragment.newInstance(
                2,
                manufacturer,
                profile);
        fragmentStack.addFirst(fragment);
        transaction.replace(R.id.manual_account_activity_container, fragment);
        transaction.commit();
    }

    /**
     * Acts only with multi-profile enabled and only for a profile flagged default, recording its
     * id as the default account. Exceptions are printed and swallowed so the add flow carries on.
     */
    private void setDefaultProfile(Profile profile) {
        if (AppBootstrap.getInstance().isMultiProfileEnabled()) {
            AppUtils.log(ProfileDetailsActivity.class.getSimpleName(), "setDefaultProfile-> " + profile);
            try {
                if (profile.isDefault()) {
                    AppBootstrap.ensureInitialized();
                    ServiceRegistry.getLocalStorage().setDefaultAccountId(profile.getId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Payload for messages to the VoIP service manager: source UI 6, action 22 and the account id.
     * It always returns a new bundle.
     */
    private Bundle buildAccountBundle(int id) {
        Bundle accountData = new Bundle();
        accountData.putInt("from_which_ui", 6);
        accountData.putInt("action_type", 22);
        accountData.putInt("account_id", id);
        return accountData;
    }


    /**
     * The title is set here only without multi-profile; with it, the manufacturer title set by
     * setupToolbar stays.
     */
    private void showManufacturerFragment() {
        if (!AppBootstrap.getInstance().isMultiProfileEnabled()) {
            setToolbarTitle(getString(R.string.app_name));
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        ManufacturerListFragment fragment = ManufacturerListFragment.newInstance();
        fragmentStack.addFirst(fragment);
        transaction.replace(R.id.manual_account_activity_container, fragment);
        transaction.commit();
    }

    /**
     * Uses the current manufacturer, so onManufacturerSelected or showDetailsFragment must have
     * set it first.
     */
    private void showNewProfileForm() {
        setToolbarTitle(getString(R.string.new_profile_activity_title));
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Mode 1 opens the form for a new profile
        NewProfileFragment fragment = NewProfileFragment.newInstance(
                1,
                manufacturer,
                null);
        fragmentStack.addFirst(fragment);
        transaction.replace(R.id.manual_account_activity_container, fragment);
        transaction.commit();
    }

    /**
     * Hides the keyboard only when a view has focus, because the window token comes from that
     * view.
     */
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Shows the front fragment again after a pop, reusing the same instance, and sets the title by
     * the fragment's type; other types keep the current title. getFirst throws on an empty stack,
     * so callers check the size first.
     */
    private void showTopFragment() {
        Fragment currentFragment = fragmentStack.getFirst();
        if (currentFragment instanceof ManufacturerListFragment) {
            AppUtils.log("Navigation", "Inside IF");
            if (!AppBootstrap.getInstance().isMultiProfileEnabled()) {
                setToolbarTitle(getString(R.string.app_name));
            } else {
                setToolbarTitle(getString(R.string.manufacturer_activity_title));
            }
        } else if (currentFragment instanceof NewProfileFragment) {
            AppUtils.log("Navigation", "Inside ELSE IF");
            setToolbarTitle(getString(R.string.new_profile_activity_title));
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.manual_account_activity_container, currentFragment);
        transaction.commit();
        AppUtils.log("Navigation", "COMMIT DONE");
    }

    private void navigateBack() {
        hideSoftInput();

        // In rediscover mode, leaving disables the profile and saves it through saveEditedProfile,
        // which finishes the activity 3500 ms later. The profile must be non-null here, and the
        // stack handling below still runs right away.
        if (rediscoverMode) {
            profile.setEnabled(false);
            saveEditedProfile(profile);
        }

        if (!fragmentStack.isEmpty()) {
            Fragment currentFragment = fragmentStack.getFirst();
            // An initialized mode-1 form whose manufacturer name contains neither custom nor
            // generic (case-insensitively) is replaced by a fresh new-profile form instead of
            // going back. For example, a manufacturer named Generic SIP falls through to the pop
            // below, while any other name resets the form and returns.
            if (currentFragment instanceof NewProfileFragment) {
                NewProfileFragment profileFragment = (NewProfileFragment) currentFragment;
                if (profileFragment.isInitialized()) {
                    if (profileFragment.getMode() == 1) {
                        if (!(manufacturer.getName().toLowerCase().contains("custom") ||
                                manufacturer.getName().toLowerCase().contains("generic"))) {
                            fragmentStack.pop();
                            showNewProfileForm();
                            return;
                        }
                    }
                }
            }
        }

        // Pops the current screen, then shows what remains or finishes. With a stack of
        // manufacturer list then form, back from the form shows the list, and back again closes
        // the activity.
        if (fragmentStack.size() > 0) {
            fragmentStack.pop();
        }

        if (fragmentStack.size() > 0) {
            showTopFragment();
        } else {
            finish();
        }
    }

    /**
     * Does nothing when the layout has no such toolbar. Enabling the up arrow makes
     * android.R.id.home reach onOptionsItemSelected.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.profile_details_tool_bar);
        if (toolbar != null) {
            if (!AppBootstrap.getInstance().isMultiProfileEnabled()) {
                setToolbarTitle(getString(R.string.app_name));
            } else {
                setToolbarTitle(getString(R.string.manufacturer_activity_title));
            }
            setSupportActionBar(toolbar);

            androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * With no held profile, the passed one is adopted as is. Otherwise its editable fields are
     * copied onto the held instance, which keeps its own id. That id then becomes the default
     * account, a remove message is sent, and updateProfile runs. After 3500 ms, sendAccountMessage
     * runs with the same id and the activity finishes.
     */
    public void saveEditedProfile(Profile profile) {
        AppUtils.log("AccIssue", "Inside onUpdateProfile");

        if (this.profile == null) {
            this.profile = profile;
        } else {
            this.profile.setName(profile.getName());
            this.profile.setPhoneNumber(profile.getPhoneNumber());
            this.profile.setPassword(profile.getPassword());
            this.profile.setDomain(profile.getDomain());
            this.profile.setSecuredCall(profile.isSecuredCall());
            this.profile.setInBand(profile.isInBand());
            this.profile.setOutBand(profile.isOutBand());
            this.profile.setEnabled(profile.isEnabled());
            this.profile.setMetaData(profile.getMetaData());
            this.profile.setDisplayName(profile.getDisplayName());
            this.profile.setRingGroup(profile.getRingGroup());
            this.profile.setProfileType(profile.getProfileType());
        }

        AppBootstrap.ensureInitialized();
        ServiceRegistry.getLocalStorage().setDefaultAccountId(this.profile.getId());

        // The remove message goes out before updateProfile, and sendAccountMessage only after the
        // delay.
        sendRemoveAccountMessage(this.profile.getId());

        updateProfile(this.profile);

        // new Handler() binds to the calling thread's looper, so this must be called on a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sendAccountMessage(ProfileDetailsActivity.this.profile.getId());

                finish();
            }
        }, 3500);
    }

    /**
     * Does nothing when setupToolbar found no toolbar.
     */
    protected void showToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    @Override
    protected void onDestroy() {
        // Each receiver or callback is released only if onCreate created it.
        super.onDestroy();

        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }

        if (networkCallback != null) {
            networkCallback.unregisterCallback(getApplicationContext());
        }

        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow takes the same path as the back key.
        if (item.getItemId() == android.R.id.home) {
            navigateBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Needs toolbar set by setupToolbar; the bold text style is applied again on each call.
     */
    private void setToolbarTitle(String title) {
        toolbar.setTitle(title);
        toolbar.setTitleTextAppearance(this, R.style.ToolBarBoldTextAppearance);
    }

    /**
     * Stores the chosen group for the form before opening it. For the GODIRECT flavor without
     * multi-profile, a fixed action-bar title is set first.
     */
    public void onManufacturerSelected(ProfileGroup selectedManufacturer) {
        AppUtils.log("ProfileDetailsActivity", "selectedManufacture: " + selectedManufacturer);
        this.manufacturer = selectedManufacturer;
        if (AppBuildConfig.flavor == AppFlavor.GODIRECT) {
            if (!AppBootstrap.getInstance().isMultiProfileEnabled()) {
                getSupportActionBar().setTitle("GoDirect Voice");
            }
        }
        showNewProfileForm();
    }

    @Override
    public void onStateChange(boolean isConnected) {

    }

    /**
     * Listens only for networks with Wi-Fi transport, through a request built once per monitor.
     * registerCallback resets available to false, and onAvailable sets it to true; both callbacks
     * log the network.
     */
    public class NetworkMonitor extends android.net.ConnectivityManager.NetworkCallback {

        private Boolean available = false;
        private android.net.NetworkRequest request = new android.net.NetworkRequest.Builder().addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI).build();

        /**
         * ConnectivityManager throws if this callback was never registered, so onDestroy calls
         * this only when onCreate registered it.
         */
        public void unregisterCallback(Context context) {
            android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                cm.unregisterNetworkCallback(this);
            }
        }

        public void registerCallback(Context context) {
            android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                cm.registerNetworkCallback(request, this);
                available = false;
            }
        }

        @Override
        public void onAvailable(android.net.Network network) {
            super.onAvailable(network);
            AppUtils.log("CONNECTIVITY", "onAvailable-> " + network.toString());
            AppUtils.log("CONNECTIVITY", "initial-> " + available);

            if (available == false) {
                available = true;
            }
        }

        @Override
        public void onLost(android.net.Network network) {
            super.onLost(network);
            AppUtils.log("CONNECTIVITY", "onLost-> " + network.toString());

        }
    }

    /**
     * Turns off every stored offline profile of type IAX: each is marked inactive in the database
     * and a remove message is sent for its id. Offline profiles of other types are left alone.
     */
    protected void disableOfflineIaxProfiles() {
        AppBootstrap.ensureInitialized();
        ServiceRegistry.initDatabase();

        List<ProfileDataModel> offlineProfiles = ServiceRegistry.getDatabase().profileDAOManager.getOfflineProfiles();
        for (ProfileDataModel profile : offlineProfiles) {
            if (profile.getProfile_type() == ProfileType.IAX) {
                profile.setProfile_state(false);

                ServiceRegistry.initDatabase();
                ServiceRegistry.getDatabase().profileDAOManager.update(profile);

                sendRemoveAccountMessage(profile.getId());
            }
        }
    }

    /**
     * An IAX profile first disables the offline IAX ones. The profile is then stored and takes the
     * database id, and its dial plans are saved with their array position as order index. If the
     * profile query then returns exactly one entry, the new profile becomes the default. The
     * service is then messaged and MainActivity is brought forward with REDIRECT_LOCATION set to
     * dir_profile.
     */
    public void onNewProfileAdded(AccountProfile accountProfile, Profile profile) {
        AppUtils.log("AccIssue", "Inside onNewProfileAdded");

        if (profile.getProfileType() == ProfileType.IAX) {
            disableOfflineIaxProfiles();
        }

        ProfileDataModel profileDataModel = addProfileAppDb(profile);
        profile.setId(profileDataModel.getId());

        // Add dialplans to DB
        int index = 0;
        // accountProfile.getDialplan() must be non-null here; for three plans, the indexes stored
        // are 0, 1 and 2.
        DialPlan[] dialplan = accountProfile.getDialplan();
        for (DialPlan dialPlan : dialplan) {
            DialPlanDataModel dialPlanDataModel = new DialPlanDataModel(profileDataModel,
                    dialPlan.getName(),
                    dialPlan.getMatchNumber(),
                    dialPlan.getRemovePrefix(),
                    dialPlan.getAddPrefix(),
                    index);
            index++;
            AppBootstrap.ensureInitialized();
            ServiceRegistry.getDatabase().dialPlanDAOManager.create(dialPlanDataModel);
        }

        AppBootstrap.ensureInitialized();
        List<ProfileDataModel> voIPProfiles = ServiceRegistry.getDatabase().profileDAOManager.getProfiles(true);

        // For example, when this profile is the only one returned, it is flagged default, and
        // setDefaultProfile records it if multi-profile is enabled.
        if (voIPProfiles != null && voIPProfiles.size() == 1) {
            profile.setDefault(true);
            setDefaultProfile(profile);
        }

        sendAccountMessage(profileDataModel.getId());

        Intent goToHome = new Intent(this, MainActivity.class);
        goToHome.putExtra("REDIRECT_LOCATION", "dir_profile");
        // REORDER_TO_FRONT brings an existing MainActivity in the task to the front instead of
        // stacking a new one.
        goToHome.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(goToHome);

        finish();
    }

    /**
     * The database is opened before the message is posted, so receivers read current profile
     * data.
     */
    private void sendRemoveAccountMessage(int id) {
        AppBootstrap.ensureInitialized();
        ServiceRegistry.openDatabase();
        Bundle bundle = buildAccountBundle(id);

        if (bundle != null) {
            // Sent with what = 1 and the account bundle. buildAccountBundle never returns null, so
            // the message is always sent.
            Message msg = new Message();
            msg.what = 1;
            msg.setData(bundle);
            AppSettings.getVoipServiceManager().sendMessage(msg);
        }
    }

    /**
     * Inner class so it can call the enclosing activity's finish when a broadcast carrying
     * finishAction arrives.
     */
    public class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(finishAction)) {
                finish();
            }
        }
    }

}
