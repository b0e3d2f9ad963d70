/*
 * Asks the user to confirm flipping a profile's secure settings and returns the changed profile
 * through a listener. onCreate reads a title-cased title, a Profile parcelable and a type from the
 * arguments. onCreateView styles the framework title, chooses the message from the profile's
 * current ZRTP flag, and wires Proceed and Cancel. Proceed inverts both the ZRTP flag and the
 * secure-message flag on the same Profile object and passes it to onProfileChanged. Cancel only
 * dismisses.
 */
package com.sb.app.application.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brotecs.phoring.R;
import com.sb.sdk.profilemanager.Profile;
import com.sb.sdk.util.AppUtils;

public class ProfileSecureDialog extends DialogFragment {

    private TextView messageView, lineView;
    private String title;
    private int type;
    private ProfileSecureListener listener;

    /**
     * Profile taken from "args_profile". onCreateView reads it without a check, so the arguments
     * must carry it.
     */
    private Profile profile;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.DialogAlertChangePassword);
        Bundle args = getArguments();
        if (args != null) {
            title = AppUtils.toTitleCase(args.getString("args_title").toString());
            profile = (Profile) args.getParcelable("args_profile");
            type = args.getInt("args_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int dividerId = getResources().getIdentifier("title", "id", "android");
        View divider = getDialog().findViewById(dividerId);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.rgb(255, 255, 255)));
        getDialog().setTitle(Html.fromHtml("<b><font color='" + getResources().getColor(R.color.black) + "'>" + title + "</font></b>"));
        divider.setScaleX(1.4f);
        divider.setScaleY(1.4f);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.border);
        int titleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
        View titleDivider = getDialog().findViewById(titleDividerId);
        if (titleDivider != null) {
            titleDivider.setBackgroundColor(getResources().getColor(R.color.app_color));
        }
        View view = inflater.inflate(R.layout.dialog_alert_profile_secure_button, container, false);

        messageView = view.findViewById(R.id.dialog_message);
        messageView.setTextColor(getResources().getColor(R.color.black));

        lineView = view.findViewById(R.id.line_horizontal);
        //set buttons
        Button okButton = view.findViewById(R.id.btn_proceed);
        // When ZRTP is currently on, the disabled-message text is shown, since Proceed would turn
        // it off. Otherwise the enabled-message text is shown.
        if (profile.isUseZRTP()) {
            messageView.setText(R.string.secure_btn_disabled_message);
        } else {
            messageView.setText(R.string.secure_btn_enabled_message);
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Each flag is toggled on its own, so flags that start out different stay
                    // different. Example: ZRTP true with secure message false becomes ZRTP false
                    // with secure message true.
                    profile.setUseZRTP(!profile.isUseZRTP());
                    profile.setSecureMessage(!profile.isSecureMessage());
                    listener.onProfileChanged(profile);
                }
                // Without a listener, Proceed leaves the profile unchanged and only dismisses.
                dismiss();
            }
        });

        // Cancel reports nothing to the listener and leaves the profile as it was.
        Button cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        //set attributes
        if (type == 0) {
            okButton.setText("Proceed");
            cancelButton.setText("Cancel");
            okButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public void setListener(ProfileSecureListener listener) {
        this.listener = listener;
    }

    public interface ProfileSecureListener {
        /**
         * Receives the instance that was read from the arguments in onCreate, with both flags
         * already toggled.
         */
        void onProfileChanged(Profile profile);
    }
}
