/*
 * Shows a title-less dialog whose body is an HTML message drawn in a WebView. Its Proceed and
 * Later buttons report true or false to a listener under TAG_RESULT. onCreate copies the title and
 * message from the arguments. onCreateView loads the HTML and wires the buttons. Each handler
 * reports, clears AppSettings.isRefreshing and dismisses.
 */
package com.sb.app.application.util;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brotecs.phoring.R;
import com.sb.app.application.AppSettings;
import com.sb.sdk.util.AppUtils;

public class RegistrationRequirementsDialog extends DialogFragment {

    private TextView titleView;
    private Button proceedButton, laterButton;
    private String title;
    private String message;
    private WebView webView;
    private RequirementListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.DialogAlert);

        AppUtils.logInfo("Morgan","onCreateView: Dialog started");

        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("args_title");
            message = args.getString("args_message");
            AppUtils.logInfo("Morgan",args.getString("args_message"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_registration_requirements, container, false);

        //initialize views
        titleView = view.findViewById(R.id.dialog_title);
        titleView.setText(title);

        proceedButton = view.findViewById(R.id.btn_procced);
        laterButton = view.findViewById(R.id.btn_later);

        webView = view.findViewById(R.id.web_view);
        // With a null base URL, the "text/html" type and "utf-8" encoding, the message string is
        // rendered as inline HTML that has no page origin. Relative links or resources in it
        // therefore have nothing to resolve against.
        webView.loadDataWithBaseURL(null, message, "text/html", "utf-8", null);

        // The handlers are instance fields, so they already exist when onCreateView binds them.
        proceedButton.setOnClickListener(proceedClickListener);
        laterButton.setOnClickListener(laterClickListener);

        return view;
    }

    public void setListener(RequirementListener listener) {
        this.listener = listener;
    }

    public interface RequirementListener {
        void onFinishRequirementDialog(Bundle bundle);
    }

    /**
     * Proceed reports TAG_RESULT=true only. The message shown is not part of the result.
     */
    View.OnClickListener proceedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("TAG_RESULT", true);
            if (listener != null) {
                listener.onFinishRequirementDialog(bundle);
            }
            AppSettings.isRefreshing = false;
            dismiss();
        }
    };

    /**
     * Later reports false. Like Proceed, it notifies first and then clears the shared refresh
     * flag.
     */
    View.OnClickListener laterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("TAG_RESULT", false);
            if (listener != null) {
                listener.onFinishRequirementDialog(bundle);
            }
            AppSettings.isRefreshing = false;
            dismiss();
        }
    };
}
