/*
 * Shows a title-less dialog with an animated GIF and an HTML-formatted message, building its views
 * in onCreate. Pressing back does not close it; it only calls the DismissListener.
 */
package com.sb.app.application.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.brotecs.phoring.R;

import pl.droidsonroids.gif.GifImageView;

public class InProgressDialog extends Dialog implements View.OnClickListener {
    private TextView messageView;
    private GifImageView progressGif;
    private DismissListener dismissListener;
    private String message;

    public InProgressDialog(Activity activity, String message, DismissListener dismissListener) {
        super(activity);
        this.message = message;
        this.dismissListener = dismissListener;
    }

    private void setupViews() {
        messageView = findViewById(R.id.message1);
        // Html.fromHtml renders markup tags in the message instead of showing them literally.
        messageView.setText(Html.fromHtml(message));
        progressGif = findViewById(R.id.mainProgressBar);
        progressGif.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Without a super call the dialog stays open, and with a null listener back does nothing.
        if (dismissListener != null) {
            dismissListener.onCancelled();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_inprogress);
        // Runs after setContentView so that findViewById can find the inflated views.
        setupViews();
    }

    public interface DismissListener {
        void onCancelled();
    }
}
