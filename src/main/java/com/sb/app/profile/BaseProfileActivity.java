/*
 * Base activity for profile screens. updateProfile copies an edited Profile onto its stored
 * ProfileDataModel and writes the record back. sendAccountMessage posts an account message to the
 * VoIP service manager, with a payload that subclasses can change or suppress through
 * createAccountBundle. On create, the action bar gets a white back arrow except in two flavors,
 * and pressing Home closes the screen.
 */
package com.sb.app.profile;

import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;

import app.base.BaseActivity;

import com.brotecs.phoring.R;
import com.sb.app.application.AppBootstrap;
import com.sb.app.application.AppSettings;
import core.env.app.config.AppBuildConfig;
import core.env.app.config.AppFlavor;
import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.sdk.profilemanager.Profile;
import com.sb.sdk.util.AppUtils;

public abstract class BaseProfileActivity extends BaseActivity {

    protected void updateProfile(Profile profileInfo) {
        AppBootstrap.getSdkManager();
        // Looks up the stored record by the profile's id. A record must exist for that id, because
        // dataModel is used below without a null check.
        ProfileDataModel dataModel = ServiceRegistry.getInstance().profileDAOManager.getProfile(profileInfo.getId());

        // Only the fields set below are overwritten; any other column keeps its stored value when
        // the model is written back.
        dataModel.setProfile_state(profileInfo.isEnabled());
        dataModel.setProfile_name(profileInfo.getName());
        dataModel.setExtension(profileInfo.getPhoneNumber());
        dataModel.setPassword(profileInfo.getPassword());
        dataModel.setServer_address(profileInfo.getDomain());
        dataModel.setServer_port(profileInfo.getPort());
        dataModel.setIn_band(profileInfo.isInBand());
        dataModel.setOut_band(profileInfo.isOutBand());
        dataModel.setSecured(profileInfo.isSecuredCall());
        dataModel.setSecuredAccount(profileInfo.isSecuredAccount());
        dataModel.setIs_registered(profileInfo.isRegistered());
        dataModel.setRegistration_msg(profileInfo.getRegistrationMessage());
        dataModel.setSip_profile_type(profileInfo.getSipProfileType());
        dataModel.setMeta_data(profileInfo.getMetaData());
        dataModel.setDisplay_name(profileInfo.getDisplayName());
        dataModel.setRing_group(profileInfo.getRingGroup());
        dataModel.setProfile_type(profileInfo.getProfileType());

        AppUtils.logInfo("AccIssue", "updateProfile-> "+dataModel.toString());
        AppBootstrap.getSdkManager();
        // Writes the whole model back, so each value copied above replaces the one in storage,
        // including empty or null values from profileInfo.
        ServiceRegistry.getInstance().profileDAOManager.update(dataModel);
    }

    /**
     * Sends a message with what set to 1 and the account bundle to the service manager. Nothing is
     * sent when createAccountBundle returns null, so a subclass override can suppress the message
     * by returning null.
     */
    protected void sendAccountMessage(int accountId) {
        Bundle bundle = createAccountBundle(accountId);
        if (bundle != null) {
            Message msg = new Message();
            msg.what = 1;
            msg.setData(bundle);
            AppSettings.getVoipServiceManager().sendMessage(msg);
        }
    }

    /**
     * Default payload read by sendAccountMessage: a source UI code of 6, an action type of 20 and
     * the account id. Subclasses may override this to add keys or return null.
     */
    protected Bundle createAccountBundle(int accountId) {
        Bundle bundle = new Bundle();
        bundle.putInt("from_which_ui", 6);
        bundle.putInt("action_type", 20);
        bundle.putInt("account_id", accountId);
        return bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The GODIRECT and FALCONTALK flavors keep the default action bar icon. A screen that sets
        // its own toolbar later has no action bar yet here.
        if (AppBuildConfig.flavor != AppFlavor.GODIRECT && AppBuildConfig.flavor != AppFlavor.FALCONTALK
                && getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_white_24dp);
        }

        getSupportFragmentManager();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The Home (up arrow) item finishes this activity instead of navigating to a declared
        // parent. Every other item goes to the superclass.
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
