/*
 * In-call keypad screen that sends DTMF digits and call actions up to a
 * FragmentInteractionListener and redraws itself from CallModel snapshots pushed down through
 * onActivityInteraction. The model arrives under the "call_model" key in the arguments, is
 * replaced by every pushed bundle and is saved under the same key, so a recreated fragment
 * restarts from the latest snapshot. For secure calls it shows a SAS code dialog; when that dialog
 * is opened with advance, a handler loop resends the current SAS signal letter every 10 seconds
 * until the user answers or the fragment pauses. The expected order is onAttach (listener),
 * onCreate (model and contact), then onCreateView (views, listeners, first refresh).
 */
package com.sb.app.call;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brotecs.phoring.R;
import com.sb.app.application.ActivityInteractionListener;
import com.sb.app.application.AppBootstrap;
import com.sb.app.application.AppPreferences;
import com.sb.app.application.FragmentInteractionListener;
import com.sb.app.application.util.SasCodeDialog;
import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.contactmanager.SoftPhoneContactModel;
import com.sb.sdk.util.AppUtils;
import com.sb.sdk.util.PermissionChecker;
import com.sb.sdk.util.ToastFactory;
import core.env.app.config.AppBuildConfig;
import core.env.app.config.AppFlavor;

import java.io.IOException;

public class DtmfFragment extends Fragment implements ActivityInteractionListener {

    private View rootView;

    // View components
    private TextView timerText;
    private TextView callerName;
    private TextView secureCallText;
    private Button secureCallButton;
    private ImageView endToEndSecureIcon;
    private ImageView satelliteSecureIcon;
    private EditText dtmfText;
    private ImageButton hangUpButton;
    private Button hideKeyboardButton;
    private ImageView contactPhoto;
    private TextView mediaCodecText;
    private ImageView callQualityIcon;
    private LinearLayout dialerRow1;
    private LinearLayout dialerRow2;
    private LinearLayout dialerRow3;
    private LinearLayout dialerRow4;
    private LinearLayout dialerRow5;
    private LinearLayout dialerRow6;
    private LinearLayout dialerRow7;
    private LinearLayout dialerRow8;
    private LinearLayout dialerRow9;
    private LinearLayout dialerRow0;
    private LinearLayout dialerRowStar;
    private LinearLayout dialerRowAsterisk;
    private ConstraintLayout background;
    private SoftPhoneContactModel contact;

    private FragmentInteractionListener listener;
    /**
     * Set back to an empty string in inflateViews and used only as the keypad field's starting
     * text.
     */
    private String dtmfInput = "";
    private CallModel callModel;
    private SasCodeDialog secureDialog;
    private Boolean isNewInstance;
    /**
     * True between onPause and onResume; showSecureCallDialog does nothing while it is set.
     */
    private boolean paused;
    /**
     * True from advanceSasCode until cancelPoll; pollRunnable schedules its next run only while
     * this is true.
     */
    private boolean pollingActive = false;
    /**
     * Bound to the Looper of the thread that constructs the fragment, so pollRunnable runs on that
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * Looked up only for the GODIRECT and FALCONTALK flavors; in other flavors it stays null and
     * is never touched.
     */
    RelativeLayout secureView;

    /**
     * Append numbers into dtmf edittext components
     *
     * @param value
     */
    private void appendText(String value) {

        dtmfText.setCursorVisible(false);
        // A selection start of 0 or below (no cursor, or cursor at the front) means the digit is
        // appended. For example, with "12" and the cursor at 0, loc becomes 2 and the text becomes
        // "123".
        int loc = dtmfText.getSelectionStart();
        if (loc <= 0) {
            loc = dtmfText.length();
        }

        StringBuffer sb = new StringBuffer(dtmfText.getText().toString());
        sb.insert(loc, value);
        // The inserted digit is reformatted as a phone number; if the formatter returns null or
        // empty, the raw text is shown unchanged.
        String render = AppUtils.formatPhoneNumber(sb.toString(), getContext());
        if (render == null || render.isEmpty()) {
            render = sb.toString();
        }
        dtmfText.setText(render);
        // Puts the cursor at the end, so a later key press appends unless the user moves the
        // cursor.
        dtmfText.setSelection(render.length());
    }

    private boolean isScreenInteractive() {
        PowerManager pm = (PowerManager) getActivity()
                .getSystemService(Context.POWER_SERVICE);
        // False while the device is not interactive (screen off). Callers then beep instead of
        // showing the dialog and record that a dialog is owed.
        return pm.isInteractive();
    }

    private void playBeep() {
        try {
            // Creates a new player for each beep and releases it on completion; any failure is
            // swallowed, so a missing or failing sound never interrupts the call screen.
            MediaPlayer beep = MediaPlayer.create(getContext(), R.raw.beep);
            beep.setLooping(false);
            beep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            beep.start();
        } catch (Exception e) {
        }
    }

    private void updateQualityIcon() {
        try {
            int callQuality = callModel.getCallStatistics().getVoiceQuality().getValue();
            // Builds the drawable name from the quality value, for example 3 gives
            // "call_quality_3". Any exception, such as missing statistics or views not yet
            // inflated, is caught below and leaves the icon and codec text unchanged.
            int resId = getResources().getIdentifier("call_quality_" + callQuality, "drawable", getActivity().getApplicationContext().getPackageName());
            callQualityIcon.setImageResource(resId);
            mediaCodecText.setText(callModel.getCallStatistics().getCodec());
        } catch (Exception e) {

        }
    }

    /**
     * Sets events listeners
     */
    private void initUIComponentsEvents() {
        // Must run after inflateViews, because it attaches listeners to the view fields that
        // method fills.
        hangUpButton.setOnClickListener(hangUpListener);
        hideKeyboardButton.setOnClickListener(hideKeyboardListener);
        callQualityIcon.setOnClickListener(upgradeListener);
        dtmfText.addTextChangedListener(dtmfTextWatcher);
        // Each key sends action 2 with its character and then appends that character to the field.
        dialerRow1.setOnClickListener(new DialKeyClickListener("1"));
        dialerRow2.setOnClickListener(new DialKeyClickListener("2"));
        dialerRow3.setOnClickListener(new DialKeyClickListener("3"));
        dialerRow4.setOnClickListener(new DialKeyClickListener("4"));
        dialerRow5.setOnClickListener(new DialKeyClickListener("5"));
        dialerRow6.setOnClickListener(new DialKeyClickListener("6"));
        dialerRow7.setOnClickListener(new DialKeyClickListener("7"));
        dialerRow8.setOnClickListener(new DialKeyClickListener("8"));
        dialerRow9.setOnClickListener(new DialKeyClickListener("9"));
        dialerRow0.setOnClickListener(new DialKeyClickListener("0"));
        // The row named dialerRowStar sends "*" and the row named dialerRowAsterisk sends "#".
        dialerRowStar.setOnClickListener(new DialKeyClickListener("*"));
        dialerRowAsterisk.setOnClickListener(new DialKeyClickListener("#"));
    }

    /**
     * Reflects the secure-call phase. For ZRTP: no SAS yet shows the plain text, a verified SAS
     * shows the end-to-end icon, and an unverified SAS shows a button that opens the dialog. For
     * SRTP the satellite icon is shown. Progress values other than these two change nothing. The
     * views used here are looked up only for the GODIRECT and FALCONTALK flavors.
     */
    private void updateSecureCallIcons() {
        if (!callModel.isSecuredVoice()) {
            return;
        }

        switch (callModel.getSecureCallProgress()) {
            case ZRTP: {
                if (TextUtils.isEmpty(callModel.getSas())) {
                    // Unverified security phase
                    secureCallText.setVisibility(View.VISIBLE);
                    secureCallButton.setVisibility(View.GONE);
                } else {
                    // Verification active phase
                    secureCallText.setVisibility(View.GONE);

                    if (callModel.isSasVerified()) {
                        endToEndSecureIcon.setVisibility(View.VISIBLE);
                        secureCallButton.setVisibility(View.GONE);
                        secureCallButton.setOnClickListener(null);
                    } else {
                        endToEndSecureIcon.setVisibility(View.GONE);
                        secureCallButton.setVisibility(View.VISIBLE);
                        secureCallButton.setOnClickListener(secureCallListener);
                    }
                }
                break;
            }
            case SRTP: {

                secureCallText.setVisibility(View.GONE);
                secureCallButton.setVisibility(View.GONE);
                satelliteSecureIcon.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    private void updateContactName() {
        // The formatted extension is the default name. It is replaced only when the call has a
        // nonzero contact id, contact permission is granted and onCreate found a contact.
        String name = AppUtils.formatPhoneNumber(callModel.getExtension(), getContext());

        if (callModel.getContactId() != 0 && PermissionChecker.hasContactPermissions(getContext()) && contact != null) {
            Bitmap photo = null;

            if (contact.getDisplayName() != null) {
                name = contact.getDisplayName();
            }
            try {
                AppBootstrap.getInstance();
                photo = ServiceRegistry.getContactManager().getPhotoBitmap(contact.getImageUri());
            } catch (IOException io) {
                io.printStackTrace();
            }
            // The photo view becomes visible whenever a contact matched, but a bitmap is set only
            // if one loaded and the call-screen image preference is on.
            contactPhoto.setVisibility(View.VISIBLE);
            if (photo != null && AppPreferences.isCallScreenContactImage()) {
                contactPhoto.setImageBitmap(photo);
            }
        }
        // A merged call always shows the conference string, whatever name was found.
        if (!callModel.isMerged()) {
            callerName.setText(name);
        } else {
            callerName.setText(getActivity().getResources().getString(R.string.call_conference));
        }

    }

    private void updateDuration() {
        // onActivityInteraction can arrive before onCreateView has run, when timerText is still
        // null.
        if (timerText != null) {
            timerText.setText(AppUtils.formatMinutesSecondsLabeled(callModel.getCallDuration()));
        }
    }

    View.OnClickListener hideKeyboardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Action codes sent up by this screen: 0 hang up, 1 hide keypad, 2 digit, 3 quality
            // icon tap; the dtmf_value is empty for every code except 2.
            sendDtmfAction(1, "");
        }
    };

    View.OnClickListener hangUpListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            sendDtmfAction(0, "");
        }
    };

    View.OnClickListener upgradeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The LITE flavor only shows an upgrade toast and sends nothing.
            if (AppBuildConfig.flavor == AppFlavor.LITE) {
                ToastFactory.makeToast(getActivity().getApplicationContext(), getString(R.string.ask_for_upgrade_to_pro), Toast.LENGTH_LONG).show();
            } else {
                sendDtmfAction(3, "");
            }
        }
    };

    View.OnClickListener secureCallListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Request security dialog display
            showSecureCallDialog(true, true);
        }
    };

    private TextWatcher dtmfTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            /** No action on this callback */
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            /** No action on this callback */
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Rewrites the field only when it holds more than three characters and its current
            // text differs from s. The setText re-enters this callback, where the two strings
            // match and nothing more happens.
            int length = s.toString().length();
            if (length > 0) {
                if (length > 3) {
                    String formattedNumber = dtmfText.getText().toString();
                    if (!s.toString().equals(formattedNumber)) {
                        AppUtils.logInfo("Number_to_call", "Setting number");
                        dtmfText.setText(formattedNumber);
                        dtmfText.setSelection(dtmfText.getText().length());
                    }
                }
            }
        }
    };

    public static DtmfFragment newInstance(CallModel callModel) {
        DtmfFragment fragment = new DtmfFragment();

        Bundle args = new Bundle();
        // The "call_model" key is shared with onCreate, onSaveInstanceState and the bundles given
        // to onActivityInteraction.
        args.putParcelable("call_model", callModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent fragment is preferred over the activity as the listener. If neither
        // implements FragmentInteractionListener, attaching fails with ClassCastException.
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof FragmentInteractionListener) {
            listener = (FragmentInteractionListener) parentFragment;
        } else if (activity != null && activity instanceof FragmentInteractionListener) {
            listener = (FragmentInteractionListener) activity;
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This cast requires the host to be a CallActivity; any other host throws
        // ClassCastException here.
        CallActivity activity = (CallActivity) getActivity();

        // Saved instance states

        if (savedInstanceState != null) {
            isNewInstance = false;
        } else {
            isNewInstance = true;
        }

        // Arguments
        if (getArguments() != null) {
            callModel = getArguments().getParcelable("call_model");
            // A saved model overrides the arguments, because the arguments hold only the first
            // snapshot while the saved one reflects the latest onActivityInteraction update.
            if (savedInstanceState != null && savedInstanceState.getParcelable("call_model") != null) {
                callModel = savedInstanceState.getParcelable("call_model");
            }
            // Without contact permission, contact stays null and updateContactName keeps the
            // formatted extension.
            if (PermissionChecker.hasContactPermissions(getContext())) {
                AppBootstrap.getInstance();
                contact = ServiceRegistry.getContactManager().getContactByNumber(callModel.getExtension());
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflateViews(inflater, container, savedInstanceState);
        initUIComponentsEvents();
        // secureView exists only in these flavors, so its visibility is changed only there, and
        // only for secure-voice calls.
        if (AppBuildConfig.flavor == AppFlavor.GODIRECT || AppBuildConfig.flavor == AppFlavor.FALCONTALK) {

            if (callModel.isSecuredVoice()) {
                secureView.setVisibility(View.VISIBLE);
            }

        }
        return rootView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Every send helper dereferences listener, so they must run only while attached.
        this.listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Blocks showSecureCallDialog until onResume.
        paused = true;
        // An open dialog is dismissed and recorded rather than kept. The proximity flag is set
        // when the screen is off, and the call id plus the resume flag let onResume reopen it for
        // the same call.
        if (secureDialog != null) {
            secureDialog.dismiss();
            secureDialog = null;
            if (!isScreenInteractive()) {
                AppPreferences.setSasDialogForProximity(true);
            }
            if (callModel != null) {
                AppPreferences.setCallIdSasDialogForOnResume(callModel.getCallId());
                AppPreferences.setSasDialogForOnResume(true);
            }
        }
        if (pollingActive) {
            // Polling stops here and is not restarted on resume, because onResume reopens the
            // dialog without advance.
            cancelPoll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared first, because showSecureCallDialog below returns early while paused.
        paused = false;
        if (secureDialog != null) {
            secureDialog.dismiss();
            secureDialog = null;
            if (!isScreenInteractive()) {
                AppPreferences.setSasDialogForProximity(true);
            }
        }
        if (pollingActive) {
            cancelPoll();
        }
        // The proximity flag wins and reopens the dialog with no call-id check. Otherwise the
        // dialog reopens only if the user has not answered it and the saved call id matches. For
        // example, with 7 saved and the current call id 7, it reopens; with any other id it does
        // not. Either way the saved id is reset to -1 and the flag cleared.
        if (AppPreferences.isSasDialogForProximity()) {
            AppPreferences.setSasDialogForProximity(false);
            showSecureCallDialog(false, false);
        } else if (AppPreferences.isSasDialogForOnResume() && !AppPreferences.isUserPressedSasDialog()) {
            if (callModel != null && callModel.getCallId() == AppPreferences.getCallIdSasDialogForOnResume()) {
                showSecureCallDialog(false, false);
            }
            AppPreferences.setCallIdSasDialogForOnResume(-1);
            AppPreferences.setSasDialogForOnResume(false);

        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the current snapshot, which may be newer than the arguments, so that onCreate
        // restores it.
        outState.putParcelable("call_model", callModel);
        super.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityInteraction(Bundle values) {
        // The model is replaced before dispatch, so every update works on the pushed snapshot. A
        // bundle without "call_model" leaves callModel null. Action 3 refreshes the timer and
        // quality, 4 the secure icons, and 5 opens the dialog with a beep but without advancing;
        // other values only replace the model.
        callModel = values.getParcelable("call_model");
        int displayType = values.getInt("action_type");
        switch (displayType) {
            case 3: {
                updateDuration();
                updateQualityIcon();

                break;
            }
            case 4: {
                updateSecureCallIcons();
                break;
            }
            case 5: {
                showSecureCallDialog(false, true);
                break;
            }
        }
    }

    private View inflateViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.call_incall_dtmf_screen_fragment, container, false);

        if (isNewInstance == true) {
            isNewInstance = false;
        }
        if (AppBuildConfig.flavor == AppFlavor.GODIRECT || AppBuildConfig.flavor == AppFlavor.FALCONTALK) {

            // These ids are resolved by name, so a layout without a given view yields 0 and that
            // field stays null.
            int resId = getResources().getIdentifier("secure_call_text", "id", getContext().getPackageName());
            if (resId != 0) {
                secureCallText = rootView.findViewById(resId);
            }
            resId = getResources().getIdentifier("secure_call_button", "id", getContext().getPackageName());
            if (resId != 0) {
                secureCallButton = rootView.findViewById(resId);
            }
            resId = getResources().getIdentifier("end_to_end_secure_call", "id", getContext().getPackageName());
            if (resId != 0) {
                endToEndSecureIcon = rootView.findViewById(resId);
                // Hidden until updateSecureCallIcons finds a verified SAS.
                endToEndSecureIcon.setVisibility(View.GONE);
            }
            resId = getResources().getIdentifier("satellite_secure_call", "id", getContext().getPackageName());
            if (resId != 0) {
                satelliteSecureIcon = rootView.findViewById(resId);
            }
            secureView = rootView.findViewById(R.id.secure_view);
        }

        background = rootView.findViewById(R.id.dtmf_cons_background);
        background.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        timerText = rootView.findViewById(R.id.view_incall_timer);
        hangUpButton = rootView.findViewById(R.id.view_call_dtmf_hang);
        hideKeyboardButton = rootView.findViewById(R.id.view_call_dtmf_hidekeyboard);
        contactPhoto = rootView.findViewById(R.id.incall_contactpic);
        mediaCodecText = rootView.findViewById(R.id.media_codec);
        callQualityIcon = rootView.findViewById(R.id.img_call_quality);
        dtmfText = rootView.findViewById(R.id.dtmftext);
        // Each new view starts with an empty keypad field.
        dtmfInput = "";
        dtmfText.setText(dtmfInput);

        callerName = rootView.findViewById(R.id.incall_caller_name);
        callerName.setTypeface(Typeface.DEFAULT_BOLD);

        // Dialer keys
        dialerRow1 = rootView.findViewById(R.id.view_dialer_buttons_1);
        dialerRow2 = rootView.findViewById(R.id.view_dialer_buttons_2);
        dialerRow3 = rootView.findViewById(R.id.view_dialer_buttons_3);
        dialerRow4 = rootView.findViewById(R.id.view_dialer_buttons_4);
        dialerRow5 = rootView.findViewById(R.id.view_dialer_buttons_5);
        dialerRow6 = rootView.findViewById(R.id.view_dialer_buttons_6);
        dialerRow7 = rootView.findViewById(R.id.view_dialer_buttons_7);
        dialerRow8 = rootView.findViewById(R.id.view_dialer_buttons_8);
        dialerRow9 = rootView.findViewById(R.id.view_dialer_buttons_9);
        dialerRow0 = rootView.findViewById(R.id.view_dialer_buttons_0);
        dialerRowStar = rootView.findViewById(R.id.view_dialer_buttons_star);
        dialerRowAsterisk = rootView.findViewById(R.id.view_dialer_buttons_asterisk);

        // The first refresh draws the current model and the contact found in onCreate onto the
        // views just found.
        updateContactName();
        updateQualityIcon();
        updateDuration();
        updateSecureCallIcons();
        return rootView;
    }

    /**
     * Same bundle as sendDtmfAction minus the dtmf value; it is used for the SAS match results.
     */
    private void sendResponseToParentActivity(int action) {
        Bundle args = new Bundle();
        args.putInt("call_screen_type", 3);
        args.putInt("call_id", callModel.getCallId());
        args.putInt("action_type", action);
        listener.onFragmentInteraction(args);
    }

    private void sendDtmfAction(int action, String value) {
        Bundle args = new Bundle();
        args.putInt("call_screen_type", 3);
        args.putInt("call_id", callModel.getCallId());
        args.putInt("action_type", action);
        args.putString("dtmf_value", value);
        listener.onFragmentInteraction(args);
    }

    /**
     * Show secure call dialog on need
     *
     * @param advance true > advance sas signal
     * @param sound   true > play beep
     */
    private void showSecureCallDialog(boolean advance, boolean sound) {
        // The guards are checked in order: paused, no SAS, screen off (beep only, so no dialog and
        // no advance), and a dialog already open (a second one is never created).
        if (paused) {
            return;
        }
        final FragmentManager fragmentManager;
        if (callModel == null || callModel.getSas() == null) {
            return;
        }
        if (!isScreenInteractive()) {
            playBeep();
            return;
        }
        fragmentManager = getFragmentManager();
        if (secureDialog != null) {
            return;
        }
        secureDialog = new SasCodeDialog();
        // Marks the answer as pending, so onResume may reopen the dialog until onSasResult sets
        // this back to true.
        AppPreferences.setUserPressedSasDialog(false);
        secureDialog.setSasListener(secureDialogListener);
        // Not cancelable, so it closes only through onSasResult or the dismiss in onPause and
        // onResume.
        secureDialog.setCancelable(false);

        Bundle args = new Bundle();
        args.putString("args_title", getResources()
                .getString(R.string.Secure_call_dialog_title));
        args.putString("args_message", getResources()
                .getString(R.string.Secure_call_dialog_message));
        args.putString("args_sas_code", callModel.getSas());
        args.putInt("args_type", 0);
        secureDialog.setArguments(args);
        secureDialog.show(fragmentManager, "Secure call dialog");
        if (sound) {
            playBeep();
        }
        // Advancing starts the 10-second SAS signal poll.
        if (advance) {
            advanceSasCode();
        }
    }

    private class DialKeyClickListener implements View.OnClickListener {

        private String digit;

        public DialKeyClickListener(String digit) {
            this.digit = digit;
        }

        @Override
        public void onClick(View v) {
            // Sends the digit before showing it, so the field echoes exactly what was sent.
            sendDtmfAction(2, digit);
            appendText(digit);
        }
    }

    SasCodeDialog.SasResultListener secureDialogListener = new SasCodeDialog.SasResultListener() {
        @Override
        public void onSasResult(boolean match) {
            if (match) {
                // Reports 17 for a match and 18 otherwise. It then stops polling and clears
                // secureDialog so a later request can build a new dialog.
                sendResponseToParentActivity(17);
            } else {
                sendResponseToParentActivity(18);
            }
            cancelPoll();
            secureDialog = null;
            // Stops onResume from reopening the dialog for this answer.
            AppPreferences.setUserPressedSasDialog(true);
        }
    };

    private void sendSasSignal(int sasEvent, String sas) {
        Bundle args = new Bundle();
        args.putInt("call_screen_type", 3);
        args.putInt("call_id", callModel.getCallId());
        args.putInt("action_type", sasEvent);
        args.putString("sas_signal", sas);
        listener.onFragmentInteraction(args);
    }

    Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // Resends the current letter as action 16. The letter changes only in advanceSasCode,
            // so every poll repeats it until the next advance.
            sendSasSignal(16, callModel.getSasSignal());
            if (pollingActive) {
                schedulePoll();
            }
        }
    };

    public void schedulePoll() {
        handler.postDelayed(pollRunnable, 10000L);
    }

    /**
     * Steps the signal letter through A, B, C, D and back to A: null gives 'A', "A" gives 'B', and
     * "D" increments to 'E', which wraps to 'A'. The immediate post sends the new letter at once,
     * and later sends follow every 10 seconds.
     */
    public void advanceSasCode() {
        String sasSignal = callModel.getSasSignal();
        char character = 'A';
        if (sasSignal != null) {
            character = callModel.getSasSignal().charAt(0);
            if ((++character) == 'E') {
                character = 'A';
            }
        }
        callModel.setSasSignal(String.valueOf(character));
        pollingActive = true;
        handler.post(pollRunnable);
    }

    public void cancelPoll() {
        pollingActive = false;
        // Removes any pending run; the cleared flag also stops a run already in progress from
        // rescheduling.
        handler.removeCallbacks(pollRunnable);
    }
}
