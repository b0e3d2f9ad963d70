package com.sb.app.contact;

import android.os.Bundle;
import android.os.Message;

import com.brotecs.phoring.R;
import com.sb.app.application.AppSettings;
import com.sb.app.application.FragmentInteractionListener;

import app.base.BaseActivity;

/**
 * Shows one contact (ContactDetailsFragment) for the reference and content Uri that the contact
 * list or the chat hands over as "contact_reference_id" and "contact_uri". The fragment's dial
 * requests (action_type 5) go to VoipService as a call.
 */
public class ContactDetailsActivity extends BaseActivity implements FragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_details);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.contact_details_container, ContactDetailsFragment.newInstance(
                            getIntent().getStringExtra("contact_reference_id"), getIntent().getStringExtra("contact_uri")))
                    .commit();
        }
    }

    @Override
    public void onFragmentInteraction(Bundle data) {
        if (data.getInt("action_type") == 5) {
            Message msg = Message.obtain(null, 1);
            msg.setData(callBundle(data.getString("dial_number")));
            AppSettings.getVoipServiceManager().sendMessage(msg);
        }
    }
}
