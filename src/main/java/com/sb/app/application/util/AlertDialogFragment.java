/*
 * Shows a two-button alert whose text and buttons depend on an integer type passed in the
 * arguments, and reports which button was pressed through a listener. onCreate reads the title,
 * message, country code, old number, type and response type from the arguments. onCreateView then
 * builds the message, with enlarged spans for types 4 and 7, and sets each button's label and
 * visibility by type. A click sends a Bundle with the dialog's tag and a true or false result to
 * the listener, which must be set with setResultListener before the click.
 */
package com.sb.app.application.util;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brotecs.phoring.R;
import com.sb.app.application.AppPreferences;
import com.sb.app.application.AppSettings;
import com.sb.sdk.util.TaggedLogger;

public class AlertDialogFragment extends DialogFragment {

    /**
     * These are filled from the arguments in onCreate, and they stay null, with dialogType 0, when
     * no arguments are given.
     */
    private String title, message, countryCode, oldNumber, responseType;
    private TextView titleView, messageView, separatorView;
    private int dialogType;

    public interface DialogResultListener {
        void onFinishDialog(Bundle data);
    }

    private DialogResultListener resultListener;
    TaggedLogger logger = new TaggedLogger("JD", AlertDialogFragment.class.getSimpleName(), true);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set here in onCreate, before the dialog is built, so that it takes effect.
        setStyle(STYLE_NORMAL, R.style.DialogAlert);

        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("args_title");
            message = args.getString("args_message");
            countryCode = args.getString("args_country_code");
            oldNumber = args.getString("args_old_number");
            dialogType = args.getInt("args_type");
            responseType = args.getString("response_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.logDebug("title: " + title+",  message: "+message);
        // The custom layout supplies its own title view, so the window's title bar is removed.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_alert_ok_cancel, container, false);

        titleView = view.findViewById(R.id.dialog_title);
        titleView.setText(title);
        messageView = view.findViewById(R.id.dialog_message);

        // Type 4 asks the user to confirm the number a verification code will go to. The wording
        // follows the saved verification option, and any value other than "sms" (compared without
        // case) is treated as a call.
        if (dialogType == 4) {

            SpannableStringBuilder msg;

            if(AppPreferences.getSelectedVerificationOption().equalsIgnoreCase("sms")){
                msg = new SpannableStringBuilder("Phoring will send a code via SMS to :\n\n");
            }else {
                msg = new SpannableStringBuilder("Phoring will send a code via Call to :\n\n");
            }

            com.sb.sdk.util.AppUtils.log("Sam", "formatted phoneNumber: " + com.sb.sdk.util.AppUtils.formatPhoneNumber(message,getContext()));
            SpannableString number = new SpannableString(com.sb.sdk.util.AppUtils.formatPhoneNumber(message,getContext()));

            // The country code and the formatted number form one span enlarged to 1.7 times the
            // text size, set between the lead-in and the question.
            SpannableString code = SpannableString.valueOf(countryCode + number);
            code.setSpan(new RelativeSizeSpan(1.7f), 0, code.length(), 0); // set size

            SpannableString txt;
            if(AppPreferences.getSelectedVerificationOption().equalsIgnoreCase("sms")){
                txt = new SpannableString("\n\nIs this your correct number that can receive SMS ?");
            }else {
                txt = new SpannableString("\n\nIs this your correct number that can receive Call ?");
            }

            msg.append(code);
            msg.append(txt);

            messageView.setText(msg, TextView.BufferType.SPANNABLE);
        } else if (dialogType == 7) {
            SpannableStringBuilder msg = new SpannableStringBuilder("Your current registered number is \n\n");

            com.sb.sdk.util.AppUtils.log("Sam", "formatted phoneNumber: " + com.sb.sdk.util.AppUtils.formatPhoneNumber(message,getContext()));
            SpannableString number = SpannableString.valueOf(new SpannableString(com.sb.sdk.util.AppUtils.formatPhoneNumber(message,getContext())));

            number.setSpan(new RelativeSizeSpan(1.7f), 0, number.length(), 0); // set size

            SpannableString txt = new SpannableString("\n\nDo you want to change it?");

            msg.append(number);
            msg.append(txt);

            messageView.setText(msg, TextView.BufferType.SPANNABLE);
        }else if (dialogType == 8) {
            SpannableStringBuilder msg = new SpannableStringBuilder("Your phone number has been successfully changed from ");

            SpannableString number1 = new SpannableString(com.sb.sdk.util.AppUtils.formatPhoneNumber(oldNumber,getContext()));

            SpannableString txt = new SpannableString(" to\n");

            SpannableString number = new SpannableString(com.sb.sdk.util.AppUtils.formatPhoneNumber(message,getContext()));

            SpannableString end = new SpannableString(".");

            msg.append(number1);
            msg.append(txt);
            msg.append(number);
            msg.append(end);

            messageView.setText(msg, TextView.BufferType.SPANNABLE);
        }else{
            messageView.setText(message);
        }

        separatorView = view.findViewById(R.id.line_vertical);

        Button okBtn = view.findViewById(R.id.btn_ok);
        // The listener is called before dismiss(). Only this OK result carries response_type. For type 5
        // the OK click leaves dismiss() uncalled.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle data = new Bundle();
                // Receivers tell dialogs apart by the fragment tag that was given when the dialog
                // was shown.
                data.putString("TAG_DIALOG_TAG", getTag());
                data.putBoolean("TAG_RESULT", true);
                data.putString("response_type", responseType);
                if (resultListener != null) resultListener.onFinishDialog(data);
                if (dialogType != 5) dismiss();
            }
        });

        Button cancelBtn = view.findViewById(R.id.btn_cancel);
        // Cancel sends no response_type. It always clears AppSettings.isRefreshing before calling
        // dismiss().
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle data = new Bundle();
                data.putString("TAG_DIALOG_TAG", getTag());
                data.putBoolean("TAG_RESULT", false);
                if (resultListener != null) resultListener.onFinishDialog(data);
                AppSettings.isRefreshing = false;
                dismiss();
            }
        });


        // Buttons follow the type. Type 0 keeps the layout's labels and shows both. Types 1 and 8
        // show OK only. Type 2 shows only the cancel button, labelled Close, so it reports false.
        // Types 3 and 4 show OK and Edit. Type 5 shows RETRY only. Types 6 and 7 show Proceed and
        // Cancel. Any other type leaves the layout's defaults.
        if (dialogType == 0) {
            okBtn.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.VISIBLE);
            separatorView.setVisibility(View.VISIBLE);
        } else if (dialogType == 1) {
            okBtn.setText("OK");
            // A lone button gets the round_corner_button_bottom background, and the separator is
            // hidden.
            okBtn.setBackground(getResources().getDrawable(R.drawable.round_corner_button_bottom));
            okBtn.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.GONE);
            separatorView.setVisibility(View.GONE);
        } else if (dialogType == 2) {
            cancelBtn.setText("Close");
            cancelBtn.setBackground(getResources().getDrawable(R.drawable.round_corner_button_bottom));
            cancelBtn.setVisibility(View.VISIBLE);
            okBtn.setVisibility(View.GONE);
            separatorView.setVisibility(View.GONE);
        } else if (dialogType == 3) {
            okBtn.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.VISIBLE);
            okBtn.setText("OK");
            cancelBtn.setText("Edit");
            separatorView.setVisibility(View.VISIBLE);
        } else if (dialogType == 4) {
            okBtn.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.VISIBLE);
            okBtn.setText("OK");
            cancelBtn.setText("Edit");
            separatorView.setVisibility(View.VISIBLE);
        } else if (dialogType == 5) {
            okBtn.setText("RETRY");
            okBtn.setBackground(getResources().getDrawable(R.drawable.round_corner_button_bottom));
            okBtn.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.GONE);
            separatorView.setVisibility(View.GONE);
        } else if (dialogType == 6) {
            okBtn.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.VISIBLE);
            okBtn.setText("Proceed");
            cancelBtn.setText("Cancel");
            separatorView.setVisibility(View.VISIBLE);
        }else if (dialogType == 7) {
            okBtn.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.VISIBLE);
            okBtn.setText("Proceed");
            cancelBtn.setText("Cancel");
            separatorView.setVisibility(View.VISIBLE);
        }else if (dialogType == 8) {
            okBtn.setText("OK");
            okBtn.setBackground(getResources().getDrawable(R.drawable.round_corner_button_bottom));
            okBtn.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.GONE);
            separatorView.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * The listener lives only in this field, not in the arguments, so a dialog the system rebuilds
     * has none until it is set again. Without a listener, clicks still dismiss the dialog but
     * report nothing.
     */
    public void setResultListener(DialogResultListener resultListener) {
        this.resultListener = resultListener;
    }

}
