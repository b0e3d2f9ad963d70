/*
 * Shows the about screen: version and build labels, and links that open the website, a support
 * email, the privacy statement and the license terms. It also holds a hidden mode change. Five
 * taps on the logo open ChangeModeDialog asking for a password, and the dialog reports back
 * through onFinishChangeModeDialog. That method passes the password to ApiClient.verifyPassword,
 * and on success changeModeCallback opens the dialog again asking for a URL. A later result with a
 * URL and no password stores the URL, clears the verified and subscribed flags, refreshes the
 * endpoints, sends one VoIP message per stored profile and starts AppWizardActivity.
 */
package com.sb.app.application;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;
import com.brotecs.phoring.R;
import com.sb.app.application.appwizard.AppWizardActivity;
import com.sb.app.application.util.ChangeModeDialog;
import com.sb.app.settings.LicenseAgreementActivity;
import com.sb.app.settings.PrivacyStatementActivity;
import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.dbmanager.ProfileDataModel;

import java.net.MalformedURLException;

public class AboutActivity extends BaseActivity implements
        ChangeModeDialog.ChangeModeListener {

    private TextView websiteLinkText, supportText, privacyPolicyText,
            termsOfUseText, versionText, buildText;
    private ImageView backgroundImage, appLogoImage;

    private int logoTapCount = 0;

    /**
     * Hands the URI to whichever app handles ACTION_VIEW for it; startActivity throws
     * ActivityNotFoundException if no app does.
     */
    View.OnClickListener websiteClickListener = v -> {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://softphone.example"));
        startActivity(intent);
    };
    View.OnClickListener supportClickListener = v -> {
        // ACTION_SENDTO with a mailto URI matches mail clients only. Address and subject are each
        // passed through Uri.encode, so spaces in the subject become percent escapes inside the
        // query.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + Uri.encode("support@softphone.example") +
                "?subject=" + Uri.encode("Phoring Android Edition v1.3.6 - Support")));
        startActivity(Intent.createChooser(intent, "Choose one"));
    };
    View.OnClickListener privacyClickListener = (new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent privacyActivityIntent = new Intent(AboutActivity.this, PrivacyStatementActivity.class);
            privacyActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(privacyActivityIntent);
        }
    });
    View.OnClickListener licenseClickListener = (new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent licenseActivityIntent = new Intent(AboutActivity.this, LicenseAgreementActivity.class);
            licenseActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(licenseActivityIntent);
        }
    });

    /**
     * Builds the payload for one account message sent by sendAccountMessage. The two fixed codes
     * are passed as they stand, and only account_id changes between calls.
     */
    private Bundle createAccountArguments(int accountID) {
        Bundle bundle = new Bundle();
        bundle.putInt("from_which_ui", 5);
        bundle.putInt("action_type", 22);
        bundle.putInt("account_id", accountID);

        return bundle;
    }

    /**
     * Must run after setContentView: every lookup here searches activity_about, and if run earlier
     * each lookup returns null and the first setLayerType call fails.
     */
    private void initWidgets() {
        appLogoImage = findViewById(R.id.app_logo);
        websiteLinkText = findViewById(R.id.about_phoring_dot_com);
        supportText = findViewById(R.id.about_support);
        privacyPolicyText = findViewById(R.id.about_privacy_policy);
        termsOfUseText = findViewById(R.id.terms_of_use);
        versionText = findViewById(R.id.about_phoring_version);
        buildText = findViewById(R.id.about_phoring_build);
        backgroundImage = findViewById(R.id.background);

        backgroundImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // The label is the literal "v" followed by the version string; SPANNABLE keeps the
        // TextView's buffer spannable although no spans are set.
        SpannableStringBuilder version = new SpannableStringBuilder();
        SpannableString vTxt = new SpannableString("v");
        version.append(vTxt);
        version.append(new SpannableString("1.3.6"));
        versionText.setText(version, TextView.BufferType.SPANNABLE);

        SpannableStringBuilder build = new SpannableStringBuilder();
        SpannableString str1 = new SpannableString("(Build ");
        SpannableString str2 = new SpannableString("20220112 - 1");
        SpannableString str3 = new SpannableString(")");
        build.append(str1);
        build.append(str2);
        build.append(str3);
        buildText.setText(build, TextView.BufferType.SPANNABLE);

        // The listeners are instance fields set at construction, before onCreate, so none is null
        // here; that includes logoClickListener, which is declared below this method.
        websiteLinkText.setOnClickListener(websiteClickListener);
        supportText.setOnClickListener(supportClickListener);
        privacyPolicyText.setOnClickListener(privacyClickListener);
        termsOfUseText.setOnClickListener(licenseClickListener);
        appLogoImage.setOnClickListener(logoClickListener);
    }

    /**
     * Counts taps over this activity instance's life. Taps 1 to 4 do nothing, and the 5th opens
     * the password dialog (type 9) and resets the count to 0, so the 10th tap opens it again. A
     * recreated activity starts again from 0.
     */
    View.OnClickListener logoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            logoTapCount++;
            if (logoTapCount == 5) {
                AboutActivity.this.showChangeModeDialog("Change Mode", "Please enter password", 9);
                logoTapCount = 0;
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        initWidgets();
    }

    // Handles the result of the change mode dialog
    @Override
    public void onFinishChangeModeDialog(Bundle bundle) {
        // A result whose TAG_RESULT is not true is ignored. A non-empty password is checked first,
        // and the URL branch runs only when the password is null or empty.
        if (bundle.getBoolean("TAG_RESULT")) {
            String password = bundle.getString("TAG_PASSWORD");
            if (password != null && !password.isEmpty()) {
                try {
                    // The verification outcome arrives through changeModeCallback; a
                    // MalformedURLException is only printed, and the flow stops there.
                    ApiClient.verifyPassword(password, changeModeCallback);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            } else {
                String url = bundle.getString("TAG_URL");
                if (url != null && !url.isEmpty()) {
                    // Leading and trailing whitespace is dropped before the URL is stored. The
                    // verified and subscribed flags are cleared, then the endpoint URLs are
                    // refreshed.
                    AppPreferences.setWebUrl(url.trim());
                    AppPreferences.setNumberVerified(false);
                    AppPreferences.setSubscribed(false);
                    ApiClient.Endpoints.refreshUrls();

                    AppBootstrap.getSdk();

                    // Update each stored profile and notify its account
                    for (ProfileDataModel profileDataModel : ServiceRegistry.getInstance().getDatabaseInitiator().profileDAOManager.getProfiles()) {
                        AppBootstrap.getSdk();

                        // Each profile is written back and then its id is sent as one account
                        // message, so an empty profile list sends nothing and still reaches the
                        // wizard launch below.
                        ServiceRegistry.getInstance().getDatabaseInitiator().profileDAOManager.update(profileDataModel);

                        AboutActivity.this.sendAccountMessage(profileDataModel.getId());
                    }

                    // Go back to app wizard
                    Intent verifyFragment = new Intent(AboutActivity.this, AppWizardActivity.class);

                    // The extras ask for wizard fragment 0 and carry the country data as stored at
                    // this moment. This activity is not finished, so going back from the wizard
                    // returns here.
                    Bundle fragmentBundle = new Bundle();
                    fragmentBundle.putInt("app_wizard_fragment", 0);
                    fragmentBundle.putString("country_code", AppPreferences.getVerifiedCountryDialCode());
                    fragmentBundle.putString("country_name", AppPreferences.getCountry());
                    fragmentBundle.putString("country_flag", AppPreferences.getCountryFlag());
                    verifyFragment.putExtras(fragmentBundle);

                    AboutActivity.this.startActivity(verifyFragment);
                }
            }
        }
    }

    /**
     * On success, opens the second dialog step (type 16) asking for the URL, whose result comes
     * back to onFinishChangeModeDialog. On failure, shows the reason if it is non-empty and a
     * fixed connection message otherwise.
     */
    private ApiClient.VerifyPasswordCallback changeModeCallback = new ApiClient.VerifyPasswordCallback() {
        @Override
        public void onVerifyPassword(boolean success, String reason) {
            if (success) {
                showChangeModeDialog("Change Mode", "Please enter url", 16);
            } else if (reason != null && !reason.isEmpty()) {
                Toast.makeText(AboutActivity.this.context, reason, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(AboutActivity.this.context, "Could not connect to the server", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void sendAccountMessage(int accountId) {
        Bundle accountBundle = createAccountArguments(accountId);
        if (accountBundle != null) {
            Message message = new Message();
            message.what = 1;
            message.setData(accountBundle);
            AppSettings.getVoipServiceManager().sendMessage(message);
        }
    }

    /**
     * Each call creates a new dialog and sets this activity as its listener, so both the password
     * step and the URL step report to onFinishChangeModeDialog. Title, message and type travel in
     * the arguments bundle.
     */
    private void showChangeModeDialog(String title, String message, int type) {
        ChangeModeDialog changeModeDialog = new ChangeModeDialog();
        changeModeDialog.setListener(this);

        Bundle bundle = new Bundle();
        bundle.putString("args_title", title);
        bundle.putString("args_message", message);
        bundle.putInt("args_type", type);
        changeModeDialog.setArguments(bundle);

        changeModeDialog.show(this.getSupportFragmentManager(), "DialogChangeMode");
    }
}
