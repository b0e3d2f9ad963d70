package com.sb.app.contact;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brotecs.phoring.R;

/**
 * Shows one contact (ContactDetailsFragment) for the reference and content Uri that the contact
 * list or the chat hands over as "contact_reference_id" and "contact_uri".
 */
public class ContactDetailsActivity extends AppCompatActivity {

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
}
