/*
 * Shows the terms of use as a PDF loaded from app assets into a PDFView under a toolbar whose up
 * arrow closes the screen; the About list and the agreement screen both open it.
 */
package com.sb.app.settings;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brotecs.phoring.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.sb.sdk.util.AppUtils;

public class LicenseAgreementActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private PDFView pdfView;

    /**
     * Must run after setContentView because it looks up the toolbar in the inflated layout;
     * setSupportActionBar gives getSupportActionBar a bar to return for the next call.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.license_tool_bar);
        toolbar.setTitle(R.string.title_activity_terms_of_use);
        toolbar.setTitleTextAppearance(this, R.style.ToolBarBoldTextAppearance);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onCreate(Bundle intent) {
        super.onCreate(intent);
        AppUtils.prepareActivity(this);
        setContentView(R.layout.activity_license_agreement);
        setupToolbar();
        pdfView = findViewById(R.id.pdfView);
        pdfView.fromAsset("phoring_terms_of_use.pdf").load();

        if (intent != null) {
            intent.getBoolean("bind_with_service");
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                extras.getBoolean("bind_with_service");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow finishes the activity, returning to whichever screen started it; any other
        // item goes to the default handling.
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
