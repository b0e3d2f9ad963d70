/*
 * Runs a setup-wizard screen that confirms the user's phone number with a six-digit code. The code
 * comes either from a Firebase phone-auth SMS or from the app server's own SMS or call path, which
 * ApiClient.getCode starts. Once six characters are in the PinView, a progress dialog opens and
 * activateViaCallStatus picks one of two checks. Both checks end in the same server steps: the
 * account number is changed when AppSettings.isFirstLaunch is set; otherwise a token is verified,
 * an account token is fetched, and an existing subscribed account may be restored. Results go to
 * AppPreferences and then to the parent listener or to MainActivity, while a 60-second
 * CountDownTimer gates the resend and call buttons.
 */
package com.sb.app.application.appwizard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.brotecs.phoring.R;
import com.chaos.view.PinView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.sb.app.application.ActivityInteractionListener;
import com.sb.app.application.ApiClient;
import com.sb.app.application.AppPreferences;
import com.sb.app.application.AppSettings;
import com.sb.app.application.FragmentInteractionListener;
import com.sb.app.application.MainActivity;
import com.sb.app.application.util.AlertDialogFragment;
import com.sb.sdk.billing.PurchaseHelper;
import com.sb.sdk.billing.PurchaseListener;
import com.sb.sdk.util.AppUtils;
import com.sbsoftphonesdk.BuildConfig;

import java.net.MalformedURLException;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifImageView;

/**
 * This fragment is its own result listener for every AlertDialogFragment it shows and the
 * PurchaseListener for its PurchaseHelper, so dialog and billing results arrive in the override
 * methods near the end of the class.
 */
public class NumberVerificationFragment extends Fragment implements ActivityInteractionListener, PurchaseListener, AlertDialogFragment.DialogResultListener {
    /**
     * Bundle key under which onSaveInstanceState stores mVerificationInProgress and
     * onViewStateRestored reads it back.
     */
    private static final String KEY_VERIFY_IN_PROGRESS = "key_verify_in_progress";
    private PinView numberVerificationEditText;
    private AlertDialogFragment dialogAlert;
    private FragmentInteractionListener onActivityFromFragmentInteractionListener;
    private TextView enterCodeLabel, numberVerificationDescriptionTextView, wrong_number_label, timerLabel, numberVerificationLabel, didnot_get_code_label;
    private Button resendCodeButton, activateViaCall;
    /**
     * formatPhoneNumber is phoneNumber with as many leading characters removed as countryCode has.
     * It is the form sent to verifyCallStart and verifyCallCheck, together with the dial code from
     * preferences.
     */
    private String phoneNumber, countryCode, formatPhoneNumber;
    /**
     * Holds the number stored in preferences before this screen ran. It is captured in
     * onCreateView before any callback overwrites the stored number, and later passed to
     * changeAccountNumber and to MainActivity as OLD_NUMBER.
     */
    private String oldNumber;
    private GifImageView verificationProgressBar;
    /**
     * Once activateViaCallStatus is true, a completed code goes to ApiClient.verifyCallCheck
     * instead of Firebase, and Firebase auto-retrieved codes are ignored. Every ApiClient.getCode
     * start in this class sets it first. The twilio flag becomes true only after a successful
     * server-side check and is forwarded to changeAccountNumber and verifyFirebaseToken.
     */
    private Boolean activateViaCallStatus = false, resendCodeButtonStatus = true, twilio = false;
    private FirebaseAuth mAuth;
    /**
     * Token received in onCodeSent, for use by resendVerificationCode.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    private Context context;
    private String idToken;
    private Bundle bundle;
    private String androidId;   // device identifier
    private CountDownTimer countDownTimer;
    /**
     * Starts true so onStart requests a Firebase SMS on first display. Firebase completion or
     * failure clears it. Because the value survives recreation through the saved state, a
     * recreated fragment does not request another SMS after verification has ended.
     */
    private boolean mVerificationInProgress = true;
    /**
     * True after the resend button and false after the call button. It only chooses between SMS
     * and call wording in the call-drop dialog.
     */
    private boolean twilioSmsFlag = false;
    /**
     * Set by onCodeSent; verifyVerificationCode combines it with the typed code to build the
     * credential.
     */
    private String mVerificationId;
    /**
     * Holds the last token reported by onPurchasehistoryResponse. In the account-exists branch of
     * onGetToken, a non-empty value leads to an account restore through getAllData.
     */
    private String purchaseToken;
    private PurchaseHelper purchaseHelper;
    /**
     * Progress dialog created by showRegistrationRequiredDialog. Every callback checks that it is
     * non-null and showing before dismissing it or relabelling title.
     */
    private AlertDialog alertProgress;
    /**
     * Stores the message from verifyFirebaseToken so onGetToken can tell "account_exists" apart
     * from the empty normal case. It starts empty, so onGetToken reaches neither branch before
     * that callback has run.
     */
    private String errorMessage = "";
    private View rootView;
    /**
     * The label inside the progress dialog, renamed by later callbacks as the flow moves through
     * its stages.
     */
    private TextView title;

    public NumberVerificationFragment() {
    }

    /**
     * Switches to the server SMS path: stores "sms", restarts the timer, greys both buttons and
     * asks ApiClient.getCode for a code. Unlike the call button, it does not check the daily
     * attempt count. It needs countDownTimer to have been created by startTimer first.
     */
    View.OnClickListener resendCodeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (com.sb.app.application.util.AppUtils.isNetworkConnected(getContext())) {
                twilioSmsFlag = true;
                AppPreferences.setSelectedVerificationOption("sms");
                numberVerificationDescriptionTextView.setText(context.getResources().getString(R.string.a_phoring_code_has_been_sent_to_number_via_ms));
                // Cancelling before start restarts the countdown from the full 60 seconds rather
                // than continuing the old one.
                countDownTimer.cancel();
                countDownTimer.start();
                resendCodeButtonStatus = false;
                resendCodeButton.setEnabled(false);
                activateViaCall.setEnabled(false);
                didnot_get_code_label.setEnabled(true);
                didnot_get_code_label.setTextColor(context.getResources().getColor(R.color.blue_light));
                resendCodeButton.setBackgroundColor(context.getResources().getColor(R.color.gray_dark));
                activateViaCall.setBackgroundColor(context.getResources().getColor(R.color.gray_dark));
                verificationProgressBar.setVisibility(View.VISIBLE);
                timerLabel.setVisibility(View.VISIBLE);
                try {
                    // Set before the request so that a code typed afterwards is checked by the
                    // server rather than by Firebase.
                    activateViaCallStatus = true;
                    ApiClient.getCode(androidId, getCodeEventListener);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            } else {
                showConnectivityDialog();
            }
        }
    };
    /**
     * Does nothing while the stored attempt count is 3 or more. Below the limit it stores "call",
     * shows the automated-call text, greys both buttons and starts the same getCode chain as the
     * resend button. The timer restarts only after the request has been issued; offline, it shows
     * the connectivity dialog instead.
     */
    View.OnClickListener activateViaCallButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AppPreferences.getTwilioAvailableCount() < 3) {
                AppPreferences.setSelectedVerificationOption("call");
                if (com.sb.app.application.util.AppUtils.isNetworkConnected(getContext())) {
                    twilioSmsFlag = false;
                    numberVerificationDescriptionTextView.setText(context.getResources().getString(R.string.automated_call_text));
                    activateViaCallStatus = true;
                    activateViaCall.setEnabled(false);
                    resendCodeButton.setEnabled(false);
                    didnot_get_code_label.setEnabled(true);
                    didnot_get_code_label.setTextColor(context.getResources().getColor(R.color.blue_light));
                    activateViaCall.setBackgroundColor(context.getResources().getColor(R.color.gray_dark));
                    resendCodeButton.setBackgroundColor(context.getResources().getColor(R.color.gray_dark));
                    verificationProgressBar.setVisibility(View.VISIBLE);
                    timerLabel.setVisibility(View.VISIBLE);
                    try {
                        ApiClient.getCode(androidId, getCodeEventListener);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    countDownTimer.cancel();
                    countDownTimer.start();
                } else {
                    showConnectivityDialog();
                }
            }
        }

    };
    /**
     * Forwards the received code to verifyCallStart together with the local number, the device id
     * and the stored dial code. The outcome arrives in getVerifyCallEventListener.
     */
    private ApiClient.GetCodeCallback getCodeEventListener = new ApiClient.GetCodeCallback() {
        @Override
        public void onGetCode(boolean status, String description, String code) {
            try {
                Log.wtf("Orlen", "code received");
                ApiClient.verifyCallStart(formatPhoneNumber, androidId, AppPreferences.getCountryDialCode(), code, getVerifyCallEventListener);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Only failures are handled; on success the screen waits for the user to type the code. A
     * message containing "HTTP 429" shows the too-many-requests dialog. Any other failure,
     * including a null message, shows the call-drop dialog.
     */
    private ApiClient.VerifyCallCallback getVerifyCallEventListener = new ApiClient.VerifyCallCallback() {
        @Override
        public void onVerifyCall(boolean status, String message) {
            if (!status) {
                if (alertProgress != null && alertProgress.isShowing()) {
                    alertProgress.dismiss();
                }
                if (message != null) {
                    if (message.contains("HTTP 429")) {
                        showTwilioTooManyRequestDialog();
                    } else {
                        showTwilioCallDropDialog();
                    }
                } else {
                    showTwilioCallDropDialog();
                }
            }
        }
    };

    /**
     * Result of the server-side code check. Success marks the twilio flag and continues in
     * signInWithTwilio. Failure dismisses the progress dialog and shows the verification-failed
     * dialog.
     */
    private ApiClient.VerifyCallCheckCallback getVerifyCallCheckEventListener = new ApiClient.VerifyCallCheckCallback() {
        @Override
        public void onVerifyCallCheck(boolean status, String message) {
            AppUtils.logInfo("Vesko", "onVerifyCallCheck: " + status);
            AppUtils.logInfo("Vesko", "onVerifyCallCheck: " + message);
            if (status) {
                twilio = true;
                // The number must be saved before signInWithTwilio runs, because that method reads
                // it back from preferences instead of from phoneNumber.
                AppPreferences.setPhoneNumber(phoneNumber);
                signInWithTwilio();
            } else {
                if (alertProgress != null && alertProgress.isShowing()) {
                    alertProgress.dismiss();
                }
                showNumberVerificationDialog();
            }
        }
    };

    View.OnClickListener didnotGetCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDisableButton();
        }
    };
    /**
     * Pops this fragment so the user lands on the previous screen in the back stack.
     */
    View.OnClickListener wrongNumberClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getFragmentManager().popBackStack();
        }
    };
    /**
     * Receives the outcomes of the Firebase request made in sendVerificationCode.
     */
    private final PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        @Override
        public void onVerificationCompleted(PhoneAuthCredential credential) {
            // Skipped once the server path is active, so a Firebase-retrieved code is never sent
            // to verifyCallCheck by the text watcher.
            if (!activateViaCallStatus) {
                AppUtils.logInfo("Orlen", "onVerificationCompleted");
                String code = credential.getSmsCode();
                mVerificationInProgress = false;
                // Filling in the code triggers the verification through the text watcher
                if (code != null) {
                    numberVerificationEditText.setText(code);
                }
            }
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            AppUtils.logInfo("Orlen", "FirebaseException: " + e.toString());
            // Clearing the flag keeps onStart from requesting another SMS after recreation. No
            // dialog is shown here; the timer still runs out and re-enables the buttons.
            mVerificationInProgress = false;
        }

        @Override
        public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken
                token) {
            // The SMS verification code has been sent to the provided phone number, we
            // now need to ask the user to enter the code and then construct a credential
            // by combining the code with a verification ID.
            super.onCodeSent(verificationId, token);
            mVerificationId = verificationId;
            mResendToken = token;
        }
    };
    /**
     * Result of verifyFirebaseToken. "error_response" ends in the failure dialog. Any other
     * message, including "account_exists", moves on to ApiClient.getToken, and the saved
     * errorMessage then steers onGetToken.
     */
    private ApiClient.FirebaseTokenCallback getFirebaseTokenVerificationListener = new ApiClient.FirebaseTokenCallback() {
        @Override
        public void onFirebaseTokenVerification(boolean status, String message) {
            errorMessage = message;
            if (message.equals("error_response")) {
                if (alertProgress != null && alertProgress.isShowing()) {
                    alertProgress.dismiss();
                }
                showNumberVerificationDialog();
            } else {
                try {
                    if (alertProgress != null && alertProgress.isShowing()) {
                        title.setText("Registering Account");
                    }
                    ApiClient.getToken(phoneNumber, getTokenEventListener);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Result of changeAccountNumber on the first-launch path; the progress dialog is dismissed
     * first in every case. Success saves the number, verified dial code and country, then opens
     * MainActivity with the old number. "account_exists" shows the number-exists dialog and
     * "error_response" shows the failure dialog.
     */
    private ApiClient.NumberChangeCallback getNumberChangeEventListener = new ApiClient.NumberChangeCallback() {
        @Override
        public void onNumberChange(boolean status, String message) {
            if (alertProgress != null && alertProgress.isShowing()) {
                alertProgress.dismiss();
            }
            if (status) {
                AppPreferences.setPhoneNumber(phoneNumber);
                AppPreferences.setVerifiedCountryDialCode(AppPreferences.getCountryDialCode());
                AppPreferences.setCountry(AppPreferences.getCountryName());
                startMainActivity(oldNumber);
            } else if (message.equalsIgnoreCase("account_exists")) {
                showNumberExistVerificationDialog();
            } else if (message.equalsIgnoreCase("error_response")) {
                showNumberVerificationDialog();
            }
        }
    };
    /**
     * Branches on errorMessage from the earlier verifyFirebaseToken call, not on this callback's
     * own description. Since "account_exists" is non-empty, at most one of the two inner branches
     * runs. A false status ends in the failure dialog.
     */
    private ApiClient.TokenCallback getTokenEventListener = new ApiClient.TokenCallback() {
        @Override
        public void onGetToken(boolean status, String description, String token) {
            if (status) {
                if (errorMessage.equalsIgnoreCase("account_exists")) {
                    if (alertProgress != null && alertProgress.isShowing()) {
                        title.setText("Account Exists");
                    }
                    AppUtils.logInfo("Orlen", "getTokenEventListener: Call masterApi");
                    try {
                        // A non-empty token means onPurchasehistoryResponse found a subscription.
                        // The progress dialog then stays open, relabelled, until getAllData
                        // answers.
                        if (purchaseToken != null && !purchaseToken.isEmpty()) {
                            if (alertProgress != null && alertProgress.isShowing()) {
                                title.setText("Restoring Account");
                            }
                            ApiClient.getAllData(phoneNumber, purchaseToken, getAllDataEventListener);
                        } else {
                            // Without a purchase, an existing account is treated like a new one.
                            // The number is marked verified and the wizard continues through the
                            // parent listener.
                            if (alertProgress != null && alertProgress.isShowing()) {
                                alertProgress.dismiss();
                            }
                            AppPreferences.setPhoneNumber(phoneNumber);
                            AppPreferences.setVerifiedCountryDialCode(AppPreferences.getCountryDialCode());
                            AppPreferences.setCountry(AppPreferences.getCountryName());
                            AppPreferences.setNumberVerified(true);
                            sendResponseForPickAlternativeNumberFragmentToParentActivity();
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
                // The empty message is the normal path for a number with no existing account. The
                // outcome is the same hand-off to the parent as the no-purchase case above.
                if (errorMessage.isEmpty()) {
                    if (alertProgress != null && alertProgress.isShowing()) {
                        alertProgress.dismiss();
                    }
                    AppUtils.logInfo("Orlen", "getTokenEventListener: normal");
                    AppPreferences.setPhoneNumber(phoneNumber);
                    AppPreferences.setVerifiedCountryDialCode(AppPreferences.getCountryDialCode());
                    AppPreferences.setCountry(AppPreferences.getCountryName());
                    AppPreferences.setNumberVerified(true);
                    sendResponseForPickAlternativeNumberFragmentToParentActivity();
                }
            } else {
                if (alertProgress != null && alertProgress.isShowing()) {
                    alertProgress.dismiss();
                }
                showNumberVerificationDialog();
            }
        }
    };
    /**
     * Restores a subscribed account. The progress dialog is dismissed before any branch.
     * "no_service_found" and "transaction_not_found" treat the number as verified but not restored
     * and hand on to the wizard; any other failure shows the restore-failed dialog.
     */
    private ApiClient.AllDataCallback getAllDataEventListener = new ApiClient.AllDataCallback() {
        @Override
        public void onGetAllData(boolean status, String description, String firstName, String lastName, String email, String createDate, String newBalance, String accountDid, String dnd, String voipStatus, String cFStatus, String callForwardTo, String acPassword, String domain, String port, boolean callHistoryDEAStatus, boolean orderDEAStatus, boolean contactDEAStatus, String dialpadCountryCode, String dialpadCountryDialCode) {
            if (alertProgress != null && alertProgress.isShowing()) {
                alertProgress.dismiss();
            }
            if (status) {
                AppPreferences.setPurchaseToken(purchaseToken);
                AppPreferences.setPort(port);
                AppPreferences.setDomain(domain);
                AppPreferences.setSubscribed(true);
                AppPreferences.setAccountFirstName(firstName);
                AppPreferences.setAccountLastName(lastName);
                AppPreferences.setAccountEmail(email);
                AppPreferences.setAccountCreateDate(createDate);
                AppPreferences.setAccountBalance(newBalance);
                // The DID gets a leading plus, so "15550100" is stored as "+15550100". The three
                // flags below become true only for the string "1"; "0" or any other value gives
                // false.
                AppPreferences.setSelectedDid("+" + accountDid);
                AppPreferences.setDndStatus(dnd.equalsIgnoreCase("1"));
                AppPreferences.setVoipStatus(voipStatus.equalsIgnoreCase("1"));
                AppPreferences.setForwardCallStatus(cFStatus.equalsIgnoreCase("1"));
                AppPreferences.setPhoneNumber(phoneNumber);
                AppPreferences.setVerifiedCountryDialCode(AppPreferences.getCountryDialCode());
                AppPreferences.setCountry(AppPreferences.getCountryName());
                AppPreferences.setUserPassword(acPassword);
                AppPreferences.setDialpadCountryCode(dialpadCountryCode);
                AppPreferences.setDialpadCountryDialCode(dialpadCountryDialCode);
                // Launches MainActivity with the DID and password that were just written to
                // preferences.
                startMainActivityForAccountRestore();
            } else if (description.equals("no_service_found")) {
                AppPreferences.setPhoneNumber(phoneNumber);
                AppPreferences.setVerifiedCountryDialCode(AppPreferences.getCountryDialCode());
                AppPreferences.setCountry(AppPreferences.getCountryName());
                AppPreferences.setNumberVerified(true);
                sendResponseForPickAlternativeNumberFragmentToParentActivity();
            } else if (description.equals("transaction_not_found")) {
                AppPreferences.setPhoneNumber(phoneNumber);
                AppPreferences.setVerifiedCountryDialCode(AppPreferences.getCountryDialCode());
                AppPreferences.setCountry(AppPreferences.getCountryName());
                AppPreferences.setNumberVerified(true);
                sendResponseForPickAlternativeNumberFragmentToParentActivity();
            } else {
                showAccountRestoreDialog();
            }
        }
    };
    /**
     * Watches the PinView and acts only when the text length is exactly 6. Shorter or longer input
     * is ignored.
     */
    private TextWatcher onTextChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Fires each time the length reaches 6. Deleting one digit back to 5 and typing
            // another runs the check again, opening a new progress dialog.
            if (s.length() == 6) {
                // The progress dialog is opened before the check starts, so the callbacks always
                // have alertProgress and title to relabel or dismiss.
                showRegistrationRequiredDialog();
                if (activateViaCallStatus) {
                    try {
                        ApiClient.verifyCallCheck(formatPhoneNumber, androidId, AppPreferences.getCountryDialCode(), Objects.requireNonNull(numberVerificationEditText.getText()).toString().trim(), getVerifyCallCheckEventListener);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                } else {
                    verifyVerificationCode(Objects.requireNonNull(numberVerificationEditText.getText()).toString().trim());

                }
                closeKeyboard();
            }
        }
    };

    /**
     * Stores both values under the keys that onCreateView reads. Both must be non-null, because
     * onCreateView takes their lengths to cut the country code off the number.
     */
    public static NumberVerificationFragment newInstance(String phoneNumber, String countryCode) {
        NumberVerificationFragment fragment = new NumberVerificationFragment();
        Bundle args = new Bundle();
        args.putString("phone_number", phoneNumber);
        args.putString("country_code", countryCode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used when the daily limit is reached and the stored option is not "sms". It cancels any
     * running timer, hides the spinner and countdown, and shows both buttons in a disabled state.
     */
    private void disableApiHitButton() {
        didnot_get_code_label.setTextColor(context.getResources().getColor(R.color.gray_dark));
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        verificationProgressBar.setVisibility(View.INVISIBLE);
        timerLabel.setVisibility(View.INVISIBLE);
        activateViaCall.setVisibility(View.VISIBLE);
        resendCodeButton.setVisibility(View.VISIBLE);
        activateViaCall.setEnabled(false);
        resendCodeButton.setEnabled(false);
    }

    /**
     * Same Firebase request as sendVerificationCode with a 60-second timeout. It also passes the
     * ForceResendingToken from onCodeSent, so Firebase sends a new SMS instead of reusing the
     * pending one.
     */
    private void resendVerificationCode(String phoneNumber,
                                        PhoneAuthProvider.ForceResendingToken token) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60, TimeUnit.SECONDS, Objects.requireNonNull(getActivity()), mCallbacks, token);
    }

    /**
     * Hands the verified number to whoever owns this fragment. The bundle carries the wizard key
     * "app_wizard_fragment" set to 4 and the stored country name, and the listener resolved in
     * onAttach acts on it.
     */
    private void sendResponseForPickAlternativeNumberFragmentToParentActivity() {
        closeKeyboard();
        Bundle bundle = new Bundle();
        bundle.putInt("app_wizard_fragment", 4);
        bundle.putString("did_country_name", AppPreferences.getCountryName());
        onActivityFromFragmentInteractionListener.onFragmentInteraction(bundle);
    }

    /**
     * Starts Firebase phone verification, bound to the host activity, with a 60-second
     * auto-retrieval timeout. Outcomes arrive in mCallbacks, and requireActivity throws if the
     * fragment is not attached.
     */
    private void sendVerificationCode(String phoneNumber) {
        AppUtils.logInfo("Orlen", "sendVerificationCode -> " + phoneNumber);
        PhoneAuthOptions.Builder builder = PhoneAuthOptions.newBuilder(mAuth);
        builder.setPhoneNumber(phoneNumber);     // Phone number to verify
        builder.setTimeout(Long.valueOf(60), TimeUnit.SECONDS); // Timeout and unit
        builder.setActivity(requireActivity());               // Activity (for callback binding)
        builder.setCallbacks(mCallbacks);        // OnVerificationStateChangedCallbacks
        PhoneAuthProvider.verifyPhoneNumber(builder.build());
    }

    /**
     * Each dialog helper builds a new AlertDialogFragment with a title, a message and args_type 1,
     * and registers this fragment as its result listener. Closing the dialog therefore reaches
     * onFinishDialog, which pops this screen. isAdded guards requireActivity, which throws when
     * the fragment has no activity.
     */
    private void showAccountRestoreDialog() {
        dialogAlert = new AlertDialogFragment();
        if (dialogAlert.isVisible()) {
            return;
        }
        dialogAlert.setResultListener(this);
        Bundle args = new Bundle();
        args.putString("args_title", context.getResources().getString(R.string.account_restore_failed_title));
        args.putString("args_message", context.getResources().getString(R.string.account_restore_failed));
        args.putInt("args_type", 1);
        dialogAlert.setArguments(args);
        if (isAdded()) {
            dialogAlert.show(Objects.requireNonNull(requireActivity()).getSupportFragmentManager(), null);
        }
    }

    private void showConnectivityDialog() {
        dialogAlert = new AlertDialogFragment();
        if (dialogAlert.isVisible()) {
            return;
        }
        dialogAlert.setResultListener(this);
        Bundle args = new Bundle();
        args.putString("args_title", context.getResources().getString(R.string.Conncetivity_title));
        args.putString("args_message", context.getResources().getString(R.string.Conncetivity_message));
        args.putInt("args_type", 1);
        dialogAlert.setArguments(args);
        if (isAdded()) {
            dialogAlert.show(Objects.requireNonNull(requireActivity()).getSupportFragmentManager(), null);
        }
    }

    /**
     * Runs when "didn't get code" is tapped: greys the label and shows both buttons disabled. The
     * countdown keeps running, and its onFinish decides when they become usable.
     */
    private void showDisableButton() {
        didnot_get_code_label.setTextColor(context.getResources().getColor(R.color.gray_dark));
        activateViaCall.setVisibility(View.VISIBLE);
        resendCodeButton.setVisibility(View.VISIBLE);
        activateViaCall.setEnabled(false);
        resendCodeButton.setEnabled(false);
    }

    private void showNumberExistVerificationDialog() {
        dialogAlert = new AlertDialogFragment();
        if (dialogAlert.isVisible()) {
            return;
        }
        dialogAlert.setResultListener(this);
        Bundle args = new Bundle();
        args.putString("args_title", context.getResources().getString(R.string.number_exist_title));
        args.putString("args_message", context.getResources().getString(R.string.number_exist_description));
        args.putInt("args_type", 1);
        dialogAlert.setArguments(args);
        if (isAdded()) {
            dialogAlert.show(Objects.requireNonNull(requireActivity()).getSupportFragmentManager(), null);
        }
    }

    /**
     * Common failure end for the Firebase sign-in, token fetch, server check and account-number
     * paths.
     */
    private void showNumberVerificationDialog() {
        dialogAlert = new AlertDialogFragment();
        if (dialogAlert.isVisible()) {
            return;
        }
        dialogAlert.setResultListener(this);
        Bundle args = new Bundle();
        args.putString("args_title", context.getResources().getString(R.string.number_verification_failed_title));
        args.putString("args_message", context.getResources().getString(R.string.number_verification_failed));
        args.putInt("args_type", 1);
        dialogAlert.setArguments(args);
        if (isAdded()) {
            //noinspection ConstantConditions
            dialogAlert.show(Objects.requireNonNull(requireActivity()).getSupportFragmentManager(), null);
        }
    }

    /**
     * Builds the in-progress dialog from custom_dialog_inprogress and keeps its message TextView
     * in title for later relabelling. When the fragment is not added, nothing is created and
     * alertProgress keeps its previous value.
     */
    private void showRegistrationRequiredDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //noinspection ConstantConditions
        View dialogLayout = inflater.inflate(R.layout.custom_dialog_inprogress, null);
        title = dialogLayout.findViewById(R.id.message1);
        title.setText("Verifiying Code");
        builder.setView(dialogLayout);
        if (isAdded()) {
            alertProgress = builder.create();
            Objects.requireNonNull(alertProgress.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            //noinspection ConstantConditions
            alertProgress.getWindow().setLayout(300, 250);
            alertProgress.setCanceledOnTouchOutside(false);
            alertProgress.show();
            Rect displayRectangle = new Rect();
            Window window = requireActivity().getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            // After showing, the dialog is resized to 70% of the width and 50% of the height of
            // the visible frame. For example, a 1080 by 1920 frame gives a dialog of 756 by 960.
            alertProgress.getWindow().setLayout((int) (displayRectangle.width() * 0.7f), (int) (displayRectangle.height() * 0.5f));
        }
    }

    /**
     * Chooses SMS or call wording from twilioSmsFlag, which the last resend or call button press
     * set.
     */
    private void showTwilioCallDropDialog() {
        dialogAlert = new AlertDialogFragment();
        if (dialogAlert.isVisible()) {
            return;
        }
        dialogAlert.setResultListener(this);
        Bundle args = new Bundle();
        if (twilioSmsFlag) {
            args.putString("args_title", context.getResources().getString(R.string.twilio_call_drop_title_sms));
            args.putString("args_message", context.getResources().getString(R.string.twilio_call_drop_description_sms));
        } else {
            args.putString("args_title", context.getResources().getString(R.string.twilio_call_drop_title_call));
            args.putString("args_message", context.getResources().getString(R.string.twilio_call_drop_description_call));
        }
        args.putInt("args_type", 1);
        dialogAlert.setArguments(args);
        if (isAdded()) {
            //noinspection ConstantConditions
            dialogAlert.show(Objects.requireNonNull(getActivity()).getSupportFragmentManager(), null);
        }
    }

    private void showTwilioTooManyRequestDialog() {
        dialogAlert = new AlertDialogFragment();
        if (dialogAlert.isVisible()) {
            return;
        }
        dialogAlert.setResultListener(this);
        Bundle args = new Bundle();
        args.putString("args_title", context.getResources().getString(R.string.twilio_call_too_many_request_title));
        args.putString("args_message", context.getResources().getString(R.string.twilio_call_too_many_request_msg));
        args.putInt("args_type", 1);
        dialogAlert.setArguments(args);
        if (isAdded()) {
            //noinspection ConstantConditions
            dialogAlert.show(Objects.requireNonNull(requireActivity()).getSupportFragmentManager(), null);
        }
    }

    /**
     * Signs in to Firebase with the credential, then fetches an ID token with a forced refresh.
     * With AppSettings.isFirstLaunch set it changes the account number; otherwise it verifies the
     * token on the server. A failure at either step dismisses the progress dialog and shows the
     * failure dialog.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(Objects.requireNonNull(getActivity()), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Objects.requireNonNull(task.getResult()).getUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                @Override
                                public void onComplete(Task<GetTokenResult> task) {
                                    if (task.isSuccessful()) {
                                        idToken = Objects.requireNonNull(task.getResult()).getToken();
                                        AppUtils.logInfo("Orlen", "getIdToken: received");
                                        if (AppSettings.isFirstLaunch) {
                                            AppUtils.logInfo("Orlen", "getTokenEventListener: CHANGE_NUMBER");
                                            try {
                                                ApiClient.changeAccountNumber(idToken, phoneNumber, oldNumber, twilio, getNumberChangeEventListener);
                                            } catch (MalformedURLException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            try {
                                                ApiClient.verifyFirebaseToken(idToken, AppPreferences.getFirebaseRegistrationToken(), phoneNumber, twilio, getFirebaseTokenVerificationListener);
                                            } catch (MalformedURLException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        if (alertProgress != null && alertProgress.isShowing()) {
                                            alertProgress.dismiss();
                                        }
                                        showNumberVerificationDialog();
                                    }
                                }
                            });
                        } else {
                            AppUtils.logInfo("Orlen", "signInWithCredential:failure" + task.getException());
                            if (alertProgress != null && alertProgress.isShowing()) {
                                alertProgress.dismiss();
                            }
                            showNumberVerificationDialog();
                        }
                    }
                });
    }

    /**
     * Mirrors the branch in signInWithPhoneAuthCredential for the server-checked path. It passes
     * an empty string as the ID token and the number that getVerifyCallCheckEventListener just
     * saved to preferences.
     */
    private void signInWithTwilio() {
        if (AppSettings.isFirstLaunch) {
            AppUtils.logInfo("Orlen", "getTokenEventListener: CHANGE_NUMBER");
            try {
                ApiClient.changeAccountNumber("", AppPreferences.getPhoneNumber(), oldNumber, twilio, getNumberChangeEventListener);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        } else {
            try {
                ApiClient.verifyFirebaseToken("", AppPreferences.getFirebaseRegistrationToken(), AppPreferences.getPhoneNumber(), twilio, getFirebaseTokenVerificationListener);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When the stored option is "call", starts the server code chain at once and routes later
     * checks to the server. The timer starts in both cases; for "sms" the Firebase request is left
     * to onStart.
     */
    private void startInitialApiCall() {
        if (AppPreferences.getSelectedVerificationOption().equalsIgnoreCase("call")) {
            try {
                activateViaCallStatus = true;
                ApiClient.getCode(androidId, getCodeEventListener);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        // onStart may also call startTimer for the SMS option. startTimer cancels any earlier
        // timer, so only one countdown runs.
        startTimer();
    }

    /**
     * NEW_TASK together with CLEAR_TASK replaces the whole task, so Back cannot return to the
     * wizard.
     */
    private void startMainActivity(String oldNumber) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("OLD_NUMBER", oldNumber);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void startMainActivityForAccountRestore() {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("did_number", AppPreferences.getSelectedDid());
        intent.putExtra("password", AppPreferences.getUserPassword());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The online flag is set before MainActivity starts, so it is in place when the restored
        // session opens.
        AppSettings.isOnline = true;
        startActivity(intent);
    }

    /**
     * Greys the buttons, cancels any earlier countdown and starts a new one of 60 seconds that
     * ticks every second. The label shows whole seconds by integer division, so 42,500 ms
     * remaining shows "42".
     */
    private void startTimer() {
        toggleButton(false);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timerLabel.setText(Long.toString(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                toggleButton(true);
                closeKeyboard();
                numberVerificationEditText.clearFocus();
                verificationProgressBar.setVisibility(View.INVISIBLE);
                timerLabel.setVisibility(View.INVISIBLE);
                activateViaCall.setVisibility(View.VISIBLE);
                resendCodeButton.setVisibility(View.VISIBLE);
                // After the countdown ends, both buttons become usable only while the stored
                // attempt count is below 3. Otherwise they stay grey and disabled.
                if (AppPreferences.getTwilioAvailableCount() < 3) {
                    activateViaCall.setBackgroundColor(context.getResources().getColor(R.color.app_color));
                    resendCodeButton.setBackgroundColor(context.getResources().getColor(R.color.app_color));
                    activateViaCall.setEnabled(true);
                    resendCodeButton.setEnabled(true);
                } else {
                    activateViaCall.setBackgroundColor(context.getResources().getColor(R.color.gray_dark));
                    resendCodeButton.setBackgroundColor(context.getResources().getColor(R.color.gray_dark));
                    activateViaCall.setEnabled(false);
                    resendCodeButton.setEnabled(false);
                }
                didnot_get_code_label.setEnabled(false);
            }
        }.start();
    }

    /**
     * Does nothing when the fragment has no context, for example after detaching. true re-enables
     * both buttons and greys the "didn't get code" label. false disables both buttons, greys their
     * backgrounds and enables the label in blue.
     */
    private void toggleButton(boolean toggleValue) {
        if (getContext() != null) {
            if (toggleValue) {
                resendCodeButton.setEnabled(true);
                didnot_get_code_label.setEnabled(false);
                didnot_get_code_label.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_dark));
                activateViaCall.setEnabled(true);
            } else {
                resendCodeButton.setEnabled(false);
                didnot_get_code_label.setEnabled(true);
                resendCodeButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_dark));
                activateViaCall.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_dark));
                didnot_get_code_label.setTextColor(ContextCompat.getColor(getContext(), R.color.light_blue));
                activateViaCall.setEnabled(false);
            }
        }

    }

    /**
     * Combines the verification id from onCodeSent with the typed code. Any exception while
     * building the credential or starting sign-in dismisses the progress dialog and shows the
     * failure dialog.
     */
    private void verifyVerificationCode(String code) {
        //verifying the code entered manually
        try {
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, code);
            signInWithPhoneAuthCredential(credential);
        } catch (Exception e) {
            if (alertProgress != null && alertProgress.isShowing()) {
                alertProgress.dismiss();
            }
            showNumberVerificationDialog();
        }
    }

    /**
     * All exceptions are swallowed, including the one from requireNonNull when no view has focus.
     * This makes the method harmless to call when the keyboard is already closed.
     */
    public void closeKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) Objects.requireNonNull(getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(Objects.requireNonNull(getActivity().getCurrentFocus()).getWindowToken(), 2);
        } catch (Exception e) {
        }
    }

    /**
     * Keeps the context used throughout for resources, dialogs and intents. The result listener is
     * taken from the parent fragment first and from the host second; if neither implements it,
     * attaching fails with ClassCastException.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;

        Fragment parentFragmentObject = getParentFragment();

        if (parentFragmentObject instanceof FragmentInteractionListener) {
            onActivityFromFragmentInteractionListener = (FragmentInteractionListener) parentFragmentObject;
        } else if (context instanceof FragmentInteractionListener) {
            onActivityFromFragmentInteractionListener = (FragmentInteractionListener) context;
        } else {
            throw new ClassCastException(Objects.requireNonNull(context).toString() + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public void onActivityInteraction(Bundle bundle) {
    }

    /**
     * SOFT_INPUT_ADJUST_RESIZE makes the window shrink for the keyboard rather than be covered.
     * ANDROID_ID becomes the device id sent with every ApiClient code request. The PurchaseHelper
     * reports back through the billing overrides below.
     */
    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //noinspection ConstantConditions
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        mAuth = FirebaseAuth.getInstance();
        purchaseHelper = new PurchaseHelper(context, this);
        if (savedInstanceState != null) {
            // Reads the in-progress flag here, before onStart runs and may request an SMS.
            onViewStateRestored(savedInstanceState);
        }
    }

    /**
     * Reads the arguments, captures the old number, binds the views and click listeners, builds
     * the description, resets the daily counter window and may start the call chain. The text
     * watcher is attached last.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_number_verification, container, false);
        bundle = getArguments();
        if (bundle != null && !bundle.isEmpty()) {
            phoneNumber = getArguments().getString("phone_number");
            countryCode = getArguments().getString("country_code");
        }
        if (AppPreferences.getPhoneNumber() != null && !AppPreferences.getPhoneNumber().isEmpty()) {
            oldNumber = AppPreferences.getPhoneNumber();
        }

        numberVerificationEditText = rootView.findViewById(R.id.otp);
        numberVerificationEditText.setAnimationEnable(true);
        numberVerificationLabel = rootView.findViewById(R.id.number_verification_label);
        // Below Android N, the label text is parsed as HTML through AppUtils.fromHtmlCompat.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            numberVerificationLabel.setText(AppUtils.fromHtmlCompat(context.getResources().getString(R.string.number_verification_label_lolipop)));
        }

        enterCodeLabel = rootView.findViewById(R.id.enter_code_label);

        timerLabel = rootView.findViewById(R.id.timer_label);
        wrong_number_label = rootView.findViewById(R.id.wrong_number_label);

        verificationProgressBar = rootView.findViewById(R.id.verification_progress_bar);
        didnot_get_code_label = rootView.findViewById(R.id.didnot_get_code_label);
        resendCodeButton = rootView.findViewById(R.id.resend_code);
        activateViaCall = rootView.findViewById(R.id.activate_via_call);
        didnot_get_code_label.setOnClickListener(didnotGetCodeClickListener);
        wrong_number_label.setOnClickListener(wrongNumberClickListener);
        resendCodeButton.setOnClickListener(resendCodeButtonClickListener);
        activateViaCall.setOnClickListener(activateViaCallButtonClickListener);
        numberVerificationDescriptionTextView = rootView.findViewById(R.id.number_verification_description);
        //*** Begin: TextView Building Part  *******************************/
        SpannableStringBuilder builder = new SpannableStringBuilder();

        String text1 = "Phoring code has been sent to " + "\n";
        int countryCodeLength = countryCode.length();
        int phoneNumberLength = phoneNumber.length();
        // For example, countryCode "+1" (length 2) and phoneNumber "+12025550100" give
        // "2025550100".
        formatPhoneNumber = phoneNumber.substring(countryCodeLength, phoneNumberLength);
        SpannableString bold = new SpannableString(AppUtils.formatPhoneNumber(formatPhoneNumber, getContext()));

        SpannableString country_code = SpannableString.valueOf(countryCode + bold);
        SpannableString text2 = new SpannableString(" via SMS.");

        builder.append(text1);
        builder.append(country_code);
        builder.append(text2);

        numberVerificationDescriptionTextView.setText(builder, TextView.BufferType.SPANNABLE);
        //*** End: TextView Building Part ********************************/
        if (AppPreferences.getSelectedVerificationOption().equalsIgnoreCase("call")) {
            numberVerificationDescriptionTextView.setText(context.getResources().getString(R.string.automated_call_text));
        }

        // Reset the daily call attempt counter once a day has passed
        if (AppPreferences.getTwilioAvailableTime() == 0) {
            AppPreferences.setTwilioAvailableTime(System.currentTimeMillis());
            AppPreferences.setTwilioAvailableCount(0);
        } else if (System.currentTimeMillis() >= AppPreferences.getTwilioAvailableTime() + (24 * 60 * 60 * 1000)) {
            AppPreferences.setTwilioAvailableTime(System.currentTimeMillis());
            AppPreferences.setTwilioAvailableCount(0);
        }
        AppUtils.logInfo("Vesko", "TwilioAvailableCount: " + AppPreferences.getTwilioAvailableCount());
        // Below the limit, the initial call or timer is started. At the limit, only a non-"sms"
        // option disables the buttons; with "sms", onStart still requests the Firebase code.
        if (AppPreferences.getTwilioAvailableCount() < 3) {
            startInitialApiCall();
        } else {
            if (!AppPreferences.getSelectedVerificationOption().equalsIgnoreCase("sms")) {
                disableApiHitButton();
                verificationProgressBar.setVisibility(View.INVISIBLE);
                timerLabel.setVisibility(View.INVISIBLE);
            }
        }

        numberVerificationEditText.addTextChangedListener(onTextChanged);

        return rootView;
    }

    /**
     * Cancelling the timer stops onTick and onFinish from touching views of a destroyed fragment.
     * The billing connection is ended at the same time.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        purchaseHelper.endConnection();
    }

    @Override
    public void onAcknowledge(int code, String message) {
    }

    @Override
    public void onConsume(int code, String message) {
    }

    /**
     * Every dialog shown here ends by popping this fragment off the back stack. getFragmentManager
     * returns null when the fragment is not attached.
     */
    @Override
    public void onFinishDialog(Bundle bundle) {
        if(getFragmentManager()!=null){
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Each purchase overwrites purchaseToken, the SKU and the package name, so the last purchase
     * in the list wins. An empty list leaves purchaseToken as it was, null at first, which means
     * no restore.
     */
    @Override
    public void onPurchasehistoryResponse(List<Purchase> purchaseList) {
        AppUtils.logInfo("Orlen", "Number verification fragment || onPurchasehistoryResponse: " + purchaseList.size());
        for (Purchase purchase : purchaseList) {
            purchaseToken = purchase.getPurchaseToken();
            AppUtils.logInfo("Orlen", "Number verification fragment || purchaseToken received");
            AppPreferences.setSku(purchase.getSku());
            AppPreferences.setPuechasePackageName(purchase.getPackageName());
        }
    }

    @Override
    public void onPurchasesUpdated(int code, List<Purchase> purchases) {
    }

    /**
     * Only the in-progress flag is saved; everything else is rebuilt in onCreateView.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBoolean(KEY_VERIFY_IN_PROGRESS, mVerificationInProgress);
    }

    /**
     * Once billing is connected, requests the subscription purchase history, which arrives in
     * onPurchasehistoryResponse.
     */
    @Override
    public void onServiceConnected(int code) {
        AppUtils.logInfo("Orlen", "onServiceConnected: " + code);
        purchaseHelper.queryPurchaseHistory("subs");
    }

    @Override
    public void onSkuQueryResponse(List<SkuDetails> skuDetailsList) {
    }

    /**
     * Runs each time the fragment starts. While the flag is still set and the option is "sms", it
     * requests a new Firebase SMS and restarts the countdown.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mVerificationInProgress && AppPreferences.getSelectedVerificationOption().equalsIgnoreCase("sms")) {
            sendVerificationCode(phoneNumber);
            startTimer();
        }
    }

    /**
     * Also called directly from onCreate, so the flag is restored before onStart.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mVerificationInProgress = savedInstanceState.getBoolean(KEY_VERIFY_IN_PROGRESS);
        }
        super.onViewStateRestored(savedInstanceState);
    }
}
