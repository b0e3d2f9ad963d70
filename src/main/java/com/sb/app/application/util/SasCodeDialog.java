/*
 * Shows a code in quotes beside a message and asks whether it matched, returning the answer
 * through SasResultListener. onCreate reads a title-cased title, the message, the code and a type
 * from the arguments. onCreateView styles the framework title, fills in the views and wires
 * Matched and Not Matched. Cancelling the dialog goes through onCancel, which notifies
 * cancelListener if one is set. The button paths call dismiss, which does not run onCancel.
 */
package com.sb.app.application.util;

import android.app.Activity;
import android.content.DialogInterface;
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
import com.sb.sdk.util.AppUtils;

public class SasCodeDialog extends DialogFragment {

    private TextView messageView, lineView, sasView;
    private String title, message, sasCode;
    /**
     * The two listeners split the closing paths. sasListener gets a button's answer and
     * cancelListener gets cancellation, and each path reaches only its own listener.
     */
    private SasResultListener sasListener;
    private CancelListener cancelListener;
    private int type;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancellation sends nothing to sasListener, so a caller gets neither a matched nor a
        // not-matched answer on this path.
        if (cancelListener != null) {
            cancelListener.onDialogCancelled();
        }
        super.onCancel(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.DialogAlertChangePassword);
        Bundle args = getArguments();
        if (args != null) {
            title = AppUtils.toTitleCase(args.getString("args_title").toString());
            message = args.getString("args_message");
            sasCode = args.getString("args_sas_code");
            type = args.getInt("args_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same title styling as the other alert dialogs: it looks up the platform "title" and
        // "titleDivider" views by name and restyles them.
        int dividerId = getResources().getIdentifier("title", "id", "android");
        View divider = getDialog().findViewById(dividerId);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.rgb(255, 255, 255)));
        getDialog().setTitle(Html.fromHtml("<b><font color='" + getResources().getColor(R.color.dialog_box_title_color) + "'>" + title + "</font></b>"));
        divider.setScaleX(1.4f);
        divider.setScaleY(1.4f);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.border);
        int titleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
        View titleDivider = getDialog().findViewById(titleDividerId);
        if (titleDivider != null) {
            titleDivider.setBackgroundColor(getResources().getColor(R.color.app_color));
        }
        View view = inflater.inflate(R.layout.dialog_alert_secure_call, container, false);
        sasView = view.findViewById(R.id.sas_code);
        messageView = view.findViewById(R.id.dialog_message);
        // Example: a code of ab12 is shown as "ab12" with the quote marks included. A null code
        // shows as "null" in quotes, because string concatenation turns null into that text.
        sasView.setText("\"" + sasCode + "\"");
        messageView.setText(message);

        lineView = view.findViewById(R.id.line_horizontal);
        //set buttons
        Button okButton = view.findViewById(R.id.btn_matched);
        // Both buttons use the same text color resource.
        okButton.setTextColor(getResources().getColor(R.color.user_sign_in));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sasListener != null) {
                    // Matched reports true and Not Matched reports false, each before dismiss.
                    sasListener.onSasResult(true);
                }
                dismiss();
            }
        });

        Button cancelButton = view.findViewById(R.id.btn_not_matched);
        cancelButton.setTextColor(getResources().getColor(R.color.user_sign_in));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sasListener != null) {
                    sasListener.onSasResult(false);
                }
                dismiss();
            }
        });

        //set attributes
        if (type == 0) {
            okButton.setText("Matched");
            cancelButton.setText("Not Matched");
            okButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public void setSasListener(SasResultListener listener) {
        this.sasListener = listener;
    }

    public interface SasResultListener {
        /**
         * isMatched is true only from the Matched button.
         */
        void onSasResult(boolean isMatched);
    }

    public interface CancelListener {
        void onDialogCancelled();
    }
}
