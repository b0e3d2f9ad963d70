/*
 * Shows the account balance and selected number, and marks each service with a tick or cross drawn
 * from stored preferences. initWidgets binds the views and draws everything once from onCreate,
 * and onResume redraws the balance and icons, so it relies on the views already being bound. The
 * add-balance image opens CreditActivity.
 */
package com.sb.app.application;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;
import com.brotecs.phoring.R;
import com.sb.sdk.util.AppUtils;

public class AccountStatusActivity extends BaseActivity {
    private TextView balanceText, accountNumberText, incomingVoiceSmsText;
    private ImageView addBalanceImage, payAsYouGoImage, conferenceImage, callForwardImage, incomingVoiceSmsImage;

    /**
     * Only ever sets crosses. The call-forward icon is also set by updateBalanceIcons, and every
     * caller runs this method after that one, so a cross here overrides a tick set there.
     */
    private void updateVoiceSmsIcons() {
        if (!AppPreferences.isSelectedDidCountryRegistrationStatus()) {
            incomingVoiceSmsImage.setImageResource(R.drawable.cross_sign);
            callForwardImage.setImageResource(R.drawable.cross_sign);
        }
    }

    /**
     * The stored balance string is parsed on each call. "0" or "-1.50" gives crosses for all three
     * icons. "12.50" gives ticks for pay-as-you-go and conference, and a tick for call forward
     * only with registration status true. A non-numeric value makes Double.parseDouble throw
     * NumberFormatException.
     */
    private void updateBalanceIcons() {
        if ((Double.parseDouble(AppPreferences.getAccountBalance())) <= 0) {
            payAsYouGoImage.setImageResource(R.drawable.cross_sign);
            conferenceImage.setImageResource(R.drawable.cross_sign);
            callForwardImage.setImageResource(R.drawable.cross_sign);
        } else {
            payAsYouGoImage.setImageResource(R.drawable.correct_sign);
            conferenceImage.setImageResource(R.drawable.correct_sign);

            if (AppPreferences.isSelectedDidCountryRegistrationStatus()) {
                callForwardImage.setImageResource(R.drawable.correct_sign);
            }
        }
    }

    View.OnClickListener addBalanceClickListener = (new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openCreditScreen();
        }
    });

    private void openCreditScreen() {
        startActivity(new Intent(this, CreditActivity.class));
    }

    private void initWidgets() {
        balanceText = findViewById(R.id.account_balance);
        accountNumberText = findViewById(R.id.account_number);
        incomingVoiceSmsText = findViewById(R.id.incoming_voice_sms);
        addBalanceImage = findViewById(R.id.add_balance);
        payAsYouGoImage = findViewById(R.id.pay_as_you_go_image);
        conferenceImage = findViewById(R.id.conference_image);
        callForwardImage = findViewById(R.id.call_forward_image);
        incomingVoiceSmsImage = findViewById(R.id.incoming_voice_sms_image);

        // The stored string is shown as is after a "$", so "12.5" displays "$12.5".
        balanceText.setText("$" + AppPreferences.getAccountBalance());
        accountNumberText.setText(AppUtils.formatPhoneNumber(AppPreferences.getSelectedDid(), getApplicationContext()));
        addBalanceImage.setOnClickListener(addBalanceClickListener);

        // Without SMS status the label switches to the voice-only string; otherwise the layout's
        // text stays. onResume does not revisit this label or the account number.
        if (!AppPreferences.isSelectedDidCountrySmsStatus())
            incomingVoiceSmsText.setText(getString(R.string.free_incoming_voice));

        // Use the toolbar as the action bar
        Toolbar myToolbar = findViewById(R.id.account_status_toolbar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Icons are set here during onCreate and again in onResume, so returning from the credit
        // screen refreshes them along with the balance text.
        updateBalanceIcons();
        updateVoiceSmsIcons();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_status);

        initWidgets();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Repeats only the balance text and both icon updates.
        balanceText.setText("$" + AppPreferences.getAccountBalance());
        updateBalanceIcons();
        updateVoiceSmsIcons();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
