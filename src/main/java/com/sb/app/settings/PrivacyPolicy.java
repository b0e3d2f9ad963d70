/*
 * Shows the privacy policy as a web page in a WebView, with the action bar's up button acting like
 * back.
 */
package com.sb.app.settings;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.brotecs.phoring.R;
import com.sb.sdk.util.AppUtils;

public class PrivacyPolicy extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.prepareActivity(this);
        setContentView(R.layout.activity_privacy_policy);
        WebView webView = findViewById(R.id.webview);
        webView.loadUrl("https://company.example/privacy/");
        // Uses the action bar from the activity theme, since no toolbar is set here; a theme
        // without one would make getSupportActionBar return null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Privacy Policy");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Routes up through onBackPressed, so it behaves the same as the system back key.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
