/*
 * Shows a fixed "invalid action" alert with a single Close button and tells an optional listener
 * when it closes. onCreate takes the title from a string resource and the message from the
 * arguments. onCreateView styles the framework dialog's own title and divider. It then inflates an
 * OK/Cancel layout and hides OK and the vertical line, so only Close remains. Closing reports
 * TAG_RESULT=false together with the fragment tag.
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
import com.sb.app.application.AppSettings;
import com.sb.sdk.util.TaggedLogger;

public class InvalidActionDialog extends DialogFragment {

    TaggedLogger logger = new TaggedLogger("KMR", InvalidActionDialog.class.getSimpleName(), true);
    private TextView messageView, lineView;
    private String title, message;
    private OnFinishDialogListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.DialogAlert);
        Bundle args = getArguments();
        if (args != null) {
            // The title comes from resources, not from the arguments. It is still assigned only
            // inside this branch, so it stays null when there are no arguments.
            title = getResources().getString(R.string.dialog_title_invalid_action);
            message = args.getString("args_message");
            args.getInt("args_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.logDebug("title: " + title + ",  message: " + message);
        // Finds the platform's own "title" view by name through getIdentifier, because that id is
        // not in the app's R class. The view found is then enlarged 1.4 times on both axes.
        int dividerId = getResources().getIdentifier("title", "id", "android");
        View divider = getDialog().findViewById(dividerId);
        // The white ColorDrawable is replaced by the border drawable a few steps later, so the
        // border is what finally shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.rgb(255, 255, 255)));
        // The color int is inserted into the font tag as its signed decimal value, and the title
        // is bold inside it.
        getDialog().setTitle(Html.fromHtml("<b><font color='" + getResources().getColor(R.color.app_color) + "'>" + title + "</font></b>"));
        divider.setScaleX(1.4f);
        divider.setScaleY(1.4f);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.border);
        int titleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
        View titleDivider = getDialog().findViewById(titleDividerId);
        // The titleDivider view may not exist under the current theme, hence the null check before
        // coloring it.
        if (titleDivider != null) {
            titleDivider.setBackgroundColor(getResources().getColor(R.color.app_color));
        }
        View view = inflater.inflate(R.layout.dialog_alert_ok_cancel, container, false);

        messageView = view.findViewById(R.id.dialog_message);
        messageView.setText(message);

        lineView = view.findViewById(R.id.line_vertical);
        //set buttons
        Button okButton = view.findViewById(R.id.btn_ok);
        Button cancelButton = view.findViewById(R.id.btn_cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // getTag() is the tag the fragment was shown with, which lets one listener tell
                // several dialogs apart.
                bundle.putString("TAG_DIALOG_TAG", getTag());
                bundle.putBoolean("TAG_RESULT", false);
                if (listener != null) {
                    listener.onFinishDialog(bundle);
                }
                AppSettings.isRefreshing = false;
                dismiss();
            }
        });

        //set attributes
        cancelButton.setText("Close");
        cancelButton.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.GONE);
        lineView.setVisibility(View.GONE);
        return view;
    }

    public void setListener(OnFinishDialogListener listener) {
        this.listener = listener;
    }

    public interface OnFinishDialogListener {
        void onFinishDialog(Bundle bundle);
    }

}
