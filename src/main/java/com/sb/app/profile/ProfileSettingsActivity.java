/*
 * Shows the stored VoIP profiles in a list fragment, grouped under an auto-provisioned header and
 * a manually provisioned header, and keeps the database and the VoIP service in step when the
 * profile listener callbacks report a created or updated profile. Each redraw reads every profile
 * and its dial plans from the database through loadProfiles and getProfileListWithHeaders and
 * replaces the fragment. Callbacks first write the database, then send account messages to the
 * service manager, and may then pick a new default account. The profileChanged flag is returned to
 * the caller through setChangedResult whenever the activity finishes or goes back. A broadcast
 * receiver registered in onCreate and unregistered in onDestroy lets another component close the
 * activity.
 */
package com.sb.app.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import app.base.BaseActivity;

import com.brotecs.phoring.R;
import com.sb.app.application.AppBootstrap;
import com.sb.app.application.AppPreferences;
import com.sb.app.application.AppSettings;
import com.sb.sdk.dbmanager.DialPlanDataModel;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.sdk.profilemanager.ConnectionMode;
import com.sb.sdk.profilemanager.DialPlan;
import com.sb.sdk.profilemanager.Profile;
import com.sb.sdk.profilemanager.ProfileType;
import com.sb.sdk.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Serves as the profile listener for the list and as the callback of the static handler.
 */
public class ProfileSettingsActivity extends BaseActivity implements ProfileListener, Handler.Callback {

    /**
     * Static, so it is shared by every instance of this activity. onResume creates it when it is
     * null and onPause clears it, and its callback handleMessage returns false for every message.
     */
    private static Handler handler;
    /**
     * Starts true and is restored from the "is_active_profile" key in onCreate. It is only logged
     * and saved back in onSaveInstanceState.
     */
    private boolean activeProfile = true;
    private Toolbar toolbar;
    /**
     * Reset to false in onCreate and returned as the boolean "Message" extra of the activity
     * result.
     */
    private boolean profileChanged;

    private FinishReceiver finishReceiver;
    /**
     * Action the FinishReceiver filter listens for. Any broadcast with this action finishes the
     * activity.
     */
    private String finishAction = "finish_all_activities_activity_action";
    /**
     * Read from the "REDIRECTED" intent extra, default false, and passed to every new list
     * fragment.
     */
    private boolean redirected;

    /**
     * Builds Profile objects from stored rows: online and auto-discovered rows when autoProvision
     * is true, offline rows otherwise. Any exception is printed and the profiles converted so far are returned, so
     * the result can be partial or empty but is never null.
     */
    private ArrayList<Profile> loadProfiles(boolean autoProvision) {
        ArrayList<Profile> list = new ArrayList<>();
        try {
            List<ProfileDataModel> profileDataModels;
            if (autoProvision) {
                profileDataModels =
                        AppBootstrap.getSdkManager().getDatabaseInitiator().profileDAOManager.getOnlineProfiles();
                // The auto-discovered rows are appended to the online list, so online rows come
                // first in the result.
                profileDataModels.addAll(AppBootstrap.getSdkManager().getDatabaseInitiator().profileDAOManager.getAutoDiscoveredProfiles());
            } else {

                profileDataModels =
                        AppBootstrap.getSdkManager().getDatabaseInitiator().profileDAOManager.getOfflineProfiles();
                // Each offline load also records in preferences whether at least one offline
                // account exists. This runs before the null check below, so it relies on the DAO
                // returning a list.
                if (profileDataModels.size() > 0) {
                    AppPreferences.setOfflineAccountAvailable(true);
                } else {
                    AppPreferences.setOfflineAccountAvailable(false);
                }
            }

            if (profileDataModels != null) {
                for (ProfileDataModel dataModel : profileDataModels) {
                    // The last three string arguments are always empty; only stored columns fill
                    // the rest.
                    Profile profile = new Profile(dataModel.getId(), dataModel.getProfile_name(), dataModel.getExtension(),
                            dataModel.getPassword(), dataModel.getServer_address(), dataModel.getServer_port(),
                            dataModel.isSecured(), dataModel.isUseZrtp(), dataModel.isSecuredAccount(),
                            dataModel.isUseStun(), dataModel.isIn_band(), dataModel.isOut_band(),
                            dataModel.getSip_profile_type(), dataModel.getProfile_type(), dataModel.isSecure_message(),
                            dataModel.getDisplay_name(), dataModel.getRing_group(), "", "", "");
                    profile.setEnabled(dataModel.isProfile_state());
                    profile.setRegistered(dataModel.is_registered());
                    profile.setRegistrationMessage(dataModel.getRegistration_msg());
                    profile.setRegistrationMessage(dataModel.getRegistration_msg());
                    profile.setMessageStatus(dataModel.isMessaging_status());
                    profile.setMetaData(dataModel.getMeta_data());

                    // Dial plans are read one query per profile row, and each rule keeps the id of
                    // the profile it belongs to.
                    ArrayList<DialPlan> rules = new ArrayList<>();
                    List<DialPlanDataModel> dialPlanDataModels =
                            AppBootstrap.getSdkManager().getDatabaseInitiator().profileDAOManager.getDialPlans(dataModel);
                    for (DialPlanDataModel dialPlanDataModel : dialPlanDataModels) {
                        DialPlan dialPlan = new DialPlan(dialPlanDataModel.getId(), dialPlanDataModel.getName(),
                                dialPlanDataModel.getMatch_number(),
                                dialPlanDataModel.getRemove_prefix(), dialPlanDataModel.getAdd_prefix(),
                                dialPlanDataModel.getPriority(), dialPlanDataModel.getProfile().getId());
                        rules.add(dialPlan);
                    }

                    // An empty rule list is stored as null, so readers of a profile's dial plans
                    // must handle null rather than an empty list.
                    if (rules.size() > 0) {
                        profile.setDialPlans(rules);
                    } else {
                        profile.setDialPlans(null);
                    }
                    list.add(profile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Deletes the stored row for the profile, with its dial plans before the profile row itself.
     * If the profile was the stored default account, the first entry of getProfileList(true)
     * becomes the new default.
     */
    private void deleteProfile(Profile profile) {
        ProfileDataModel profileDataModel =
                AppBootstrap.getSdkManager().getDatabaseInitiator().profileDAOManager.getProfile(profile.getId());

        // A missing row skips the deletes, but the default check below still runs.
        if (profileDataModel != null) {
            if (profileDataModel.getDialPlans() != null) {
                for (DialPlanDataModel dialPlanDataModel : profileDataModel.getDialPlans()) {
                    AppBootstrap.getSdkManager().getDatabaseInitiator().dialPlanDAOManager.delete(dialPlanDataModel);
                }
            }

            AppBootstrap.getSdkManager().getDatabaseInitiator().profileDAOManager.delete(profileDataModel);
        }

        // Compared by id only. For example, deleting profile 4 while the stored default is 4
        // triggers reassignment, and deleting profile 5 does not.
        if (profile.getId() == AppBootstrap.getSdkManager().getLocalStorage().getDefaultAccountId()) {
            List<Profile> profiles = getProfileList(true);
            if (profiles != null && profiles.size() > 0) {

                // The default flag is set on the copy so that setDefaultProfile stores its id as
                // the default account.
                Profile copy1 = profiles.get(0).copy();
                copy1.setDefault(true);
                setDefaultProfile(copy1);
            }
        }
    }

    /**
     * Sends action_type 20 for the account to the service manager. sendAccountAction differs only
     * in sending 22. Both messages use what = 1 and from_which_ui 5.
     */
    private void sendSetDefaultAccount(int accountId) {
        Bundle actionBundle = buildDefaultAccountBundle(accountId);

        if (actionBundle != null) {
            Message setAccountMsg = new Message();
            setAccountMsg.what = 1;
            setAccountMsg.setData(actionBundle);

            AppSettings.getVoipServiceManager().sendMessage(setAccountMsg);
        }
    }

    /**
     * Keys and values are read by the service side. action_type 20 here, with the account id to
     * act on.
     */
    private Bundle buildDefaultAccountBundle(int accountId) {
        Bundle actionBundle = new Bundle();
        actionBundle.putInt("from_which_ui", 5);
        actionBundle.putInt("action_type", 20);
        actionBundle.putInt("account_id", accountId);
        return actionBundle;
    }

    private void sendAccountAction(int accountId) {
        int defaultAccountId = AppBootstrap.getSdkManager().getLocalStorage().getDefaultAccountId();

        Bundle actionBundle = buildAccountActionBundle(accountId);

        if (actionBundle != null) {
            Message setAccountMsg = new Message();
            setAccountMsg.what = 1;
            setAccountMsg.setData(actionBundle);

            AppSettings.getVoipServiceManager().sendMessage(setAccountMsg);
        }
    }

    /**
     * Same keys as buildDefaultAccountBundle, but action_type is 22.
     */
    private Bundle buildAccountActionBundle(int accountId) {
        Bundle actionBundle = new Bundle();
        actionBundle.putInt("from_which_ui", 5);
        actionBundle.putInt("action_type", 22);
        actionBundle.putInt("account_id", accountId);

        return actionBundle;
    }

    /**
     * Result code 2 carries profileChanged under "Message". It runs from both finish and
     * onBackPressed, so the caller gets the result either way.
     */
    private void setChangedResult() {
        AppUtils.logInfo("ProfileChange", "Something has changed in default profile " + profileChanged);
        Intent data = new Intent();
        data.putExtra("Message", profileChanged);
        setResult(2, data);
    }

    private boolean isActiveProfile() {
        return activeProfile;
    }

    /**
     * Rebuilds the whole header list from the database on each call and swaps it into R.id.group,
     * tagged with the fragment's simple class name. onCreate, setDefaultProfile and
     * onProfileUpdate call it.
     */
    private void showProfileList() {
        ProfileListFragment profileListFragment = ProfileListFragment.newInstance(getProfileListWithHeaders(), redirected);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (profileListFragment != null) {
            transaction.replace(R.id.group, profileListFragment, ProfileListFragment.class.getSimpleName()).commit();
        }
    }

    /**
     * Sets up the toolbar and its title.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.profile_settings_tool_bar);
        toolbar.setTitle(R.string.account_settings_activity_title_godirect);
        toolbar.setTitleTextAppearance(this, R.style.ToolBarBoldTextAppearance);
        setSupportActionBar(toolbar);

        // Valid only because setSupportActionBar ran first; before that, getSupportActionBar
        // returns no toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void finish() {
        // The result must be set before super.finish so that it reaches the caller. This also
        // covers finishes started by FinishReceiver.
        setChangedResult();
        super.finish();
    }

    /**
     * Does nothing until the user profile is initialized. The stored default account id changes
     * only when newProfile carries the default flag. The matching VoipAccount is then selected and
     * the list is redrawn. Any exception is printed, and the list stays as it was.
     */
    private void setDefaultProfile(Profile newProfile) {
        if (AppBootstrap.getCallManager().isInitialized()) {
            AppUtils.logInfo(ProfileSettingsActivity.class.getSimpleName(), "setDefaultProfile-> " + newProfile);
            try {
                if (newProfile.isDefault()) {
                    AppBootstrap.getSdkManager().getLocalStorage().setDefaultAccountId(newProfile.getId());
                }
                // The call manager account is looked up by the profile id, and the account's own
                // id is what becomes the default. If the lookup fails, the catch below ends the
                // method.
                VoipAccount acc = AppBootstrap.getCallManager().getAccount(newProfile.getId());
                AppBootstrap.getCallManager().setDefaultAccount(acc.getId());
                // Runs only after both call manager steps succeed, so the list shows the new
                // default.
                showProfileList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always returns two header sections. Example: two online profiles and no offline ones give
     * [auto header, online1, online2, manual header, "manual not available" header], five entries
     * in all. A section with no profiles gets a placeholder header with id -1 in place of its
     * rows.
     */
    public ArrayList<Profile> getProfileListWithHeaders() {
        ArrayList<Profile> onlineProfiles = loadProfiles(true);
        // This second load also refreshes the offline-account preference flag.
        ArrayList<Profile> offlineProfiles = loadProfiles(false);
        ArrayList<Profile> array = new ArrayList<>();

        Profile autoAccount = new Profile();
        autoAccount.setHeader(true);
        autoAccount.setName(getResources().getString(R.string.auto_provision_account));
        array.add(autoAccount);

        if (onlineProfiles.size() > 0) {
            array.addAll(onlineProfiles);
        } else {
            Profile blankProfile = new Profile();
            blankProfile.setHeader(true);
            blankProfile.setId(-1);
            blankProfile.setName(getResources().getString(R.string.auto_provision_account_not_available));
            array.add(blankProfile);
        }

        Profile manualAccount = new Profile();
        manualAccount.setHeader(true);
        manualAccount.setName(getResources().getString(R.string.manually_provision_account));
        array.add(manualAccount);

        if (offlineProfiles.size() > 0) {
            array.addAll(offlineProfiles);
        } else {
            Profile blankProfile = new Profile();
            blankProfile.setHeader(true);
            blankProfile.setId(-1);
            blankProfile.setName(getResources().getString(R.string.manually_provision_account_not_avaialbe));
            array.add(blankProfile);
        }
        return array;
    }


    /**
     * Return whether we have profiles.
     *
     * @return true if one or more profiles have been created.
     */
    protected boolean hasProfiles() {
        return AppBootstrap.getCallManager().hasAccounts();
    }

    @Override
    public void onBackPressed() {
        // Sets the result before the default back handling finishes the activity.
        setChangedResult();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupToolbar, which looks up the toolbar view.
        setContentView(R.layout.activity_settings);

        setupToolbar();

        if (savedInstanceState != null) {
            activeProfile = savedInstanceState.getBoolean("is_active_profile");
        }
        // Must be read before showProfileList, which passes it to the new fragment.
        redirected = getIntent().getBooleanExtra("REDIRECTED", false);

        showProfileList();

        // Runs after the list is shown, so each new instance starts by reporting no change.
        profileChanged = false;

        finishReceiver = new FinishReceiver();
        IntentFilter interceptorFilter = new IntentFilter(finishAction);
        // Stays registered for the activity's whole life and is removed in onDestroy.
        registerReceiver(finishReceiver, interceptorFilter);
    }

    @Override
    protected void onDestroy() {
        AppUtils.logInfo(ProfileSettingsActivity.class.getSimpleName(),
                "onDestroy()->isActiveProfile: " + isActiveProfile());

        super.onDestroy();
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
    }

    @Override
    public void onPause() {
        AppUtils.logInfo(ProfileSettingsActivity.class.getSimpleName(),
                "onPause()->isActiveProfile: " + isActiveProfile());
        // Dropping the shared handler while paused means the next onResume creates a fresh one
        // bound to the resumed instance.
        handler = null;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        AppUtils.logInfo(ProfileSettingsActivity.class.getSimpleName(),
                "onResume()->isActiveProfile: " + isActiveProfile());
        if (handler == null) {
            handler = new Handler(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Same key onCreate reads when the activity is recreated.
        outState.putBoolean("is_active_profile", isActiveProfile());
        super.onSaveInstanceState(outState);
    }

    /**
     * Returning false leaves every message unhandled by this callback.
     */
    @Override
    public boolean handleMessage(Message message) {

        return false;
    }


    @Override
    public void onProfileCreate(Profile profile) {
        AppUtils.logInfo("ProfileSetting", "Inside onUpdateProfileState");
        // Enabled profiles are written, announced with action 22 when they are ONLINE_DEFAULT, and
        // then given action 20 on a background thread. Disabled profiles are written and announced
        // with action 22.
        if (profile.isEnabled()) {
            // an enabled IAX profile turns the other IAX profiles off
            if (profile.getProfileType() == ProfileType.IAX) {
                // Runs before the database write. If this profile is itself one of the offline IAX
                // rows, it is first disabled there and then set back to enabled by
                // updateProfileDatabase.
                disableIaxProfiles();
            }

            updateProfileDatabase(profile);

            if (profile.getSipProfileType() == ConnectionMode.ONLINE_DEFAULT) {
                sendAccountAction(profile.getId());
            }

            // The background thread reads the connection mode and id only from this final copy
            // taken before it starts.
            final Profile copy = profile.copy();
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    // OFFLINE profiles also become the stored default account. ONLINE_DEFAULT
                    // profiles only send action 20, and other modes send nothing.
                    if (copy.getSipProfileType() == ConnectionMode.OFFLINE) {
                        sendSetDefaultAccount(copy.getId());
                        AppBootstrap.getSdkManager().getLocalStorage().setDefaultAccountId(copy.getId());
                    } else if (copy.getSipProfileType() == ConnectionMode.ONLINE_DEFAULT) {
                        sendSetDefaultAccount(copy.getId());

                    }
                }
            });
            thread.start();
        } else {

            updateProfileDatabase(profile);
            sendAccountAction(profile.getId());
        }

        // Checked after either branch, so a lone profile becomes default whether it was enabled or
        // not.
        final List<Profile> profiles = getProfileList(true);

        // if only one profile exists, make it the default
        if (profiles != null && profiles.size() == 1) {
            // Bound to the calling thread's looper. The 100 ms delay runs setDefaultProfile after
            // the current callback returns.
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                public void run() {
                    Profile copy1 = profiles.get(0).copy();
                    copy1.setDefault(true);
                    setDefaultProfile(copy1);
                }
            };
            handler.postDelayed(r, 100);
        }

    }

    /**
     * Copies changed fields from the profile onto its stored row and saves the row. Nothing
     * happens when no row has the id. Port, STUN, dial plans, display name and profile type are
     * not written here. The stored name, extension, password, server address and registration
     * message are compared null-safely, so a null stored value is replaced.
     */
    private void updateProfileDatabase(Profile profile) {

        ProfileDataModel profileDataModel =
                AppBootstrap.getSdkManager().getDatabaseInitiator().profileDAOManager.getProfile(profile.getId());

        // update profile meta details
        if (profileDataModel != null) {
            if (!Objects.equals(profileDataModel.getProfile_name(), profile.getName())) {
                profileDataModel.setProfile_name(profile.getName());
            }

            if (!Objects.equals(profileDataModel.getExtension(), profile.getPhoneNumber())) {
                profileDataModel.setExtension(profile.getPhoneNumber());
            }

            if (!Objects.equals(profileDataModel.getPassword(), profile.getPassword())) {
                profileDataModel.setPassword(profile.getPassword());
            }

            // Boolean columns are compared directly, and only differing values are set.
            if (profileDataModel.isProfile_state() != profile.isEnabled()) {
                profileDataModel.setProfile_state(profile.isEnabled());
            }

            if (!Objects.equals(profileDataModel.getServer_address(), profile.getDomain())) {
                profileDataModel.setServer_address(profile.getDomain());
            }

            if (profileDataModel.isIn_band() != profile.isInBand()) {
                profileDataModel.setIn_band(profile.isInBand());
            }

            if (profileDataModel.isOut_band() != profile.isOutBand()) {
                profileDataModel.setOut_band(profile.isOutBand());
            }

            if (profileDataModel.isSecured() != profile.isSecuredCall()) {
                profileDataModel.setSecured(profile.isSecuredCall());
            }

            if (profileDataModel.isUseZrtp() != profile.isUseZRTP()) {
                profileDataModel.setUseZrtp(profile.isUseZRTP());
            }

            if (profileDataModel.isSecuredAccount() != profile.isSecuredAccount()) {
                profileDataModel.setSecuredAccount(profile.isSecuredAccount());
            }

            if (profileDataModel.is_registered() != profile.isRegistered()) {
                profileDataModel.setIs_registered(profile.isRegistered());
            }

            if (!Objects.equals(profileDataModel.getRegistration_msg(), profile.getRegistrationMessage())) {
                profileDataModel.setRegistration_msg(profile.getRegistrationMessage());
            }

            if (profileDataModel.isSecure_message() != profile.isSecureMessage()) {
                profileDataModel.setSecure_message(profile.isSecureMessage());
            }

            AppUtils.logInfo("CheckDisable", "Inside updateProfileDatabase : " + profileDataModel.isProfile_state());
            AppUtils.logInfo(ProfileSettingsActivity.class.getSimpleName(), "updateProfileDatabase()->" + profile);
            AppUtils.logInfo(ProfileSettingsActivity.class.getSimpleName(),
                    "updateProfileDatabase()->" + profileDataModel.toString());

            // The row is saved whenever it exists, even when no field differed.
            AppBootstrap.getSdkManager().getDatabaseInitiator().profileDAOManager.update(profileDataModel);
        }
    }

    /**
     * Disables all offline IAX profiles and sends an account action for each of them.
     */
    protected void disableIaxProfiles() {
        // load the profiles from db
        List<ProfileDataModel> localProfiles =
                AppBootstrap.getSdkManager().getInstance().getDatabaseInitiator().profileDAOManager.getOfflineProfiles();

        // disable all the IAX profiles
        for (ProfileDataModel m : localProfiles) {
            // Rows of other profile types keep their state and get no message.
            if (m.getProfile_type() == ProfileType.IAX) {
                m.setProfile_state(false);
                // Each IAX row is saved and then announced with action 22, one at a time.
                AppBootstrap.getSdkManager().getInstance().getDatabaseInitiator().profileDAOManager.update(m);
                sendAccountAction(m.getId());
            }
        }
    }

    @Override
    public void onProfileUpdate(Profile profile) {
        // Removes the profile's rows and may reassign the default account. Then it sends action 22
        // for the removed id and redraws, so the new list no longer holds the profile.
        deleteProfile(profile);

        sendAccountAction(profile.getId());

        showProfileList();
    }

    /**
     * Inner class, so it reads the outer finishAction and finishes this activity.
     */
    public class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(finishAction)) {
                // Goes through the overridden finish, so the result is set before the activity
                // closes.
                finish();
            }
        }
    }

}
