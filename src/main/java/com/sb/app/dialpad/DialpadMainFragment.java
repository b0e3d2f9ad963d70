/*
 * Runs a phone dialpad screen. Keypad presses, pastes and deletions edit one number field. Every
 * text change goes through a watcher that forces a leading "+", reformats the number, picks a
 * country flag from its prefix and shows or hides the backspace and add-contact controls. Prefix
 * matching saves the dial code and country code in app preferences and sets the redial flag, which
 * the call button reads. Calls go to the parent as a bundle with action type 1, after checks for
 * microphone permission, length, dialing rules and network. Other components reach the screen
 * through a static Handler that exists only while attached.
 */
package com.sb.app.dialpad;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import core.env.app.config.AppBuildConfig;
import core.env.app.config.AppFlavor;

import com.brotecs.phoring.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.caverock.androidsvg.SVGImageView;
import com.google.android.material.snackbar.Snackbar;
import com.sb.app.application.AppPreferences;
import com.sb.app.application.AppSettings;
import com.sb.app.application.FragmentInteractionListener;
import com.sb.app.application.MainActivity;
import com.sb.app.application.util.AlertDialogFragment;
import com.sb.app.application.util.DialplanDialogFragment;
import com.sb.app.application.util.GoEditText;
import com.sb.app.application.util.UpdateListener;
import com.sb.app.call.CallModel;
import com.sb.sdk.ProvisioningManager.CountryCode;
import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.util.AppUtils;
import com.sb.sdk.util.PermissionChecker;
import com.sb.sdk.util.PreferenceStore;

import java.util.List;
import java.util.Objects;

/**
 * The fragment is its own Handler callback, its own dialplan dialog listener and its own alert
 * dialog listener. Results from those dialogs come back to the methods below.
 */
public class DialpadMainFragment extends Fragment
        implements Handler.Callback, DialplanDialogFragment.DialplanListener,
                   AlertDialogFragment.DialogResultListener {
    private static final String TAG = DialpadMainFragment.class.getSimpleName();
    /**
     * Created in onAttach and cleared in onDetach. getHandler returns null outside that span, so
     * callers must check for null before posting.
     */
    private static Handler dialPadHandler = null;
    private SVGImageView selectedCountryFlag;
    private View dialPadDivider;
    private ImageView arrowDown;
    private GoEditText numberPlate;
    private ImageView backButton;
    private TextView addContactButton;
    private CallModel callModel;
    private LinearLayout key_1, key_2, key_3, key_4, key_5, key_6, key_7, key_8, key_9, key_0,
            key_hash, key_star;
    /**
     * Area codes taken from the "Canada" entry of the alternative-number country list. This stays
     * null when there is no such entry, and every lookup checks for null first.
     */
    private List<Integer> canadaAreaList;
    /**
     * Short-lived flag. It is set by the area-code scan and cleared as soon as the following
     * branch uses it, so no result carries over to the next number.
     */
    private boolean canadaDialCodeStatus = false;
 /**
  * Set by backspace and cleared by a keypad press or by the next short-number check. It stops the
  * dialing-rule dialog from opening while the user deletes down to one or two characters.
  */
 private boolean isBackButtonPressed = false;
    private ImageButton call_key;
    private Snackbar snackbar;
    private View dialpadMainFragmentView;
    private MenuItem userProfile;
    private String extensionToCall;
    /**
     * Set to true only by a keypad press. Until then, text set in code, such as the stored dial
     * code on startup, never opens the dialing-rule dialog.
     */
    private boolean hasUserInteracted;
    private Context context = getActivity();
    /**
     * Last text seen by the watcher, after addPlus has put "+" in front. It is reset to empty in
     * onStop.
     */
    private String dialedNumber = "";
    /**
     * True when the current text was matched to a known country prefix. The call button then fills
     * in the last dialed number instead of calling. It is false for unmatched prefixes and for any
     * number longer than 7 characters.
     */
    private boolean redial = true;



    /**
     * Receives call requests as a bundle. It is resolved in onAttach, preferring the parent
     * fragment over the activity, and cleared in onDetach.
     */
    private FragmentInteractionListener onActivityFromFragmentInteractionListener;


    /**
     * Only looks up views and attaches the flag click. All other listeners are attached later in
     * initUIComponentsEvents, so this must run first.
     */
    private View initDialpadMainFragment(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dialpadMainFragmentView = inflater.inflate(R.layout.dialpad_fragment, container, false);
        numberPlate = dialpadMainFragmentView.findViewById(R.id.number_plate_edit_text);
        backButton = dialpadMainFragmentView.findViewById(R.id.button_del);
        addContactButton = dialpadMainFragmentView.findViewById(R.id.contact_add);
        selectedCountryFlag = dialpadMainFragmentView.findViewById(R.id.selected_country_flag);
        dialPadDivider = dialpadMainFragmentView.findViewById(R.id.dialpad_divider);
        arrowDown = dialpadMainFragmentView.findViewById(R.id.arrow_down);
        // mutate() gives this view its own copy of the drawable, so the black tint does not reach
        // other users of the same resource.
        arrowDown.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);

        key_1 = dialpadMainFragmentView.findViewById(R.id.view_dialer_buttons_1);
        key_2 = dialpadMainFragmentView.findViewById(R.id.view_dialer_buttons_2);
        key_3 = dialpadMainFragmentView.findViewById(R.id.view_dialer_buttons_3);
        key_4 = dialpadMainFragmentView.findViewById(R.id.view_dialer_buttons_4);
        key_5 = dialpadMainFragmentView.findViewById(R.id.view_dialer_buttons_5);
        key_6 = dialpadMainFragmentView.findViewById(R.id.view_dialer_buttons_6);
        key_7 = dialpadMainFragmentView.findViewById(R.id.view_dialer_buttons_7);
        key_8 = dialpadMainFragmentView.findViewById(R.id.view_dialer_buttons_8);
        key_9 = dialpadMainFragmentView.findViewById(R.id.view_dialer_buttons_9);
        key_0 = dialpadMainFragmentView.findViewById(R.id.view_dialer_buttons_0);
        key_star = dialpadMainFragmentView.findViewById(R.id.view_dialer_buttons_star);
        key_hash = dialpadMainFragmentView.findViewById(R.id.view_dialer_buttons_asterisk);
        call_key = dialpadMainFragmentView.findViewById(R.id.dialer_call_button);

        selectedCountryFlag.setOnClickListener(selectedCountryFlagClickListener);
        return dialpadMainFragmentView;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initUIComponentsEvents() {

        backButton.setOnClickListener(btnDeleteOnClickListener);
        backButton.setOnLongClickListener(btnDeleteOnLongClickListener);

       numberPlate.addTextChangedListener(onTextChanged);
        // The text watcher is attached before this setText, so the stored dial code already passes
        // through addPlus and updateDialpadNumberPlate. That sets the flag and redial state. No
        // dialog opens, because the user has not pressed a key yet.
        numberPlate.setText(AppPreferences.getDialpadCountryDialCode());
        // When the number field fires its update callback, prefix detection runs again on the
        // whole text.
        numberPlate.addUpdateListener(onTextPasted);

        addContactButton.setOnClickListener(btnAddContactOnClickListener);

        // Without contact permission, the add-contact button starts hidden. showAddToContactText
        // hides it again for the same reason.
        if (!PermissionChecker.hasContactPermissions(getContext())) {
            addContactButton.setVisibility(View.INVISIBLE);
        }

        key_1.setOnClickListener(new CustomOnClickListener("1"));
        key_2.setOnClickListener(new CustomOnClickListener("2"));
        key_3.setOnClickListener(new CustomOnClickListener("3"));
        key_4.setOnClickListener(new CustomOnClickListener("4"));
        key_5.setOnClickListener(new CustomOnClickListener("5"));
        key_6.setOnClickListener(new CustomOnClickListener("6"));
        key_7.setOnClickListener(new CustomOnClickListener("7"));
        key_8.setOnClickListener(new CustomOnClickListener("8"));
        key_9.setOnClickListener(new CustomOnClickListener("9"));
        key_0.setOnClickListener(new CustomOnClickListener("0"));
        key_star.setOnClickListener(new CustomOnClickListener("*"));
        key_hash.setOnClickListener(new CustomOnClickListener("#"));
        // A long press on zero enters "+", like a normal phone keypad. The short click on the same
        // key still enters "0".
        key_0.setOnLongClickListener(long_press_zero);

        call_key.setOnClickListener(btnCallOnClickListener);

        numberPlate.setOnLongClickListener(numberPlateOnLongClickListener);

        // Keep the soft keyboard hidden; input comes from the dialpad keys
        numberPlate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The event is passed to the EditText first so it can still place the cursor.
                // Returning true then consumes the event, so no other touch handling runs.
                v.onTouchEvent(event);
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
        });
    }

    private View.OnLongClickListener numberPlateOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            numberPlate.setCursorVisible(true);
            numberPlate.setTextIsSelectable(true);
            // Returning false lets the default long-press behaviour, such as the selection and
            // paste menu, go ahead after the cursor and selection are turned on.
            return false;
        }
    };

    /**
     * Must run before initUIComponentsEvents. The first setText there triggers the area-code
     * check, which reads canadaAreaList.
     */
    private void populateCanadaCountryList() {
        CountryCode countryCode = new CountryCode();
        List<CountryCode> countryCodeList = AppPreferences.getAlternativeNumberCountryList();
        for (CountryCode country : countryCodeList) {
            // Matches on the exact country name. The first match wins and the loop stops.
            if (Objects.equals(country.getName(), "Canada")) {
                canadaAreaList = country.getAreaCodeList();
                break;
            }
        }
    }

    /**
     * Opens the country picker and clears the field. The new country's dial code is put back in
     * onResume, because the field is empty by then.
     */
    View.OnClickListener selectedCountryFlagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Intent dialpadCountryListIntent = new Intent(getActivity(), DialpadCountryListActivity.class);
            startActivity(dialpadCountryListIntent);

            // Clearing the field causes a watcher pass with empty text, which hides the backspace
            // and add-contact controls.
            numberPlate.setText("");
        }
    };

    /**
     * Only brings back backspace. The add-contact button is shown separately by
     * showAddToContactText once the number is long enough.
     */
    private void showTopContainer() {
        backButton.setVisibility(View.VISIBLE);
        backButton.setFocusable(true);
    }

    /**
     * Hides both controls and makes them non-interactive. This is used when the field becomes
     * empty or is about to become empty.
     */
    private void hideTopContainer() {

         addContactButton.setVisibility(View.INVISIBLE);
         backButton.setVisibility(View.INVISIBLE);
         addContactButton.setClickable(false);
         backButton.setFocusable(false);
    }

    /**
     * Shows a snackbar explaining the request when the system asks for a rationale for any of the
     * three phone permissions. Otherwise it asks directly. Request code 4 is handled in
     * onRequestPermissionsResult.
     */
    private void requestPhonePermissions() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)
                || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.USE_SIP)
                || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.PROCESS_OUTGOING_CALLS)) {
            Snackbar.make(dialpadMainFragmentView, R.string.permission_phone_rationale,
                    Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestPermissions(PermissionChecker.phonePermissions, 4);
                }
            }).show();
        } else {
            requestPermissions(PermissionChecker.phonePermissions, 4);
        }
    }

    /**
     * Same pattern for the microphone, with request code 3. The snackbar is kept in a field so
     * setUserVisibleHint can dismiss it when the page is hidden.
     */
    private void requestMicrophonePermissions() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            snackbar = Snackbar.make(dialpadMainFragmentView, R.string.permission_microphone_rationale,
                    Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestPermissions(PermissionChecker.microphonePermissions, 3);
                }
            });
            snackbar.show();
        } else {
            // This path asks through the activity, not through the fragment's own
            // requestPermissions.
            ActivityCompat.requestPermissions(getActivity(), PermissionChecker.microphonePermissions, 3);
        }
    }

    /**
     * Removes the last character but never goes below two characters. For example, "+44" becomes
     * "+4", while "+4", "" and null come back unchanged.
     */
    public String removeLastCharFromString(String s) {
        if (s == null || s.length() <= 2) {
            return s;
        }
        return s.substring(0, s.length() - 1);
    }

    /**
     * Decides whether a number has an international form. Anything starting with "+" or "00"
     * passes, and so does a single "0". For example, "+49" and "0049" pass, "05" fails, and "5123"
     * fails. The caller must not pass an empty string, because substring(0, 1) would throw.
     */
    private boolean checkNumber(String number) {

        String first_char = number.substring(0, 1);
        boolean isPlus = first_char.equalsIgnoreCase("+");
        if (first_char.equalsIgnoreCase("0")) {
            if (number.length() >= 2) {
                String first2_char = number.substring(0, 2);
                isPlus = first2_char.equalsIgnoreCase("00");
            } else {
                isPlus = true;
            }
        }
         // Exception for two characters: any two-character number whose first character is neither
         // "+" nor "0" also passes. For example, "12" passes but "05" still fails.
         if (number.length() == 2) {
            if (!first_char.equalsIgnoreCase("+")) {
                 if (!first_char.equalsIgnoreCase("0")) {
                    isPlus = true;
                }
            }
        }
        return isPlus;
    }

    /**
     * Takes at most six characters, as makePrefixOfCallingNumber passes them. It tries ever
     * shorter prefixes until one gives a flag. For "+44123" it tries "+44123", "+4412", "+441",
     * "+44" and "+4", and stops at the first match. It applies the same Canada and US rules as
     * updateDialpadNumberPlate.
     */
    private void checkWithNumberPrefix(String number_plate) {

        // Shorten the number one digit at a time until a known country prefix matches
        for (int i = number_plate.length(); i >= 2; i--) {
            // The first two characters never change, because shortening only removes from the end.
            // This value is the same on every pass.
            String prefixNumberPlate = number_plate.substring(0, 2);
             // Only a five-character "+1" number can be a Canadian area code. For example, "+1"
             // followed by a listed three-digit area code matches.
             if (prefixNumberPlate.equals("+1") && number_plate.length() == 5) {

                canadaDialCodeStatus = false;
                if (canadaAreaList != null) {
                    for (int areaCode : canadaAreaList) {
                        String areaCodeWithPrefix = "+1" + areaCode;
                        if (number_plate.equals(areaCodeWithPrefix)) {
                            canadaDialCodeStatus = true;
                            break;
                        }
                    }
                }
            }

            // A non-null flagCode means this prefix was resolved. The loop uses it to decide
            // whether to stop.
            String flagCode = null;
            if (canadaDialCodeStatus) {
                canadaDialCodeStatus = false;
                flagCode = com.sb.app.application.util.AppUtils.getCountryImageByCode("CA");
                String numberPrefix = number_plate;
                AppPreferences.setDialpadCountryDialCode(numberPrefix);
                AppPreferences.setDialpadCountryCode("CA");
                setCountryFlagToImageView(flagCode);
                redial = true;
            } else if (prefixNumberPlate.equals("+1") && number_plate.length() == 2 && (AppPreferences.getDialpadCountryCode().equals("US"))) {
                flagCode = com.sb.app.application.util.AppUtils.getCountryImageByCode("US");
                String updatedNumberPrefix = "+1";
                AppPreferences.setDialpadCountryDialCode(updatedNumberPrefix);
                AppPreferences.setDialpadCountryCode("US");
                setCountryFlagToImageView(flagCode);
                redial = true;
            } else if (prefixNumberPlate.equals("+1") && number_plate.length() == 2 && (AppPreferences.getDialpadCountryCode().equals("CA"))) {
                flagCode = com.sb.app.application.util.AppUtils.getCountryImageByCode("CA");
                String updatedNumberPrefix = "+1";
                AppPreferences.setDialpadCountryDialCode(updatedNumberPrefix);
                AppPreferences.setDialpadCountryCode("CA");
                setCountryFlagToImageView(flagCode);
                redial = true;
            } else if (prefixNumberPlate.equals("+1") && number_plate.length() > 2 && number_plate.length() < 5) {
                flagCode = com.sb.app.application.util.AppUtils.getCountryImageByCode("US");
                String updatedNumberPrefix = "+1";
                AppPreferences.setDialpadCountryDialCode(updatedNumberPrefix);
                AppPreferences.setDialpadCountryCode("US");
                setCountryFlagToImageView(flagCode);
                redial = true;
            } else {
                // For any other prefix, the flag and the ISO country code both come from the
                // prefix lookup. When the lookup fails, redial is cleared and the loop shortens
                // the prefix.
                flagCode = com.sb.app.application.util.AppUtils.getCountryImageByNumber(number_plate);
                 if (flagCode != null) {
                    String numberPrefix = number_plate;
                    AppPreferences.setDialpadCountryDialCode(numberPrefix);
                    String connectGeoIsoCode = com.sb.app.application.util.AppUtils.getCountryCodeByNumber(numberPrefix);
                    AppPreferences.setDialpadCountryCode(connectGeoIsoCode);
                    setCountryFlagToImageView(flagCode);
                    redial = true;
                } else {
                    redial = false;
                }
            }
            // Stops at the longest prefix that matched. Longer prefixes are tried first, so a more
            // specific code wins over a shorter one.
            if (flagCode != null) {
                break;
            }
            // Drops one trailing character for the next, shorter try.
            number_plate = removeLastCharFromString(number_plate);
        }
    }

    /**
     * Handles messages that other components post through getHandler. Only what == 3 is used, and
     * the bundle's "action_type" picks the action. Returning false leaves the message to the
     * Handler's own handling, which does nothing here.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Action 1 resets the call button icon, 6 re-runs number evaluation, 7 refreshes the
        // profile menu item, and 8 puts the bundle's "enter_number" into the field, which also
        // triggers the watcher.
        if (msg.what == 3) {
            int action_type = msg.getData().getInt("action_type");
            switch (action_type) {
                case 1:
                    if (call_key != null) {
                        call_key.setImageDrawable(getResources().getDrawable(R.drawable.dialpad_ic_call_button));
                    }
                    break;
                case 6:
                    updateDialpadNumberPlate();
                    break;
                case 7:
                    updateMenuItem();
                    break;
                case 8:
                    String enter_number = msg.getData().getString("enter_number");
                    numberPlate.setText(enter_number);
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Applies the cabin-mode rule for the profile item whatever the build flavor is. It does
     * nothing before the options menu has been created.
     */
    private void updateMenuItem() {
        if (userProfile == null) {
            return;
        }
        if (PreferenceStore.isCabinMode()) {
            userProfile.setVisible(PreferenceStore.isCabinAccountConfigured());
        } else {
            userProfile.setVisible(true);
        }
    }

    /**
     * The dialog's result comes back to onFinishDialog, which ignores it, so a call blocked by a
     * missing network is not retried.
     */
    private void showConnectivityDialog() {
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setResultListener(this);
        Bundle args = new Bundle();
        args.putString("args_title", getString(R.string.no_network_title));
        args.putString("args_message", getString(R.string.no_network_message));
        args.putInt("args_type", 1);
        dialog.setArguments(args);
        dialog.show(getActivity().getSupportFragmentManager(), "connectivityDialog");
    }

    /**
     * Runs on every text change, and also from the handler and after adding a contact. It does two
     * things: first it matches the country prefix, then it updates the controls and formatting.
     */
    private void updateDialpadNumberPlate() {
        // A number longer than 7 characters is treated as a full number. Prefix matching is
        // skipped, redial is cleared so the call button places the call, and the add-contact
        // button may be offered.
        if (dialedNumber.length() > 7) {
            redial = false;
            showAddToContactText();
         } else {
            addContactButton.setVisibility(View.INVISIBLE);
            addContactButton.setClickable(false);

            // Prefix matching uses the number without formatting, but the length checks below use
            // the displayed text. The two can differ once the text is formatted.
            String number_plate = AppUtils.stripPhoneFormatting(dialedNumber);

            // Fewer than two characters cannot hold a prefix, so the saved flag and redial state
            // stay as they were.
            if (dialedNumber.length() >= 2) {

                String prefixNumberPlate = number_plate.substring(0, 2);

                 // Same five-character Canada area-code check as in checkWithNumberPrefix. Here it
                 // runs only once, on the full short number, with no shortening.
                 if (prefixNumberPlate.equals("+1") && number_plate.length() == 5) {

                    canadaDialCodeStatus = false;
                    if (canadaAreaList != null) {
                        for (int areaCode : canadaAreaList) {
                            String areaCodeWithPrefix = "+1" + areaCode;
                            if (number_plate.equals(areaCodeWithPrefix)) {
                                canadaDialCodeStatus = true;
                                break;
                            }
                        }
                    }
                }
                // The branches below match checkWithNumberPrefix one for one. The difference is
                // that a failed lookup here only clears redial and tries no shorter prefix.
                String flagCode = null;
                if (canadaDialCodeStatus) {
                    canadaDialCodeStatus = false;
                    flagCode = com.sb.app.application.util.AppUtils.getCountryImageByCode("CA");
                    String numberPrefix = number_plate;
                    AppPreferences.setDialpadCountryDialCode(numberPrefix);
                    AppPreferences.setDialpadCountryCode("CA");
                    setCountryFlagToImageView(flagCode);
                    redial = true;
                } else if (prefixNumberPlate.equals("+1") && dialedNumber.length() == 2
                        && (AppPreferences.getDialpadCountryCode().equals("US"))) {
                    flagCode = com.sb.app.application.util.AppUtils.getCountryImageByCode("US");
                    String updatedNumberPrefix = "+1";
                    AppPreferences.setDialpadCountryDialCode(updatedNumberPrefix);
                    AppPreferences.setDialpadCountryCode("US");
                    setCountryFlagToImageView(flagCode);
                    redial = true;
                } else if (prefixNumberPlate.equals("+1") && dialedNumber.length() == 2
                        && (AppPreferences.getDialpadCountryCode().equals("CA"))) {
                    flagCode = com.sb.app.application.util.AppUtils.getCountryImageByCode("CA");
                    String updatedNumberPrefix = "+1";
                    AppPreferences.setDialpadCountryDialCode(updatedNumberPrefix);
                    AppPreferences.setDialpadCountryCode("CA");
                    setCountryFlagToImageView(flagCode);
                    redial = true;
                } else if (prefixNumberPlate.equals("+1") && dialedNumber.length() > 2
                        && dialedNumber.length() < 5) {
                    flagCode = com.sb.app.application.util.AppUtils.getCountryImageByCode("US");
                    String updatedNumberPrefix = "+1";
                    AppPreferences.setDialpadCountryDialCode(updatedNumberPrefix);
                    AppPreferences.setDialpadCountryCode("US");
                    setCountryFlagToImageView(flagCode);
                    redial = true;
                } else {
                    flagCode = com.sb.app.application.util.AppUtils.getCountryImageByNumber(number_plate);
                    if (flagCode != null) {
                        String numberPrefix = number_plate;
                        AppPreferences.setDialpadCountryDialCode(numberPrefix);
                        String connectGeoIsoCode = com.sb.app.application.util.AppUtils.getCountryCodeByNumber(numberPrefix);
                        AppPreferences.setDialpadCountryCode(connectGeoIsoCode);
                        setCountryFlagToImageView(flagCode);
                        redial = true;
                    } else {
                        redial = false;
                    }
                }
            }
        }
        // Second part. It applies to every length, including numbers longer than 7.
        if (dialedNumber != null) {
            if(!dialedNumber.isEmpty()) {


                // For one or two characters, an unaccepted start opens the dialing-rule dialog.
                // The dialog only opens after a real key press and not while deleting; a pending
                // backspace mark is used up here instead.
                int length = dialedNumber.length();
                if (length <= 2) {
                    boolean isPermitted = checkNumber(dialedNumber);
                    if (!isPermitted) {
                        if (!isBackButtonPressed) {
                            if (hasUserInteracted) {
                                openDialplanDialog(true);
                            }
                        } else {
                            isBackButtonPressed = false;
                        }
                    }
                }

                if (PermissionChecker.hasContactPermissions(getContext())) {
                    ServiceRegistry.getContactManager().getContactByNumber(dialedNumber);
                }
                // Within this block the length is always above 0. An empty or null number goes to
                // the hideTopContainer branches further down.
                if (length > 0) {
                    showTopContainer();
                    backButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_backspace));
                    backButton.setFocusable(true);

                    // Formatting starts after three characters. setText re-enters the watcher with
                    // the formatted text, and this repeats until the formatted text equals what is
                    // shown, which ends the recursion.
                    if (length > 3) {
                        String formatedNumber = AppUtils.formatPhoneNumber(numberPlate.getText().toString(), getContext());
                        if (!dialedNumber.equals(formatedNumber)) {
                            numberPlate.setText(formatedNumber);
                            numberPlate.setSelection(numberPlate.getText().length());
                        }
                    }
                } else {
                    hideTopContainer();
                }
            } else{
                hideTopContainer();
            }
        }else{
            hideTopContainer();
        }
    }

    /**
     * One listener per keypad key, each holding the text its key enters.
     */
    private class CustomOnClickListener implements View.OnClickListener {

        private String mAppends;

        public CustomOnClickListener(String appends) {
            mAppends = appends;
        }

        @Override
        public void onClick(View view) {


            // Marks real user input, which allows the dialing-rule dialog, and cancels any pending
            // backspace suppression.
            hasUserInteracted = true;
            isBackButtonPressed = false;

            ServiceRegistry.getAudioManager().playDialTone(mAppends);
            appendText(mAppends);
        }
    }

    /**
     * With an empty field, or with only a recognised country prefix, the last dialed number is
     * filled in. The last dialed number comes from a separate store for the aviation flavor.
     * Otherwise the number must have at least 5 characters and an accepted international start,
     * and the network must be up, before it goes to the parent.
     */
    View.OnClickListener btnCallOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (PermissionChecker.hasMicrophonePermissions(getContext())) {

                String number_plate = AppUtils.stripPhoneFormatting(numberPlate.getText().toString().trim());
                 // Compares against the number with formatting removed, so text that is only
                 // formatting counts as empty.
                 if (number_plate == null || number_plate.length() == 0) {
                    String number;
                    if (AppBuildConfig.flavor == AppFlavor.AVIATION) {
                        number = AppPreferences.getLastDialedNumberAviation();
                    } else {
                        number = AppPreferences.getLastDialedNumber();
                    }
                    numberPlate.setText(AppUtils.formatPhoneNumber(number, getContext()));
                    makePrefixOfCallingNumber();
                } else if (!redial) {
                    // Four or fewer characters count as too short. For example, "+123" opens the
                    // too-short dialog and "+1234" goes on to checkNumber.
                    if (number_plate.length() >= 5) {
                        boolean isPermitted = checkNumber(number_plate);
                        if (!isPermitted) {
                            openDialplanDialog(true);
                        } else {
                            // The field is cleared before the hand-off. Its watcher pass puts
                            // nothing back, and the stored dial code only returns in onResume when
                            // the field is empty.
                            numberPlate.setText("");
                            extensionToCall = number_plate;
                            if (com.sb.app.application.util.AppUtils.isNetworkConnected(getContext())) {
                                sendResponseToParentActivity(1);
                            } else {
                                showConnectivityDialog();
                            }
                        }
                    } else {
                        openDialplanDialogForNumberLimit();
                    }
                } else {
                    // Only a country prefix is entered: fill in the last dialed number
                    String number;
                    if (AppBuildConfig.flavor == AppFlavor.AVIATION) {
                        number = AppPreferences.getLastDialedNumberAviation();
                    } else {
                        number = AppPreferences.getLastDialedNumber();
                    }
                    numberPlate.setText(AppUtils.formatPhoneNumber(number, getContext()));
                    makePrefixOfCallingNumber();
                }
            } else {
                requestMicrophonePermissions();
            }
        }
    };

    /**
     * Sends the action type together with extensionToCall. Set extensionToCall before calling
     * this.
     */
    private void sendResponseToParentActivity(int actionType) {
        Bundle args = new Bundle();
        args.putInt("action_type", actionType);
        args.putString("dial_number", extensionToCall);
        onActivityFromFragmentInteractionListener.onFragmentInteraction(args);
    }

    /**
     * Passes the displayed text, formatting included, to the system contact editor. Request code
     * 101 lets onActivityResult refresh the button when the editor returns.
     */
    View.OnClickListener btnAddContactOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String number_plate = numberPlate.getText().toString();
            if (number_plate.length() > 0) {
                int requestCode = 101;
                Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, number_plate);
                startActivityForResult(intent, requestCode);
            }
        }
    };

    @Override
    public void onFinishDialog(Bundle extras) {
    }

    /**
     * Deletes the last digit of the number without formatting, then formats it again. Deleting in
     * the displayed text could remove a formatting character instead of a digit.
     */
    private final View.OnClickListener btnDeleteOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            isBackButtonPressed = true;
            String number_plate = AppUtils.stripPhoneFormatting(numberPlate.getText().toString());
            // When one character is left, the controls are hidden before the deletion empties the
            // field.
            if (number_plate.length() == 1) {
                 hideTopContainer();
            }
            if (number_plate.length() > 0) {
                StringBuffer numberPlate2 = new StringBuffer(number_plate);
                numberPlate2.deleteCharAt(number_plate.length() - 1);

                // When formatting gives nothing, the raw shortened number is shown instead.
                // Setting the text runs the watcher, which re-evaluates the prefix.
                String formatedNumber = AppUtils.formatPhoneNumber(numberPlate2.toString(), getContext());
                if (formatedNumber == null || formatedNumber.isEmpty()) {
                    formatedNumber = numberPlate2.toString();
                }
                numberPlate.setText(formatedNumber);
                numberPlate.setSelection(formatedNumber.length());
                 numberPlate.setCursorVisible(false);
            }
        }
    };


    /**
     * A long press on backspace clears the whole field. Returning true stops the normal click
     * deletion from running as well.
     */
    private View.OnLongClickListener btnDeleteOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            numberPlate.setText("");
             numberPlate.setCursorVisible(false);
            return true;
        }
    };

    /**
     * All number evaluation starts here. Each change stores the text, puts "+" in front and
     * re-runs updateDialpadNumberPlate.
     */
    private TextWatcher onTextChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
              // updateDialpadNumberPlate reads dialedNumber and not the EditText, so the "+" that
              // addPlus adds is seen in the same pass.
              dialedNumber = s.toString();
               addPlus();
             updateDialpadNumberPlate();

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    // Prepends "+" to the dialed number; the watcher is detached so setText does not re-trigger it
    private void addPlus() {
        numberPlate.removeTextChangedListener(onTextChanged);
        if (dialedNumber != null && !dialedNumber.isEmpty() && !dialedNumber.substring(0, 1).equalsIgnoreCase("+")) {
            dialedNumber = "+" + dialedNumber;
            numberPlate.setText(dialedNumber);
        }
        numberPlate.addTextChangedListener(onTextChanged);
    }

    /**
     * Inserts "+" through the same path as a normal key. The dial tone and the user-interaction
     * mark are skipped.
     */
    private View.OnLongClickListener long_press_zero = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            String txt = "+";
              appendText(txt);
            return true;
        }
    };


    /**
     * Inserts at the cursor and formats the result. The whole text is replaced, so the cursor is
     * moved to the end afterwards.
     */
    private void appendText(String txt) {
          numberPlate.setCursorVisible(false);
        int position = numberPlate.getSelectionStart();

        // A cursor at the start, or no selection at all (a negative value), both mean append. So
        // the cursor can never insert before the first character.
        if (position <= 0)
            position = numberPlate.length();


        StringBuffer numberPlate2 = new StringBuffer(numberPlate.getText().toString());
        numberPlate2.insert(position, txt);
        String num = numberPlate2.toString();
        // When formatting gives nothing, the raw text with the new character is shown instead.
        String formatedNumber = AppUtils.formatPhoneNumber(num, getContext());
        if (formatedNumber == null || formatedNumber.isEmpty()) {
            formatedNumber = numberPlate2.toString();
        }
        numberPlate.setText(formatedNumber);


          numberPlate.setSelection(numberPlate.getText().length());
    }

    /**
     * Fired by the number field's update callback. It re-runs prefix detection over the whole
     * text.
     */
    private UpdateListener onTextPasted = new UpdateListener() {
        @Override
        public void onUpdate() {
            makePrefixOfCallingNumber();
        }
    };

    /**
     * Compares the saved dial code with the start of the entered number. For example, with "+49"
     * saved and "+4412345" entered, "+44" differs, so "+44123" goes to checkWithNumberPrefix.
     * Nothing happens while the number is shorter than the saved code.
     */
    private void makePrefixOfCallingNumber() {
        String remotePrefixAppPreferences = AppPreferences.getDialpadCountryDialCode();
        int remotePrefixLength = remotePrefixAppPreferences.length();

        if (AppUtils.stripPhoneFormatting(Objects.requireNonNull(numberPlate.getText()).toString()).length() >= remotePrefixLength) {
            String number_plate = numberPlate.getText().toString();
            number_plate = AppUtils.stripPhoneFormatting(number_plate);
            // Cuts the number to the length of the saved code, so like is compared with like,
            // whatever length the code has.
            String prefixNumberPlate = number_plate.substring(0, remotePrefixLength);

             if (!AppPreferences.getDialpadCountryDialCode().equals(prefixNumberPlate)) {
                // Only the first six characters are checked, which is enough for a country code
                // and the longest prefix tried.
                if ((number_plate.length() >= 6)) {
                    String numberForCheckPrefix = number_plate.substring(0, 6);
                    checkWithNumberPrefix(numberForCheckPrefix);
                } else {
                    checkWithNumberPrefix(number_plate);
                }
            }
        }
    }


    /**
     * The number may now be a saved contact, so the add-contact button is re-evaluated.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            updateDialpadNumberPlate();
        }
    }

    /**
     * The profile item is always shown for one flavor. For another flavor it follows cabin mode:
     * while cabin mode is on, it shows only once the cabin account is configured, and otherwise it
     * shows. All other flavors hide it. The reference is kept so updateMenuItem can refresh it
     * later.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_dialpad, menu);
        userProfile = menu.findItem(R.id.user_profiles);
        if (AppBuildConfig.flavor == AppFlavor.GODIRECT) {
            userProfile.setVisible(true);
        } else if (AppBuildConfig.flavor == AppFlavor.FALCONTALK) {
            if (PreferenceStore.isCabinMode()) {
                userProfile.setVisible(PreferenceStore.isCabinAccountConfigured());
            } else {
                userProfile.setVisible(true);
            }
        } else {
            userProfile.setVisible(false);
        }
    }

    /**
     * Order matters: views first, then area codes, then listeners, whose first setText reads both.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dialpadMainFragmentView = initDialpadMainFragment(inflater, container, savedInstanceState);
        populateCanadaCountryList();
        initUIComponentsEvents();
        setHasOptionsMenu(true);
        return dialpadMainFragmentView;
    }

    /**
     * The super call still runs, so other handlers also see the selection.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.user_profiles) {
            showUserProfile();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the registering flag and opens the main activity's drawer from the left through its
     * static reference.
     */
    public void showUserProfile() {

        AppSettings.isRegistering = true;
        MainActivity.drawerLayout.openDrawer(Gravity.LEFT);
        MainActivity.noop();
    }

    /**
     * Acts only on a confirmed dialog whose tag is "dialplan_dialog_call". The response type
     * decides what prefix goes in front of the number before it is sent.
     */
    @Override
    public void onDialplanFinishDialog(Bundle extras) {

        if (extras.getBoolean("TAG_RESULT")) {
            if (extras.getString("TAG_DIALOG_TAG").equals("dialplan_dialog_call")) {

                // "Ignore" dials the number as entered, with no prefix.
                if (extras.getString("response_type").equals("ignore_btn")) {

                    makeCall("");

                } else if (extras.getString("response_type").equals("gsm_country")) {
                    // Puts the verified country dial code in front.
                    AppUtils.logInfo("jdoe", "dialplan gsm_country");
                    String gsmCountry = AppPreferences.getVerifiedCountryDialCode();
                    makeCall(gsmCountry);

                } else if (extras.getString("response_type").equals("alternative_number_country")) {
                    // Puts the dial code of the selected DID country in front.
                    AppUtils.logInfo("jdoe", "dialplan alternative_number_country : " + AppPreferences.getSelectedDidCountryDialCode());
                    String alternativeCountryCode = AppPreferences.getSelectedDidCountryDialCode();
                    makeCall(alternativeCountryCode);
                }
            }
        }
    }

    /**
     * Keeps only dialable characters, puts the prefix in front and hands the number over. Unlike
     * the call button, this skips the network check.
     */
    private void makeCall(String prefix) {
        String number_plate = numberPlate.getText().toString();
        // Removes formatting before the prefix is added, so the number sent carries no display
        // formatting.
        number_plate = AppUtils.keepDialChars(number_plate);
        String dialNumber = prefix + number_plate;
        AppUtils.logInfo("jdoe", "number: " + dialNumber);
        numberPlate.setText("");
        extensionToCall = dialNumber;

        sendResponseToParentActivity(1);
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. The tag depends on the argument.
     */
    private void openDialplanDialog(boolean isCallWarning) {
        DialplanDialogFragment dialplanDialogFragment = new DialplanDialogFragment();
        dialplanDialogFragment.setCancelable(false);
        dialplanDialogFragment.setListener(this);
        if (isCallWarning) {
            dialplanDialogFragment.show(getActivity().getSupportFragmentManager(),
                    "dialplan_dialog_call_warning");
        } else {
            dialplanDialogFragment.show(getActivity().getSupportFragmentManager(), "dialplan_dialog_call");
        }
    }

    /**
     * Unlike the rule dialog, this one stays cancellable.
     */
    private void openDialplanDialogForNumberLimit() {
        DialplanDialogFragment dialplanDialogFragment = new DialplanDialogFragment();
        dialplanDialogFragment.setListener(this);
        dialplanDialogFragment.show(getActivity().getSupportFragmentManager(), "number_is_too_short");
    }

    /**
     * Codes 3 and 4 match the microphone and phone requests above. Other codes go to the base
     * class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 3) {
            if (PermissionChecker.verifyPermissionsGranted(grantResults)) {
                Snackbar.make(dialpadMainFragmentView, R.string.permission_granted_microphone,
                        Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(dialpadMainFragmentView, R.string.permission_not_granted_microphone,
                        Snackbar.LENGTH_SHORT).show();
            }
        } else if (requestCode == 4) {
            if (PermissionChecker.verifyPermissionsGranted(grantResults)) {
                Snackbar.make(dialpadMainFragmentView, R.string.permission_available_phone,
                        Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(dialpadMainFragmentView, R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The call button icon follows the sync state each time the screen returns. The field gets the
     * stored dial code back if it is empty, for example after onStop cleared it or a country was
     * picked.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (AppSettings.isSyncing) {
            call_key.setImageDrawable(getResources().getDrawable(R.drawable.background_call_button));
        } else {
            call_key.setImageDrawable(getResources().getDrawable(R.drawable.dialpad_ic_call_button));
        }
        // This setText also runs the watcher, so the prefix and redial state are re-evaluated for
        // the new dial code.
        if (Objects.requireNonNull(numberPlate.getText()).toString().isEmpty()) {
            numberPlate.setText(AppPreferences.getDialpadCountryDialCode());
        }
        // The stored flag is Base64 text. It is decoded to a bitmap and loaded with Glide, cropped
        // to the centre and given 10-pixel rounded corners.
        String flagCode = com.sb.app.application.util.AppUtils.getCountryImageByCode(AppPreferences.getDialpadCountryCode());
        if (flagCode != null && !flagCode.isEmpty()) {
            byte[] decodedFlagCodeByteArray = Base64.decode(flagCode, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedFlagCodeByteArray, 0, decodedFlagCodeByteArray.length);
            Glide.with(getContext())
                    .load(bitmap)
                    .transform(new Transformation[]{new CenterCrop(), new RoundedCorners(10)})
                    .into(selectedCountryFlag);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Dismisses the microphone rationale snackbar when this page is no longer visible, so its
     * action cannot fire from a hidden page.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser && snackbar != null) {
            snackbar.dismiss();
        }
    }

    /**
     * Builds the handler on the thread that attaches the fragment, so messages run there. It then
     * finds the listener, checking the parent fragment first and then the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        dialPadHandler = new Handler(this);
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof FragmentInteractionListener) {
            onActivityFromFragmentInteractionListener = (FragmentInteractionListener) fragment;
            return;
        }
        if (activity != null && activity instanceof FragmentInteractionListener) {
            onActivityFromFragmentInteractionListener = (FragmentInteractionListener) activity;
            return;
        }
        // If neither the parent fragment nor the activity implements the listener, attaching
        // fails.
        throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
    }

    /**
     * Clears the static handler so posts after detach reach nothing, and drops the listener
     * reference.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        dialPadHandler = null;
        onActivityFromFragmentInteractionListener = null;
    }

    /**
     * Clears the number whenever the screen stops. onResume then puts the stored dial code back.
     */
    @Override
    public void onStop() {
        super.onStop();
        dialedNumber = "";
        if (!numberPlate.getText().toString().isEmpty()) {
            numberPlate.setText("");
        }
    }

    /**
     * The button is offered only with contact permission and only when no contact has this number.
     * The number is passed without formatting.
     */
    private void showAddToContactText() {
        if (PermissionChecker.hasContactPermissions(getContext())) {
            if (ServiceRegistry.getContactManager().getContactByNumber(AppUtils.stripPhoneFormatting(dialedNumber)) == null) {
                addContactButton.setVisibility(View.VISIBLE);
                addContactButton.setClickable(true);
            } else {
                addContactButton.setVisibility(View.INVISIBLE);
                addContactButton.setClickable(false);
            }

        } else {
            addContactButton.setVisibility(View.INVISIBLE);
            addContactButton.setClickable(false);
        }
    }

    /**
     * Same Base64 decoding and Glide styling as in onResume. A null code leaves the current flag
     * in place.
     */
    private void setCountryFlagToImageView(String flagCode) {
        if (flagCode != null) {
            byte[] decodedFlagCodeByteArray = Base64.decode(flagCode, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedFlagCodeByteArray, 0, decodedFlagCodeByteArray.length);

            Glide.with(getContext())
                    .load(bitmap)
                    .transform(new Transformation[]{new CenterCrop(), new RoundedCorners(10)})
                    .into(selectedCountryFlag);
        }
    }

    /**
     * May return null before onAttach or after onDetach.
     */
    public static Handler getHandler() {
        return dialPadHandler;
    }

}
