/*
 * Shows the agreement screen: a sentence with two tappable, bold, coloured phrases that open the
 * terms-of-use and privacy PDF screens, and a button that records acceptance in AppPreferences and
 * hands off to the setup wizard. Back sends the user to the home screen instead of closing this
 * activity, so it stays in place until the button is tapped.
 */
package com.sb.app.settings;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.brotecs.phoring.R;
import com.sb.app.application.appwizard.AppWizardActivity;
import com.sb.app.application.AppPreferences;
import com.sb.sdk.util.AppUtils;

public class EULAPrivacyActivity extends AppCompatActivity {

    TextView eulaAgreement;
    Button agreeButton;

    @Override
    public void onBackPressed() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.prepareActivity(this);
        setContentView(R.layout.activity_eula_privacy);
        eulaAgreement = findViewById(R.id.eula_agreement);
        agreeButton = findViewById(R.id.button_agree_and_continue);
        // The text is assembled in order: a lead-in sentence, then sParentString with the terms
        // phrase, sPrivacyPolicy with the " & " separator, and sOthers with the privacy phrase.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String eulaString = "By using this application you agree to the\n";
        builder.append(eulaString);
        SpannableString sParentString = new SpannableString("Terms of Use");
        SpannableString sPrivacyPolicy = new SpannableString(" & ");
        SpannableString sOthers = new SpannableString("Privacy Policy");

        ClickableSpan parentSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent i = new Intent(EULAPrivacyActivity.this, LicenseAgreementActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                EULAPrivacyActivity.this.startActivity(i);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        // Each span covers the whole phrase and is attached before the append, so the builder
        // carries it into the final text.
        sParentString.setSpan(parentSpan,0 , sParentString.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sParentString.setSpan(new StyleSpan(Typeface.BOLD), 0, sParentString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sParentString.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.app_color_dark_blue)), 0, sParentString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(sParentString);

        builder.append(sPrivacyPolicy);

        ClickableSpan childSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent i = new Intent(EULAPrivacyActivity.this, PrivacyStatementActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                EULAPrivacyActivity.this.startActivity(i);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        sOthers.setSpan(childSpan, 0, sOthers.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sOthers.setSpan(new StyleSpan(Typeface.BOLD), 0, sOthers.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sOthers.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.app_color_dark_blue)), 0, sOthers.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(sOthers);
        // LinkMovementMethod routes taps on the text to the ClickableSpans; without it the phrases
        // would not respond.
        eulaAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        eulaAgreement.setText(builder);
        agreeButton.setOnClickListener(agreeClickListener);
    }

    View.OnClickListener agreeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Records acceptance and also sets the fresh-install and request-all-permissions
            // preferences before the wizard starts.
            AppPreferences.setEulaPrivacyLearned(true);
            AppPreferences.setFreshInstall(true);
            AppPreferences.setRequestAllPermission(true);

            Intent intent = new Intent(EULAPrivacyActivity.this.getApplicationContext(), AppWizardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            EULAPrivacyActivity.this.startActivity(intent);
            // Finishing here removes the agreement screen, so going back from the wizard does not
            // return to it.
            EULAPrivacyActivity.this.finish();
        }
    };

}
