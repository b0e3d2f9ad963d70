/*
 * Settings screen with four toggles (VoIP, call forwarding, do-not-disturb, voicemail to email)
 * that mirror flags in AppPreferences and send each user tap to the server through ApiClient.
 * onCreate binds the views and listeners, then loads the stored flags into the switches. A tap on
 * a feature switch disables that switch, sends the feature key, and featureStatusCallback later
 * stores the result or undoes the tap. The change-number row opens a confirmation dialog. When it
 * is confirmed, the server call runs, and on success every stored profile is announced to the VoIP
 * service manager, deleted, and the app wizard is started.
 */
package com.sb.app.application;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;

import com.brotecs.phoring.R;
import com.sb.app.application.appwizard.AppWizardActivity;
import com.sb.app.application.util.AlertDialogFragment;
import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.sdk.util.AppUtils;

import app.base.BaseActivity;

import java.net.MalformedURLException;

/**
 * Registers itself as the result listener of every AlertDialogFragment it shows, so all dialog
 * outcomes come back through onFinishDialog and are told apart by the dialog tag.
 */
public class PreferenceActivity extends BaseActivity implements AlertDialogFragment.DialogResultListener {

    /**
     * These keys are sent with each update and come back as featureName in featureStatusCallback.
     * The switch cases there rely on them being identical.
     */
    private static final String VOIP = "wifi_calling";
    private static final String F_NUMBER = "call_forward";
    private static final String DND = "dnd";


    /**
     * The four switches are looked up in initWidgets and must not be touched before it runs. The
     * listeners and callbacks below read and write them directly.
     */
    private ToggleButton voipSwitch;
    private ToggleButton forwardCallSwitch;
    private ToggleButton dndSwitch;
    private ToggleButton voiceMailSwitch;

    private LinearLayout voipLayout;
    private LinearLayout forwardCallLayout;
    /**
     * Filled once in initWidgets from the stored phone number and dial code. It does not change
     * after a number change on this screen.
     */
    private TextView forwardCallNumberView;
    /**
     * Row whose tap opens the change-number confirmation dialog.
     */
    private LinearLayout changeNumberLayout;


    @Override
    public void onBackPressed() {
        super.onBackPressed();


    }


    /**
     * CompoundButton calls this listener for setChecked calls made in code as well as for taps.
     * The isPressed guard limits server requests to real touches, so refreshToggles and the revert
     * calls in the callbacks do not send anything.
     */
    CompoundButton.OnCheckedChangeListener voipSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AppUtils.logInfo("Taylor", "onCheckedChanged: voip "+isChecked);
            if (!buttonView.isPressed()){
                return;
            }
            // At least one of VoIP and forwarding must stay on. isChecked is already the new
            // value, so flipping it restores the old one. Example: with VoIP on and forwarding
            // off, a tap turns VoIP off, this check sees forwarding off and sets VoIP back on
            // before showing the error.
            if (!forwardCallSwitch.isChecked()){
                voipSwitch.setChecked(!voipSwitch.isChecked());
                showErrorDialog("VOIP and Forward call cannot be disabled at the same time.");
                return;

            }
            String phoneNo = AppPreferences.getPhoneNumber();
            String did = AppPreferences.getSelectedDid();
            // Blocks further taps until featureStatusCallback re-enables the switch, so only one
            // request per feature is in flight at a time.
            voipSwitch.setEnabled(false);
            try {
                ApiClient.setFeatureStatus(phoneNo, did, VOIP, isChecked, featureStatusCallback);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }


        }
    };
    /**
     * Mirror of the VoIP listener with the two switches swapped. The same pressed-only guard keeps
     * the revert in featureStatusCallback from sending a new request.
     */
    CompoundButton.OnCheckedChangeListener forwardCallSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AppUtils.logInfo("Taylor", "onCheckedChanged: forwardCall "+ isChecked);
            if (!buttonView.isPressed()){
                return;
            }

            if (!voipSwitch.isChecked()){
                forwardCallSwitch.setChecked(!forwardCallSwitch.isChecked());
                showErrorDialog("VOIP and Forward call cannot be disabled at the same time.");
                return;


            }
            String phoneNo = AppPreferences.getPhoneNumber();
            String did = AppPreferences.getSelectedDid();
            forwardCallSwitch.setEnabled(false);
            try {
                ApiClient.setFeatureStatus(phoneNo, did, F_NUMBER, isChecked, featureStatusCallback);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }


        }
    };
    /**
     * Do-not-disturb has no pairing rule, so any real tap goes straight to the server with the DND
     * key.
     */
    CompoundButton.OnCheckedChangeListener dndSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AppUtils.logInfo("Taylor", "onCheckedChanged: dnd "+ isChecked);

            if (!buttonView.isPressed()){
                return;
            }
            String phoneNo = AppPreferences.getPhoneNumber();
            String did = AppPreferences.getSelectedDid();
            dndSwitch.setEnabled(false);
            try {
                ApiClient.setFeatureStatus(phoneNo, did, DND, isChecked, featureStatusCallback);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }





        }
    };
    /**
     * Voicemail to email needs a stored account email that is also verified. If either is missing,
     * the tap is undone by unchecking and a toast explains why. Unlike the feature switches, this
     * switch is not disabled while a request is pending.
     */
    CompoundButton.OnCheckedChangeListener voiceMailSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AppUtils.logInfo("Taylor", "onCheckedChanged: Voice mail "+  isChecked);

            if (!buttonView.isPressed()) {
                return;
            }

            if (!AppPreferences.getAccountEmail().isEmpty()) {

                if (AppUtils.isTruthy(AppPreferences.getEmailVerified())) {
                    String phoneNo = AppPreferences.getPhoneNumber();
                    String did = AppPreferences.getSelectedDid();
                    try {
                        ApiClient.setVoiceMailStatus(phoneNo, did, isChecked, voiceMailCallback);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "Please verify the email to get Voicemail to Email.", Toast.LENGTH_SHORT).show();
                    voiceMailSwitch.setChecked(false);
                }

            } else {
                Toast.makeText(context, "Please provide email and verify the email to get Voicemail to Email.", Toast.LENGTH_SHORT).show();
                voiceMailSwitch.setChecked(false);
            }


        }
    };

    /**
     * On success the switch is forced to the server's reported state and that state is stored, so
     * the screen follows the server even if it differs from the tap. On failure only the server
     * message is shown and the switch keeps its tapped state.
     */
    private ApiClient.VoiceMailStatusCallback voiceMailCallback = new ApiClient.VoiceMailStatusCallback() {
        @Override
        public void onVoiceMailStatus(boolean isSuccessful, String message, boolean enabled) {
            if (isSuccessful) {
                if (enabled) {
                    voiceMailSwitch.setChecked(true);

                } else {
                    voiceMailSwitch.setChecked(false);

                }
                AppPreferences.setVoiceMailEnable(enabled);
            } else {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * initWidgets must run first: refreshToggles uses the switch fields it assigns, and the
     * listeners are already attached when refreshToggles calls setChecked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);
        initWidgets();
        refreshToggles();
    }

    /**
     * The result bundle carries the confirm flag and the tag the dialog was shown with. Only a
     * confirmed change-number dialog triggers work here; the feature-status tag is matched and
     * nothing is done, and other tags are ignored.
     */
    @Override
    public void onFinishDialog(Bundle result) {
        if (result.getBoolean("TAG_RESULT")) {
            if (result.getString("TAG_DIALOG_TAG").equals(getString(R.string.change_number))) {
                try {
                    // Sends the phone number, selected DID and stored purchase details. The reply
                    // arrives in subscriptionCancelCallback.
                    ApiClient.changeAlternateNumber(AppPreferences.getPhoneNumber(), AppPreferences.getSelectedDid(), AppPreferences.getPuechasePackageName(), AppPreferences.getSku(), AppPreferences.getPurchaseToken(), subscriptionCancelCallback);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            } else if (result.getString("TAG_DIALOG_TAG").equals(getString(R.string.feature_action_status))) {

            }

        }
    }

    /**
     * featureName is the feature key passed to setFeatureStatus (VOIP, F_NUMBER or DND). It picks
     * the switch, and an unknown key changes nothing. On success the stored status takes enabled.
     * On failure the switch is flipped back to its state before the tap and re-enabled.
     */
    private ApiClient.FeatureStatusCallback featureStatusCallback = new ApiClient.FeatureStatusCallback() {

        @Override
        public void onFeatureStatus(boolean isSuccessful, String message, boolean enabled, String featureName) {

            // On success the switch is not set from enabled. It already shows the tapped state, so
            // only the stored flag and the enabled state are updated.
            if (isSuccessful) {
                switch (featureName) {
                    case VOIP: {
                        AppPreferences.setVoipStatus(enabled);
                        voipSwitch.setEnabled(true);




                        AppUtils.logInfo("Taylor",featureName + " onFeatureStatus change state to: " + enabled);

                        break;
                    }
                    case F_NUMBER: {
                        AppPreferences.setForwardCallStatus(enabled);
                        forwardCallSwitch.setEnabled(true);

                        AppUtils.logInfo("Taylor",featureName + " onFeatureStatus change state to: " + enabled);


                        break;
                    }
                    case DND: {

                        AppPreferences.setDndStatus(enabled);

                        dndSwitch.setEnabled(true);





                        // While do-not-disturb is on, the VoIP and forwarding switches stop taking
                        // taps and are dimmed. This repeats the gating that refreshToggles applies
                        // at startup, so both paths leave the same look.
                        if(dndSwitch.isChecked()){
                            ColorMatrix matrix = new ColorMatrix();

                            //0 means grayscale

                            matrix.setSaturation(0);


                            forwardCallSwitch.setClickable(false);

                            voipSwitch.setClickable(false);

                            // Drawable alpha runs from 0 to 255; 100 draws the background at about
                            // 39% opacity, and the off branch restores 255 for full opacity.
                            forwardCallSwitch.getBackground().setAlpha(100);

                            voipSwitch.getBackground().setAlpha(100);

                        }else {

                            forwardCallSwitch.setClickable(true);

                            voipSwitch.setClickable(true);

                            int alpha = 255;

                            forwardCallSwitch.getBackground().setAlpha(alpha);


                            voipSwitch.getBackground().setAlpha(alpha);

                        }

                        AppUtils.logInfo("Taylor",featureName + " onFeatureStatus change state to: " + enabled);
                        break;

                    }
                }

            } else {
                switch (featureName) {
                    case VOIP: {
                        // Example: the user turned forwarding on, the request fails, and isChecked
                        // is true, so it is set back to false. The isPressed guard keeps this from
                        // sending another request.
                        voipSwitch.setChecked(!voipSwitch.isChecked());
                        voipSwitch.setEnabled(true);
                        showFeatureFailure(message, "Voice Over Internet");
                        AppUtils.logInfo("Taylor",featureName + " onFeatureStatus cannot change state to: " + enabled);

                        break;
                    }
                    case F_NUMBER: {
                        forwardCallSwitch.setChecked(!forwardCallSwitch.isChecked());
                        forwardCallSwitch.setEnabled(true);
                        showFeatureFailure(message, "Forward Call");
                        AppUtils.logInfo("Taylor",featureName + " onFeatureStatus cannot change state to: " + enabled);
                        break;
                    }
                    case DND: {
                        dndSwitch.setChecked(!dndSwitch.isChecked());
                        dndSwitch.setEnabled(true);


                        showFeatureFailure(message, "DnD");
                        AppUtils.logInfo("Taylor",featureName + " onFeatureStatus cannot change state to: " + enabled);


                        break;
                    }
                }

            }
        }
    };

    /**
     * Binds the views, attaches all listeners, writes the forwarding label and installs the
     * toolbar as the action bar with an up arrow. buildForwardNumberText throws if the stored
     * number is shorter than the stored dial code.
     */
    private void initWidgets() {
        voipSwitch = findViewById(R.id.voip_switch);
        forwardCallSwitch = findViewById(R.id.forward_call_switch);
        dndSwitch = findViewById(R.id.dnd_switch);
        voiceMailSwitch = findViewById(R.id.voice_mail_switch);

        voipLayout = findViewById(R.id.voip_layout);
        forwardCallLayout = findViewById(R.id.forward_call_layout);
        forwardCallNumberView = findViewById(R.id.forward_call_number);
        changeNumberLayout = findViewById(R.id.change_alternative_number_layout);

        voipSwitch.setOnCheckedChangeListener(voipSwitchListener);
        forwardCallSwitch.setOnCheckedChangeListener(forwardCallSwitchListener);
        dndSwitch.setOnCheckedChangeListener(dndSwitchListener);
        voiceMailSwitch.setOnCheckedChangeListener(voiceMailSwitchListener);


        voipLayout.setOnClickListener(voipLayoutClickListener);
        forwardCallLayout.setOnClickListener(forwardCallLayoutClickListener);
        changeNumberLayout.setOnClickListener(changeNumberClickListener);

        // The label is built only here, from whatever number and dial code are stored when the
        // screen opens.
        forwardCallNumberView.setText("Call Forwarding to " + buildForwardNumberText());

        //set toolbar
        Toolbar toolbar = findViewById(R.id.preference_toolbar);
        setSupportActionBar(toolbar);


        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    View.OnClickListener voipLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };
    View.OnClickListener forwardCallLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

    /**
     * Only this row acts on a click; the result comes back through onFinishDialog under the
     * change_number tag.
     */
    View.OnClickListener changeNumberClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showChangeNumberDialog();
        }
    };

    /**
     * Routes the toolbar up arrow to the same path as the back key; returning true marks the
     * navigation as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Type 1 dialog tagged feature_action_status, which onFinishDialog matches but takes no action
     * on.
     */
    private void showErrorDialog(String error) {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        alertDialogFragment.setResultListener(this);
        Bundle bundle = new Bundle();
        bundle.putString("args_title", "Failed to change");
        bundle.putString("args_message", error);
        bundle.putInt("args_type", 1);
        alertDialogFragment.setArguments(bundle);
        alertDialogFragment.show(getSupportFragmentManager(), getString(R.string.feature_action_status));
    }

    /**
     * Sends message what=1 carrying the account bundle to the service manager, once per account.
     */
    private void sendAccountAction(int accountId) {
        Bundle bundle =buildAccountBundle(accountId);
        if (bundle!=null) {
            Message message=new Message();
            message.what=1;
            message.setData(bundle);
            // The Message is queued with the VoIP service manager, and its what code and bundle
            // fields tell that handler which action to run for the account id.
            AppSettings.getVoipServiceManager().sendMessage(message);
        }
    }

    /**
     * Packs the UI source code, action code and account id that the service manager reads from the
     * message data. It always returns a new bundle.
     */
    private Bundle buildAccountBundle(int accountId) {
        Bundle bundle = new Bundle();
        bundle.putInt("from_which_ui", 5);
        bundle.putInt("action_type", 22);
        bundle.putInt("account_id", accountId);
        return bundle;
    }

    /**
     * Loads every switch from stored flags. The resulting change callbacks are not touches, so the
     * listeners' isPressed guards skip them. The DnD flag then decides whether VoIP and forwarding
     * accept taps.
     */
    private void refreshToggles() {
        voipSwitch.setChecked(AppPreferences.isVoipStatus());
        AppUtils.logInfo("Taylor","VOIP: "+ AppPreferences.isVoipStatus());
        forwardCallSwitch.setChecked(AppPreferences.isForwardCallStatus());
        AppUtils.logInfo("Taylor","Forward: "+ AppPreferences.isForwardCallStatus());
        dndSwitch.setChecked(AppPreferences.isDndStatus());
        AppUtils.logInfo("Taylor","DnD: "+ AppPreferences.isDndStatus());
        voiceMailSwitch.setChecked(AppPreferences.isVoiceMailEnabled());
        // Same gating as the DnD success branch. In the off branch only clickability is restored
        // here; the alpha is left unchanged.
        if(dndSwitch.isChecked()){
            ColorMatrix matrix = new ColorMatrix();

            //0 means grayscale

            matrix.setSaturation(0);


            forwardCallSwitch.setClickable(false);

            voipSwitch.setClickable(false);

            forwardCallSwitch.getBackground().setAlpha(100);

            voipSwitch.getBackground().setAlpha(100);

        }else {

            forwardCallSwitch.setClickable(true);

            voipSwitch.setClickable(true);

        }

        // Only the look of the voicemail switch depends on email verification; it stays clickable,
        // and its listener rejects the tap with a toast when the email is unverified.
        if(!AppUtils.isTruthy(AppPreferences.getEmailVerified())){
            ColorMatrix matrix = new ColorMatrix();

            //0 means grayscale

            matrix.setSaturation(0);

            int alpha=100;

            voiceMailSwitch.getBackground().setAlpha(alpha);
        }else {

            int alpha=255;

            voiceMailSwitch.getBackground().setAlpha(alpha);
        }


    }


    /**
     * Removes as many leading characters from the stored phone number as the dial code has,
     * formats the rest with AppUtils, then puts the dial code back in front. Example: dial code
     * "+1" (length 2) and number "+15551234567" (length 12) give substring(2, 12) = "5551234567",
     * which is formatted and returned with "+1" in front. It assumes the number starts with the
     * dial code and does not check the characters.
     */
    private String buildForwardNumberText() {
        int start = AppPreferences.getVerifiedCountryDialCode().length();
        int end = AppPreferences.getPhoneNumber().length();
        String phoneNumber = AppPreferences.getPhoneNumber().substring(start, end);
        String formattedPhoneNumber = AppUtils.formatPhoneNumber(phoneNumber, context);
        return AppPreferences.getVerifiedCountryDialCode() + formattedPhoneNumber;
    }

    /**
     * Type 6 dialog whose tag is the change_number string; onFinishDialog compares against that
     * same string to start the server call.
     */
    private void showChangeNumberDialog() {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        alertDialogFragment.setResultListener(this);
        Bundle bundle = new Bundle();
        bundle.putString("args_title", getString(R.string.change_number));

        bundle.putString("args_message", getString(R.string.change_number_message));
        bundle.putInt("args_type", 6);
        alertDialogFragment.setArguments(bundle);
        alertDialogFragment.show(getSupportFragmentManager(), getString(R.string.change_number));
    }

    /**
     * Its tag, cancel_subscription, is not handled in onFinishDialog, so closing it has no further
     * effect.
     */
    private void showCancelFailedDialog() {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        alertDialogFragment.setResultListener(this);
        Bundle bundle = new Bundle();
        bundle.putString("args_title", getString(R.string.cancel_subscription));
        bundle.putString("args_message", getString(R.string.subscription_cancel_failed_message));
        bundle.putInt("args_type", 1);
        alertDialogFragment.setArguments(bundle);
        alertDialogFragment.show(getSupportFragmentManager(), getString(R.string.cancel_subscription));
    }


    /**
     * Marks the network as available and the user as unsubscribed before opening the wizard. This
     * activity is not finished here.
     */
    private void goToAppWizard() {
        AppSettings.isNetworkAvailable = true;
        AppPreferences.setSubscribed(false);
        startActivity(new Intent(PreferenceActivity.this, AppWizardActivity.class));
    }

    /**
     * Reply to the change-number request. On success the service registry is initialized so its
     * database is ready, and then each stored profile is processed. On failure the cancel-failed
     * dialog is shown.
     */
    private ApiClient.ChangeAlternateNumberCallback subscriptionCancelCallback = new ApiClient.ChangeAlternateNumberCallback() {
        @Override
        public void onChangeAlternateNumber(boolean isSuccessful, String message) {
            AppUtils.logInfo("Morgan", "onSubscriptionCancel: " + isSuccessful);
            if (isSuccessful) {
                ServiceRegistry.getInstance();
                ServiceRegistry.initialize();
                // For each profile the account message is sent before the profile row is deleted,
                // so the service manager gets the id while the profile still exists. After the
                // loop the wizard opens.
                for (ProfileDataModel profileDataModel : ServiceRegistry.getDatabaseInitiator().profileDAOManager.getProfiles()) {
                    sendAccountAction(profileDataModel.getId());
                    deleteProfile(profileDataModel);
                }
                goToAppWizard();
            } else {
                showCancelFailedDialog();
            }
        }
    };


    /**
     * A null profile is skipped; otherwise the row is removed through the registry's profile DAO.
     */
    private void deleteProfile(ProfileDataModel profileDataModel) {
        if (profileDataModel != null) {
            ServiceRegistry.getInstance();
            ServiceRegistry.getDatabaseInitiator().profileDAOManager.delete(profileDataModel);
        }
    }

    /**
     * Shows the server's error text in a type 1 dialog under the feature_action_status tag, so the
     * result is handled by the same branch of onFinishDialog as showErrorDialog.
     */
    private void showFeatureFailure(String error,String fname) {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        alertDialogFragment.setResultListener(this);
        Bundle bundle = new Bundle();
        bundle.putString("args_title", "Failed to change");
        bundle.putString("args_message", error);
        bundle.putInt("args_type", 1);
        alertDialogFragment.setArguments(bundle);
        alertDialogFragment.show(getSupportFragmentManager(), getString(R.string.feature_action_status));
    }




}
