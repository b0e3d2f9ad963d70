/*
 * Shows a title-less dialog that asks for one text value and hands the outcome to a registered
 * listener as a Bundle. onCreate copies the title, the mode type and the message from the fragment
 * arguments. onCreateView inflates the layout, fills in the texts and shapes the input by type.
 * The two click handlers build the result, clear the shared AppSettings.isRefreshing flag and
 * dismiss. setListener must be called before a button is tapped, or the result goes nowhere.
 */
package com.sb.app.application.util;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brotecs.phoring.R;
import com.sb.app.application.AppSettings;
import com.sb.sdk.util.AppUtils;

public class ChangeModeDialog extends DialogFragment {

    private TextView messageView,noteView,titleView;
    private Button confirmButton, cancelButton;
    private EditText inputField;
    private String title;
    /**
     * Mode read from "args_type". It sets both the input hint in onCreateView and the key the
     * confirm handler writes, so those two branches must stay in step. It is 0 when the key is
     * absent, and 0 matches neither branch.
     */
    private int type;
    private String message;
    private ChangeModeListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.DialogAlert);

        AppUtils.logInfo("Morgan","onCreateView: Dialog started");

        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("args_title");
            type = args.getInt("args_type");
            message = args.getString("args_message");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestWindowFeature has to run before the dialog's content is set, which is why it
        // comes ahead of inflating and returning the view.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_change_mode, container, false);

        //initialize views
        titleView = view.findViewById(R.id.dialog_title);
        titleView.setText(title);

        messageView = view.findViewById(R.id.change_mode_message);
        messageView.setText(message);

        noteView = view.findViewById(R.id.change_mode_note);
        confirmButton = view.findViewById(R.id.btn_confirm);
        cancelButton = view.findViewById(R.id.btn_cancel);
        inputField = view.findViewById(R.id.change_mode_et);
        confirmButton.setOnClickListener(confirmClickListener);
        cancelButton.setOnClickListener(cancelClickListener);
        // 9: password input, 16: url input
        switch (type){
            case 9:
                noteView.setVisibility(View.GONE);
                inputField.setHint("Password");
                break;
            case 16:
                noteView.setVisibility(View.VISIBLE);
                inputField.setHint("Url");
                break;
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setListener(ChangeModeListener listener) {
        this.listener = listener;
    }

    public interface ChangeModeListener {
        void onFinishChangeModeDialog(Bundle bundle);
    }

    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Example: with type 16 and "  abc " typed, the result holds TAG_RESULT=true and
            // TAG_URL="abc" after trimming. Any type other than 9 or 16 sends only TAG_RESULT.
            Bundle bundle = new Bundle();
            bundle.putBoolean("TAG_RESULT", true);
            if(type == 9){
                bundle.putString("TAG_PASSWORD", inputField.getText().toString().trim());
            }else if (type == 16){
                bundle.putString("TAG_URL", inputField.getText().toString().trim());
            }
            if (listener != null) {
                listener.onFinishChangeModeDialog(bundle);
            }
            // The flag is reset after the listener has run, so the listener still sees its earlier
            // value.
            AppSettings.isRefreshing = false;
            dismiss();
        }
    };

    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            // Cancel sends TAG_RESULT=false and no text key, whatever was typed.
            bundle.putBoolean("TAG_RESULT", false);
            if (listener != null) {
                listener.onFinishChangeModeDialog(bundle);
            }
            AppSettings.isRefreshing = false;
            dismiss();
        }
    };

}
