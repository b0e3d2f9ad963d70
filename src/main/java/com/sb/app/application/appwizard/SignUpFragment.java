/*
 * Collects the user's country and phone number, validates it, and forwards it to the
 * number-verification step of the wizard. onCreateView fills the country, dial code and flag
 * either from the arguments or from AppPreferences, with SIM-based fallbacks that are written
 * back. It also greys out the call button after three call attempts within a day. The call and SMS
 * buttons record the chosen verification option, validate the input, and show a confirmation
 * dialog; its positive result in onFinishDialog sends step 2 with the full number. Repeated taps
 * on the label or description open ChangeModeDialog. A password that ApiClient accepts then either
 * starts SwitchModeActivity or asks for a URL, which onFinishChangeModeDialog stores and applies.
 */
package com.sb.app.application.appwizard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.brotecs.phoring.R;
import com.caverock.androidsvg.SVGImageView;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.sb.app.application.SwitchModeActivity;
import com.sb.app.application.ApiClient;
import com.sb.app.application.AppPreferences;
import com.sb.app.application.FragmentInteractionListener;
import com.sb.app.application.ActivityInteractionListener;
import com.sb.app.application.util.AlertDialogFragment;
import com.sb.app.application.util.ChangeModeDialog;
import com.sb.sdk.util.AppUtils;

import java.net.MalformedURLException;
import java.util.Objects;

/**
 * Implements three callbacks: host interaction, alert dialog results, and change-mode dialog
 * results.
 */
public class SignUpFragment extends Fragment implements
        ActivityInteractionListener,
        AlertDialogFragment.DialogResultListener,
        ChangeModeDialog.ChangeModeListener {

    private View rootView;
    /**
     * Kept from onAttach for resource lookups in onCreateView and showConnectivityDialog.
     */
    private Context context;
    private FragmentInteractionListener onActivityFromFragmentInteractionListener;
    private TextView countryTextView, countryCodeTextView, signupLabel, signupDescription;
    private SVGImageView countryFlagImageView;
    private EditText phoneNumberEditText;
    private Button btn_call, btn_sms;
    private LinearLayout countryContainer;
    private Bundle bundle;

    /**
     * These four fields are refreshed by validationMessage from the visible fields, so they
     * reflect the screen at the last button press.
     */
    private String country;
    private String dialCode;
    private String phoneNumber;
    private String countryFlag;

    /**
     * Accepts 5 to 16 digits and nothing else. For example, "12345" passes, while "1234" (too
     * short) and "+123456" (non-digit) fail.
     */
    private static String regexpExt = "^[0-9]{5,16}$";
    /**
     * Tap counters for the hidden dialogs; they live only as long as this instance and reset to
     * zero once they reach their target.
     */
    private int count = 0;
    private int urlCount = 0;
    /**
     * Set when a dialog is opened, telling the password callback which follow-up to run.
     */
    private boolean modeChange = false;
    private boolean urlChange = false;

    public SignUpFragment() { /* Required empty public constructor */ }

    /**
     * The three strings are stored under the same keys that onCreateView reads in its argument
     * branch.
     */
    public static SignUpFragment newInstance(String args_country_code, String args_country_name, String args_country_flag) {

        SignUpFragment fragment = new SignUpFragment();

        Bundle args = new Bundle();
        args.putString("country_code", args_country_code);
        args.putString("country_name", args_country_name);
        args.putString("country_flag", args_country_flag);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Activate the listener.
        Fragment parent = getParentFragment();
        if (parent instanceof FragmentInteractionListener) {
            onActivityFromFragmentInteractionListener = (FragmentInteractionListener) parent;
        } else if (context instanceof FragmentInteractionListener) {
            onActivityFromFragmentInteractionListener = (FragmentInteractionListener) context;
        } else {
            throw new ClassCastException(Objects.requireNonNull(context).toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_signup, container, false);

        bundle = getArguments();

        countryContainer = rootView.findViewById(R.id.country_container);
        signupLabel = rootView.findViewById(R.id.signup_label);
        signupDescription = rootView.findViewById(R.id.signup_description);
        countryFlagImageView = rootView.findViewById(R.id.country_flag);
        countryTextView = rootView.findViewById(R.id.country);
        countryCodeTextView = rootView.findViewById(R.id.country_code);
        phoneNumberEditText = rootView.findViewById(R.id.phone_number);
        String text = getResources().getString(R.string.Signup_description_label);
        signupDescription.setText(AppUtils.fromHtmlCompat(text));
        btn_call = rootView.findViewById(R.id.button_call);
        btn_sms = rootView.findViewById(R.id.button_sms);
        signupDescription.setOnClickListener(signupDescriptionClickListener);
        // Reset the call attempt counter once a day has passed.
        if (System.currentTimeMillis() >= AppPreferences.getTwilioAvailableTime() + 86400000L) {
            AppPreferences.setTwilioAvailableCount(0);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            signupLabel.setText( AppUtils.fromHtmlCompat( context.getResources().getString( R.string.signup_label_lolipop)));
        }

        // The argument keys are read only when the arguments bundle is empty. Any non-empty
        // bundle, such as the one newInstance builds, takes the preference-based branch instead.
        if (bundle.isEmpty()) {
            if (getArguments() != null) {
                dialCode = getArguments().getString("country_code");
                country = getArguments().getString("country_name");
                countryFlag = getArguments().getString("country_flag");
            }
        } else {
            // A missing or empty stored country is derived from the SIM's country ISO code and
            // saved, so later visits read the stored value.
            if (AppPreferences.getCountryName() == null || AppPreferences.getCountryName().isEmpty()) {
                country = com.sb.app.application.util.AppUtils.getCountryNameByCode(getCurrentCountryCode(context));
                AppPreferences.setCountry( country);
            } else {
                country = AppPreferences.getCountryName();
            }
            if (AppPreferences.getCountryDialCode() == null || AppPreferences.getCountryDialCode().isEmpty()) {
                // libphonenumber returns 0 for an unknown region, which gives an empty dial code.
                // A known region gets a "+" prefix; for example, "DE" yields 49 and becomes "+49".
                if (getCurrentDialCode(context) == 0) {
                    dialCode = "";
                } else {
                    dialCode = "+" + getCurrentDialCode(context);
                }
                AppPreferences.setCountryDialCode( dialCode);
            } else {
                dialCode = AppPreferences.getCountryDialCode();
            }
            if (AppPreferences.getCountryFlag() == null || AppPreferences.getCountryFlag().isEmpty()) {
                countryFlag = com.sb.app.application.util.AppUtils.getCountryImageByCode(getCurrentCountryCode(context));
                AppPreferences.setCountryFlag( countryFlag);
            } else {
                countryFlag = AppPreferences.getCountryFlag();
            }
        }

        if (countryFlag != null) {
            // The flag is stored as Base64-encoded image bytes; when it is null, the image view is
            // left as the layout set it.
            byte[] imageAsBytes = Base64.decode(countryFlag, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
            countryFlagImageView.setImageBitmap(bitmap);
        }
        countryTextView.setText(country);
        countryCodeTextView.setText(dialCode);

        countryContainer.setOnClickListener(countryContainerClickListener);
        signupLabel.setOnClickListener(signupLabelClickListener);
        btn_sms.setOnClickListener(smsButtonClickListener);
        // From three stored call attempts on, the call button is disabled and shown grey. The
        // drawable is cleared first so the plain colour replaces the rounded background. Below
        // three, the button is enabled and the drawable is restored.
        if (AppPreferences.getTwilioAvailableCount() >= 3) {
            btn_call.setEnabled(false);
            btn_call.setBackground(null);
            btn_call.setBackgroundColor(context.getResources().getColor(R.color.gray_dark));
        } else {
            btn_call.setEnabled(true);
            btn_call.setBackground(ContextCompat.getDrawable(context, R.drawable.button_rectangle));
        }
        btn_call.setOnClickListener(callButtonClickListener);
        AppUtils.logInfo("kim", "getCountry: " + AppPreferences.getCountryName());

        return rootView;
    }

    private String getCountryCode() {
        // Reads the dial code as currently shown, trimmed.
        return countryCodeTextView.getText().toString().trim();
    }

    /**
     * The SIM country ISO is upper-cased for lookups, for example "us" becomes "US".
     * requireNonNull throws if the device has no telephony service.
     */
    public static String getCurrentCountryCode(Context context) {
        TelephonyManager manager = (TelephonyManager) Objects.requireNonNull(context.getSystemService(Context.TELEPHONY_SERVICE));
        return manager.getSimCountryIso().toUpperCase();
    }

    public static int getCurrentDialCode(Context context) {
        TelephonyManager manager = (TelephonyManager) Objects.requireNonNull(context.getSystemService(Context.TELEPHONY_SERVICE));
        String CountryID = manager.getSimCountryIso().toUpperCase();
        // libphonenumber maps the SIM region to its numeric calling code.
        PhoneNumberUtil phoneInstance = PhoneNumberUtil.getInstance();
        return phoneInstance.getCountryCodeForRegion(CountryID);
    }

    private String getNumber() {
        // Joins the displayed dial code and the typed digits with no separator; for example, "+49"
        // and "15112345678" give "+4915112345678".
        return countryCodeTextView.getText().toString().trim() + phoneNumberEditText.getText().toString().trim();
    }

    /**
     * Checks run in order: empty country, then empty number, then the digit pattern. The first
     * failure's message is returned, and "success" is the sentinel that callers compare against.
     * Because of its side effect on the fields, a toast caller that calls it a second time gets
     * the same message.
     */
    private String validationMessage() {

        country = countryTextView.getText().toString().trim();
        dialCode = countryCodeTextView.getText().toString().trim();
        phoneNumber = phoneNumberEditText.getText().toString().trim();

        if (TextUtils.isEmpty(country)) {
            return "Please select a country.";
        }
        if (TextUtils.isEmpty(phoneNumber)) {
            return "Please enter your phone number.";
        }
        if (!regexpCompare(regexpExt, phoneNumber)) {
            return "Invalid number.";
        }
        return "success";
    }

    private boolean regexpCompare(String pattern, String text) {
        return text.matches(pattern);
    }

    /**
     * Leaves for wizard step 1 to pick another country.
     */
    View.OnClickListener countryContainerClickListener = view -> {
        closeKeyboard();
        sendResponseForCountryFragmentToParentActivity();
    };

    // Tapping the label five times opens the change-mode dialog.
    View.OnClickListener signupLabelClickListener = view -> {
        // The counter keeps counting between taps and returns to zero after the fifth; type 9 is
        // the password prompt.
        count++;
        if (count == 5) {
            showChangeModeDialog("Change Mode", "Please enter password", 9);
            modeChange = true;
            count = 0;
        }

    };
    // Tapping the description ten times opens the url change flow.
    View.OnClickListener signupDescriptionClickListener = view -> {
        // Same flow as the label, but it needs ten taps and sets urlChange instead of modeChange.
        urlCount++;
        if (urlCount == 10) {
            showChangeModeDialog("Change Mode", "Please enter password", 9);
            urlChange = true;
            urlCount = 0;
        }

    };

    View.OnClickListener callButtonClickListener = view -> {
        // The option is saved before validation, so it is updated even when the input is rejected.
        AppPreferences.setSelectedVerificationOption( "call");
        if (validationMessage().equals("success")) {
            // With no network, the connectivity dialog is shown instead of the confirmation.
            if (com.sb.app.application.util.AppUtils.isNetworkConnected(getContext())) {
                showCheckNumberDialog();
            } else {
                showConnectivityDialog();
            }


        } else {
            Toast.makeText(getContext(), validationMessage(), Toast.LENGTH_SHORT).show();
        }
    };

    View.OnClickListener smsButtonClickListener = view -> {
        // Identical to the call path except for the stored option; the three-attempt limit applies
        // only to the call button.
        AppPreferences.setSelectedVerificationOption( "sms");
        if (validationMessage().equals("success")) {
            if (com.sb.app.application.util.AppUtils.isNetworkConnected(getContext())) {
                showCheckNumberDialog();
            } else {
                showConnectivityDialog();
            }
        } else {
            Toast.makeText(getContext(), validationMessage(), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * On success, each raised flag is cleared before acting. If both are set, the mode activity
     * starts and the URL prompt (type 16) is also shown. On failure, the server's message is shown
     * when present, otherwise a generic connection message.
     */
    private ApiClient.VerifyPasswordCallback getVerifyPasswordEventListener = (success, errorMessage) -> {
        if (success) {
            if (modeChange) {
                Intent i = new Intent(getActivity(), SwitchModeActivity.class);
                modeChange = false;
                startActivity(i);
            }
            if (urlChange) {
                urlChange = false;
                showChangeModeDialog("Change Mode", "Please enter url", 16);

            }
        } else {
            if (errorMessage != null && !errorMessage.isEmpty()) {
                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), "Could not connect to the server", Toast.LENGTH_SHORT).show();
            }

        }
    };
    private ApiClient.CountryCodeCallback getCountryListEventListener = (success, errorMessage, packageList) -> {

    };

    /**
     * Step 1 carries no data; the host only switches screens.
     */
    private void sendResponseForCountryFragmentToParentActivity() {
        Bundle bundle = new Bundle();
        bundle.putInt("app_wizard_fragment", 1);
        onActivityFromFragmentInteractionListener.onFragmentInteraction(bundle);
    }

    /**
     * dialCode holds the value validationMessage last read, and phone_number is the full joined
     * number from getNumber.
     */
    private void sendResponseForNumberVerificationFragmentToParentActivity() {
        Bundle bundle = new Bundle();
        bundle.putInt("app_wizard_fragment", 2);
        bundle.putString("country_code", dialCode);
        bundle.putString("phone_number", getNumber());
        onActivityFromFragmentInteractionListener.onFragmentInteraction(bundle);
    }

    @Override
    public void onActivityInteraction(Bundle bundle) {

    }

    @Override
    public void onFinishDialog(Bundle data) {
        // Only a positive result from the dialog tagged "checkNumberDialog" moves on; a
        // connectivity dialog result is ignored. A missing tag throws through requireNonNull.
        if (data.getBoolean("TAG_RESULT")) {
            String dialogType = data.getString("TAG_DIALOG_TAG");
            if (Objects.requireNonNull(dialogType).equals("checkNumberDialog")) { // Getting Results.
                sendResponseForNumberVerificationFragmentToParentActivity();
            }
        }
    }

    /**
     * The key selects the dialog's mode: 9 for a password and 16 for a URL, as the callers pass.
     * Every instance shares the "DialogChangeMode" tag.
     */
    private void showChangeModeDialog(String title, String message, int key) {
        ChangeModeDialog changeModeDialog = new ChangeModeDialog();
        changeModeDialog.setListener(this);
        Bundle bundle = new Bundle();
        bundle.putString("args_title", title);
        bundle.putString("args_message", message);
        bundle.putInt("args_type", key);
        changeModeDialog.setArguments(bundle);
        changeModeDialog.show(requireActivity().getSupportFragmentManager(), "DialogChangeMode");
    }

    /**
     * The tag "checkNumberDialog" must match the one onFinishDialog tests, or confirming does
     * nothing; type 4 is the number-confirmation layout.
     */
    private void showCheckNumberDialog() {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        alertDialogFragment.setResultListener(this);
        Bundle bundle = new Bundle();
        bundle.putString("args_title", "Number Verification");
        bundle.putString("args_message", phoneNumberEditText.getText().toString().trim());
        bundle.putString("args_country_code", countryCodeTextView.getText().toString().trim());
        bundle.putInt("args_type", 4);
        alertDialogFragment.setArguments(bundle);
        alertDialogFragment.show(requireActivity().getSupportFragmentManager(), "checkNumberDialog");
    }

    /**
     * Uses type 1, and its tag is not one that onFinishDialog acts on.
     */
    private void showConnectivityDialog() {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        alertDialogFragment.setResultListener(this);
        Bundle bundle = new Bundle();
        bundle.putString("args_title", context.getResources().getString(R.string.Conncetivity_title));
        bundle.putString("args_message", context.getResources().getString(R.string.Conncetivity_message));
        bundle.putInt("args_type", 1);
        alertDialogFragment.setArguments(bundle);
        alertDialogFragment.show(requireActivity().getSupportFragmentManager(), "connectivityDialog");
    }

    @Override
    public void onFinishChangeModeDialog(Bundle data) {
        // A non-empty password is sent to the server for checking. Otherwise a non-empty URL is
        // saved trimmed and the API endpoints are rebuilt from it. A bad endpoint URL is only
        // printed.
        if (data.getBoolean("TAG_RESULT")) {
            String password = data.getString("TAG_PASSWORD");
            if (password != null && !password.isEmpty()) {
                try {
                    ApiClient.verifyPassword(password, getVerifyPasswordEventListener);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            } else {
                String url = data.getString("TAG_URL");
                if (url != null && !url.isEmpty()) {
                    AppPreferences.setWebUrl( url.trim());
                    ApiClient.Endpoints.refreshUrls();
                }
            }
        }
    }


    public void closeKeyboard() {
        try {
            // requireNonNull turns a missing activity or an unfocused window into an exception
            // that is caught and logged, so hiding the keyboard never fails the caller.
            InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(Objects.requireNonNull(getActivity().getCurrentFocus()).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch ( Exception e) {
            AppUtils.logInfo("Sam", "Error closing keyboard");
        }
    }

}
