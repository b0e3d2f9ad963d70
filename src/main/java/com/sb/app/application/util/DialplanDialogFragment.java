/*
 * Shows a dialog that lets the user pick between the GSM country and the alternative number's
 * country, or shows a one-button warning, and reports the outcome through DialplanListener.
 * onCreate applies the style and reads the arguments. onCreateView then sizes the window, uses the
 * fragment tag to choose the header and the visible controls, fills the country texts from
 * AppPreferences and wires the click handlers. Each handler builds a result Bundle, passes it to
 * the listener if one is set, and dismisses the dialog.
 */
package com.sb.app.application.util;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brotecs.phoring.R;
import com.sb.app.application.AppPreferences;
import com.sb.sdk.util.TaggedLogger;

import java.util.Objects;

public class DialplanDialogFragment extends DialogFragment {

	TaggedLogger logger = new TaggedLogger("KMR", DialplanDialogFragment.class.getSimpleName(), true);
	
    /**
     * Filled from the arguments in onCreate. Title and message are only written to the debug log,
     * while responseType is put into each result before being overwritten.
     */
    private String mTitle;
	private String mMessage;
	private String responseType;
    
    /**
     * View references looked up in onCreateView; they point at the current view only.
     */
    private TextView headerText, gsmCountryText, gsmDialCodeText, alternativeCountryText, alternativeCountryCodeText;
    private Button cancelButton, ignoreButton, okButton;
    private LinearLayout gsmCountryContainer, alternativeCountryContainer;
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Set in onCreate so the style is in place when the dialog is built, which happens before
        // onCreateView runs.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogAlert);

		// Get arguments
		Bundle args = this.getArguments();

		// Without arguments all three fields stay null, so the log prints null and each result
		// still gets the response_type set by its control.
		if (args != null) {
			mTitle = args.getString("args_title");
			mMessage = args.getString("args_message");
			responseType = args.getString("response_type");

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout to use as dialog or embedded fragment

		logger.logDebug("title: " + mTitle + ",  message: " + mMessage);

		// Must run before the dialog's content view is set, which DialogFragment does after
		// onCreateView returns; requesting a feature later throws.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		Rect displayRectangle = new Rect();
		// Takes the visible display frame of the dialog window, excluding system bars, to size the
		// dialog against the screen.
		Objects.requireNonNull(getDialog().getWindow()).getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

		// Width is 80% of the visible frame, truncated: a 1080 px frame gives (int) 864.0 = 864
		// px. Height wraps the content.
		getDialog().getWindow().setLayout((int) (displayRectangle.width() * .8f), LinearLayout.LayoutParams.WRAP_CONTENT);

		// Not attached to the container because DialogFragment adds the returned view itself.
		View view = inflater.inflate(R.layout.dialplan_dialog, container, false);

		headerText = view.findViewById(R.id.dialog_header_tv);
		gsmCountryContainer = view.findViewById(R.id.gsm_number_country_container);
		alternativeCountryContainer = view.findViewById(R.id.alternative_number_country_container);
		gsmCountryText = view.findViewById(R.id.gsm_country);
		gsmDialCodeText = view.findViewById(R.id.gsm_country_dial_code);
		alternativeCountryText = view.findViewById(R.id.alternative_number_country);
		alternativeCountryCodeText = view.findViewById(R.id.alternative_number_country_code);

		cancelButton = view.findViewById(R.id.cancel_btn);
		ignoreButton = view.findViewById(R.id.ignore_btn);
		okButton = view.findViewById(R.id.ok_btn);

		// The tag passed to show() selects the variant and must be non-null. The two choice tags
		// only change the header. The three warning tags hide both country rows, the dividers and
		// the cancel and ignore buttons, leaving OK as the only action. Any other tag keeps the
		// layout as inflated.
		if(getTag().equals("dialplan_dialog_call")){
			headerText.setText(getString(R.string.dialplan_call_message));
		}
		else if(getTag().equals("dialplan_dialog_message")){
			headerText.setText(getString(R.string.dialplan_text_message));
		}
		else if(getTag().equals("dialplan_dialog_call_warning")){
			headerText.setText(getString(R.string.dialplan_call_message_hint));

			gsmCountryContainer.setVisibility(View.GONE);
			alternativeCountryContainer.setVisibility(View.GONE);

			view.findViewById(R.id.divider2).setVisibility(View.GONE);
			view.findViewById(R.id.divider3).setVisibility(View.GONE);
			view.findViewById(R.id.divider4).setVisibility(View.GONE);

			cancelButton.setVisibility(View.GONE);
			ignoreButton.setVisibility(View.GONE);
			okButton.setVisibility(View.VISIBLE);
		}
		else if(getTag().equals("dialplan_dialog_message_warning")){
			headerText.setText(getString(R.string.dialplan_text_message_hint));

			gsmCountryContainer.setVisibility(View.GONE);
			alternativeCountryContainer.setVisibility(View.GONE);

			view.findViewById(R.id.divider2).setVisibility(View.GONE);
			view.findViewById(R.id.divider3).setVisibility(View.GONE);
			view.findViewById(R.id.divider4).setVisibility(View.GONE);

			cancelButton.setVisibility(View.GONE);
			ignoreButton.setVisibility(View.GONE);
			okButton.setVisibility(View.VISIBLE);
		}
		else if(getTag().equals("number_is_too_short")){
			headerText.setText(getString(R.string.number_is_too_short));

			gsmCountryContainer.setVisibility(View.GONE);
			alternativeCountryContainer.setVisibility(View.GONE);

			view.findViewById(R.id.divider2).setVisibility(View.GONE);
			view.findViewById(R.id.divider3).setVisibility(View.GONE);
			view.findViewById(R.id.divider4).setVisibility(View.GONE);

			cancelButton.setVisibility(View.GONE);
			ignoreButton.setVisibility(View.GONE);
			okButton.setVisibility(View.VISIBLE);
		}

		// Filled for every tag, even when the rows are hidden.
		gsmCountryText.setText(AppUtils.getCodeByCountryName(AppPreferences.getCountry()));
		gsmDialCodeText.setText("(" + AppPreferences.getVerifiedCountryDialCode() + ")");
		alternativeCountryText.setText(AppPreferences.getSelectedDidCountryCode());
		alternativeCountryCodeText.setText("(" + AppPreferences.getSelectedDidCountryDialCode() + ")");

		// Tapping the GSM row reports a positive result.
		gsmCountryContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle result = new Bundle();
				result.putString("TAG_DIALOG_TAG", getTag());
				result.putBoolean("TAG_RESULT", true);
				// Both puts use the key response_type, so the second replaces the argument value
				// and the listener receives "gsm_country". The same holds in every handler below.
				result.putString("response_type", responseType);
				result.putString("response_type", "gsm_country");
				// Without a listener the choice is dropped, but the dialog still closes.
				if (listener != null) {
					listener.onDialplanFinishDialog(result);
				}
				dismiss();
			}
		});

		alternativeCountryContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle result = new Bundle();
				result.putString("TAG_DIALOG_TAG", getTag());
				result.putBoolean("TAG_RESULT", true);
				result.putString("response_type", responseType);
				result.putString("response_type", "alternative_number_country");
				if (listener != null) {
					listener.onDialplanFinishDialog(result);
				}
				dismiss();
			}
		});

		// Cancel is the only control that reports TAG_RESULT as false.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle result = new Bundle();
				result.putString("TAG_DIALOG_TAG", getTag());
				result.putBoolean("TAG_RESULT", false);
				result.putString("response_type", responseType);
				result.putString("response_type", "cancel_btn");
				if (listener != null) {
					listener.onDialplanFinishDialog(result);
				}
				dismiss();
			}
		});

		ignoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle result = new Bundle();
				result.putString("TAG_DIALOG_TAG", getTag());
				result.putBoolean("TAG_RESULT", true);
				result.putString("response_type", responseType);
				result.putString("response_type", "ignore_btn");
				if (listener != null) {
					listener.onDialplanFinishDialog(result);
				}
				dismiss();
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle result = new Bundle();
				result.putString("TAG_DIALOG_TAG", getTag());
				result.putBoolean("TAG_RESULT", true);
				result.putString("response_type", responseType);
				result.putString("response_type", "ok_btn");
				if (listener != null) {
					listener.onDialplanFinishDialog(result);
				}
				dismiss();
			}
		});

		return view;
	}

	/**
	 * Receives the Bundle built by a click: TAG_DIALOG_TAG holds the fragment tag, TAG_RESULT is
	 * false only for cancel, and response_type names the row or button pressed.
	 */
	public interface DialplanListener {
		void onDialplanFinishDialog(Bundle dialogResult);
	}

	DialplanListener listener;

    /**
     * Should be called before the user can click. The listener lives only in a field, not in the
     * arguments, so a recreated fragment has none until it is set again.
     */
    public void setListener(DialplanListener listener) {
		this.listener = listener;
	}


}
