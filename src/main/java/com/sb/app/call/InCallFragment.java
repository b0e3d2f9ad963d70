/*
 * Drives the in-call screen for one call: it inflates the call controls, paints them from a
 * CallModel and turns each tap into an integer action code that it bundles with the call id and
 * sends to the host listener. The host pushes state back through onActivityInteraction, which
 * replaces the CallModel and picks a full refresh, a timer and quality update, a secure-view
 * update or the SAS dialog. Hold, add-call, swap and merge depend on whether the ZRTP short
 * authentication string is present. Merging also needs the first two calls to be either both
 * verified ZRTP or both not ZRTP. At most one SAS dialog is open at a time, a Handler loop resends
 * the current SAS signal every 10 seconds, and pause/resume use AppPreferences flags to reopen the
 * dialog later.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brotecs.phoring.R;
import com.sb.app.application.ActivityInteractionListener;
import com.sb.app.application.AppBootstrap;
import com.sb.app.application.AppPreferences;
import com.sb.app.application.FragmentInteractionListener;
import com.sb.app.application.util.SasCodeDialog;
import com.sb.sdk.contactmanager.SoftPhoneContactModel;
import com.sb.sdk.sipmanager.CallState;
import com.sb.sdk.sipmanager.MediaSecurity;
import com.sb.sdk.util.AppUtils;
import com.sb.sdk.util.PermissionChecker;

import java.io.IOException;

/**
 * The host must be a CallActivity, because onCreate casts to it. A parent fragment or the activity
 * must implement FragmentInteractionListener, or onAttach throws.
 */
public class InCallFragment extends Fragment implements ActivityInteractionListener {

    private FragmentInteractionListener fragmentListener;
    /**
     * Snapshot of the call shown here. Each onActivityInteraction bundle replaces it and
     * onSaveInstanceState stores it, so every update method reads the most recently pushed copy.
     */
    private CallModel callModel;
    /**
     * Loaded once in onCreate, and only when the call has a nonzero contact id and contact
     * permission is granted. While it is null, updateContactInfo shows the formatted extension.
     */
    private SoftPhoneContactModel contactModel;
    private View rootView;
    private TextView callerNameText;
    private ImageView contactPhoto;
    private TextView timerText;
    private TextView dtmfButton;
    private TextView holdButton;
    private TextView muteButton;
    private ImageButton hangUpRoundButton;
    private ImageView hangUpRectangleButton;
    private TextView speakerButton;
    private TextView addCallButton;
    private TextView mergeCallButton;
    private TextView secureCallText;
    private Button secureCallButton;
    private ImageView swapButton;
    private ImageView satelliteSecureIcon;
    private RelativeLayout backgroundLayout;
    /**
     * Non-null only while a SAS dialog is showing, which lets showSecureDialog refuse a second
     * dialog. The result callback, onPause and onResume set it back to null.
     */
    private SasCodeDialog secureCallDialog;
    private TextView statisticsButton;
    private ImageView callQualityImage;
    private TextView mediaCodecText;
    private ImageView endToEndSecureIcon;
    private RelativeLayout secureView;
    /**
     * True between onPause and onResume; showSecureDialog returns early while it is set.
     */
    private boolean paused;
    private Boolean  firstCreate;

    /**
     * speaker Lısenar method
     */
    View.OnClickListener speakerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sends 1 when the speaker is currently on and 2 when it is off. The button itself is
            // repainted only by refreshAll, after the host pushes a model with the new state.
            boolean isSpeaker = callModel.isSpeakerStatus();
            if (isSpeaker) {
                sendResponseToParentActivity(1);
            } else {
                sendResponseToParentActivity(2);
            }
        }
    };

    /**
     * swap Lısenar method
     */
    View.OnClickListener swapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendResponseToParentActivity(3);
        }
    };

    /**
     * hold Lısenar method
     */
    View.OnClickListener holdClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Do not hold a voice call if sas is missing!
            if (callModel.isSecuredVoice() && callModel.getSecureCallProgress() != MediaSecurity.NOT_SECURED) {
                if (isSasMissing()) {
                    return;
                }
            }
            // Sends 4 when the call is held and 5 otherwise.
            if (callModel.isHoldStatus()) {
                sendResponseToParentActivity(4);
            } else {
                sendResponseToParentActivity(5);
            }
        }
    };

    /**
     * Looks at the first two entries of the call manager's list, whichever one this fragment
     * shows, and returns true if either is secured voice. With one call or none it returns false.
     */
    private boolean hasSecureOtherCall() {
        if (AppBootstrap.getCallManager().getCallModelCount() > 1) {
            CallModel firstCall = AppBootstrap.getCallManager().getCallModels().get(0);
            CallModel secondCall = AppBootstrap.getCallManager().getCallModels().get(1);
            return  (firstCall.isSecuredVoice() || secondCall.isSecuredVoice());
        }
        return false;
    }

    /**
     * Returns true only when the call's progress is ZRTP and its SAS is null or empty. For SRTP or
     * an unsecured call it is false, so callers add their own secured-voice check.
     */
    private boolean isSasMissing() {
        if (callModel.getSecureCallProgress() == MediaSecurity.ZRTP) {
            String sas = callModel.getSas();
            if (TextUtils.isEmpty(sas)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mute Lısenar mehod
     */
    View.OnClickListener muteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callModel.isMuteStatus()) {
                sendResponseToParentActivity(8);
            } else {
                sendResponseToParentActivity(9);
            }
        }
    };

    /**
     * hangUpRound Lısenar mehod
     */
    View.OnClickListener hangUpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendResponseToParentActivity(0);
        }
    };

    /**
     * addCall Lısenar mehod
     */
    View.OnClickListener addCallClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendResponseToParentActivity(10);
        }
    };

    /**
     * Uses PowerManager.isInteractive, so the fragment must be attached to an activity when this
     * is called.
     */
    private boolean isScreenOn() {
        PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        return powerManager.isInteractive();
    }

    /**
     * Reads entries 0 and 1 without a size check, so the caller must know there are two calls.
     * updateMergeAndHangUp calls it only after hasSecureOtherCall returned true, which needs a
     * count above 1. Example: first call ZRTP and verified, second SRTP; neither helper matches,
     * so the result is false.
     */
    private boolean canMergeCalls() {
        CallModel firstCall = AppBootstrap.getCallManager().getCallModels().get(0);
        CallModel secondCall = AppBootstrap.getCallManager().getCallModels().get(1);
        return bothZrtpVerified(firstCall, secondCall) || neitherZrtp(firstCall, secondCall);
    }

    /**
     * All four conditions must hold. If either call is ZRTP with an unverified SAS, this returns
     * false.
     */
    private boolean bothZrtpVerified(CallModel firstCall, CallModel secondCall) {
        return  firstCall.getSecureCallProgress() == MediaSecurity.ZRTP &&
                secondCall.getSecureCallProgress() == MediaSecurity.ZRTP &&
                firstCall.isSasVerified() &&
                secondCall.isSasVerified();
    }

    /**
     * True for any mix of SRTP and unsecured calls; false as soon as one call is ZRTP.
     */
    private boolean neitherZrtp(CallModel firstCall, CallModel secondCall) {
        return  firstCall.getSecureCallProgress() != MediaSecurity.ZRTP && secondCall.getSecureCallProgress() != MediaSecurity.ZRTP;
    }

    /**
     * merge call Lısenar method
     */
    View.OnClickListener mergeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendResponseToParentActivity(11);
        }
    };

    /**
     * split button Lısenar method
     */
    View.OnClickListener splitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendResponseToParentActivity(12);
        }
    };


    /**
     * keypad button Lısenar method
     */
    View.OnClickListener dtmfClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendResponseToParentActivity(13);
        }
    };


    /**
     * call statistics Lısenar method
     */
    View.OnClickListener statisticsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendResponseToParentActivity(14);
        }
    };

    /**
     * secure call button Lısenar method
     */
    View.OnClickListener secureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the dialog with a beep and, through advanceSasCode, starts resending the SAS
            // signal.
            showSecureDialog(true,true);
        }
    };

    /**
     * SAS dialog result Lısenar method
     */
    SasCodeDialog.SasResultListener dialogCallback = new SasCodeDialog.SasResultListener() {
        @Override
        public void onSasResult(boolean match) {
            // Sends 17 when the user confirms the codes match and 18 otherwise.
            if (match) {
                sendResponseToParentActivity(17);
            } else {
                sendResponseToParentActivity(18);
            }

            // The resend loop stops first, so no further action 16 goes out after the answer.
            // Clearing the field lets a later showSecureDialog open a new dialog. The preference
            // tells onResume not to reopen the dialog.
            cancelSasRetry();
            secureCallDialog = null;
            AppPreferences.setUserPressedSasDialog(true);
        }
    };

    /**
     * Set by advanceSasCode and cleared by cancelSasRetry. Only this flag decides whether
     * retryRunnable posts itself again.
     */
    private boolean retryPending = false;
    /**
     * Created at construction, so runnables run on the looper of the thread that built the
     * fragment.
     */
    private Handler handler = new Handler();

    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            // Resends action 16 with the current signal, which this runnable never changes; only
            // advanceSasCode moves it on. While retryPending stays true, the runnable repeats
            // every 10 seconds.
            sendSasResponse(16,callModel.getSasSignal());
            if (retryPending) {
                scheduleSasRetry();
            }
        }
    };

    private final View.OnClickListener transferClickListener;
    private TextView transferButton;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them. Call
     * data therefore comes in through the arguments set by newInstance.
     */
    public InCallFragment() {
        transferClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResponseToParentActivity(15);
            }
        };
    }

    /**
     * Statistics and the quality image share the listener that sends 14, and both hang-up views
     * send 0, Transfer sends 15. The merge, add-call, swap and secure listeners are attached later by the update
     * methods according to call state.
     */
    private void bindClickListeners() {
        holdButton.setOnClickListener(holdClickListener);
        dtmfButton.setOnClickListener(dtmfClickListener);
        muteButton.setOnClickListener(muteClickListener);
        speakerButton.setOnClickListener(speakerClickListener);
        statisticsButton.setOnClickListener(statisticsClickListener);
        hangUpRoundButton.setOnClickListener(hangUpClickListener);
        hangUpRectangleButton.setOnClickListener(hangUpClickListener);
        callQualityImage.setOnClickListener(statisticsClickListener);
        transferButton.setOnClickListener(transferClickListener);
    }

    /**
     * Turns the voice-quality value into a drawable name looked up in the app package; for
     * example, value 3 looks up call_quality_3. The codec string goes to the text view below. Any
     * exception skips both updates and leaves the previous image and text.
     */
    private void updateQuality(){
        try {
            int qualityStatus = callModel.getCallStatistics().getVoiceQuality().getValue();
            int resId = getResources().getIdentifier("call_quality_" + qualityStatus, "drawable", getActivity().getApplicationContext().getPackageName());
            callQualityImage.setImageResource(resId);
            mediaCodecText.setText(callModel.getCallStatistics().getCodec());
        }catch (Exception e){
        }
    }



    private void updateSecureViews() {
        if (callModel.isSecuredVoice()) {
            // Progress values other than ZRTP and SRTP match no case and leave these views as they
            // were.
            switch (callModel.getSecureCallProgress()) {
                case ZRTP:
                    // ZRTP without a SAS yet shows the waiting text and hides the verify button.
                    // Once a SAS exists, verification decides between the end-to-end icon and the
                    // verify button.
                    if (TextUtils.isEmpty(callModel.getSas())) {
                        secureCallText.setVisibility(View.VISIBLE);
                        secureCallButton.setVisibility(View.GONE);
                    } else {
                        secureCallText.setVisibility(View.GONE);
                        if (callModel.isSasVerified()) {
                            endToEndSecureIcon.setVisibility(View.VISIBLE);
                            secureCallButton.setVisibility(View.GONE);
                            // The listener is detached after verification, so the hidden button
                            // cannot reopen the dialog.
                            secureCallButton.setOnClickListener(null);
                        } else {
                            endToEndSecureIcon.setVisibility(View.GONE);
                            secureCallButton.setVisibility(View.VISIBLE);
                            secureCallButton.setOnClickListener(secureClickListener);
                        }
                    }
                    break;
                case SRTP:
                    secureCallText.setVisibility(View.GONE);
                    secureCallButton.setVisibility(View.GONE);
                    satelliteSecureIcon.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            secureCallText.setVisibility(View.GONE);
            secureCallButton.setVisibility(View.GONE);
            satelliteSecureIcon.setVisibility(View.GONE);
        }

        // Hold, add-call and swap all depend on whether the SAS is present, so they are
        // recalculated whenever the secure state is.
        updateHoldButton();
        updateAddCallButton();
        updateSwapButton();
    }



    /**
     * Order matters. updateMergeAndHangUp paints add-call as enabled for a single call, and the
     * later updateSecureViews call reaches updateAddCallButton, which sets the final SAS-dependent
     * state. An exception in any step skips all later steps.
     */
    private void refreshAll() {
        try {
            updateSpeakerButton();
            updateHoldButton();
            updateMuteButton();
            updateDtmfButton();
            updateTimer();
            updateQuality();
            updateMergeAndHangUp();
            updateSecureViews();
        } catch (Exception ex) {
        }
    }

    /**
     * Updates the caller name and contact image.
     */
    private void updateContactInfo() {
        // The label defaults to the formatted extension. It changes only when a contact model was
        // loaded and has a non-null display name.
        String contactName = AppUtils.formatPhoneNumber(callModel.getExtension(),getContext());

        Bitmap profileImage = null;
        AppUtils.logInfo("robin","contact_id: " + callModel.getContactId());
        if (callModel.getContactId() != 0L && PermissionChecker.hasContactPermissions(getContext())) {
            if (contactModel!=null) {
                if (contactModel.getDisplayName() != null)
                    contactName = contactModel.getDisplayName();
                try {
                    profileImage = AppBootstrap.getSdkManager().getContactManager().getPhotoBitmap(contactModel.getImageUri());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The photo view becomes visible whenever the contact was found. A bitmap is set
                // only when one loaded and the contact-image preference is on; otherwise the
                // layout's image stays.
                contactPhoto.setVisibility(View.VISIBLE);
                if (profileImage != null && AppPreferences.isCallScreenContactImage()) {
                    contactPhoto.setImageBitmap(profileImage);
                }
            }
        }

        callerNameText.setText(contactName);
    }

    private void updateDtmfButton() {
        dtmfButton.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.call_cd_keypad_active_off,0,0);
    }


    private void updateMergeAndHangUp() {
        if(callModel.isDualCall()) {
            // In a merged conference the merge button becomes a split button, swap and the
            // rectangular hang-up are hidden, and the round hang-up is shown.
            if (callModel.isMerged()) {
                mergeCallButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_cd_split, 0, 0);
                mergeCallButton.setTextColor(getResources().getColor(R.color.light_blue));
                mergeCallButton.setText(getResources().getString(R.string.split_call));
                mergeCallButton.setOnClickListener(splitClickListener);
                swapButton.setVisibility(View.GONE);
                hangUpRectangleButton.setVisibility(View.GONE);
                hangUpRoundButton.setBackground(getResources().getDrawable(R.drawable.call_cd_end_button_round_bg));
                hangUpRoundButton.setVisibility(View.VISIBLE);
                // updateContactInfo is not called in this branch, so the conference label is not
                // overwritten.
                callerNameText.setText(getResources().getString(R.string.call_conference));
            } else {
                // When merging is not enabled, the merge button keeps its previous look and
                // listener. When either of the first two calls is secured, merge is enabled only
                // if the pair passes canMergeCalls and this call's own SAS is present.
                if (callModel.isMergeEnabled()) {
                    // check for secure calls
                    if (hasSecureOtherCall()) {
                        // If both zrtp verified enable merge.
                        // If unverified allow merge only if both are not ZRTP.
                        if (canMergeCalls() && !isSasMissing()) {
                            mergeCallButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_cd_merge_active_on, 0, 0);
                            mergeCallButton.setTextColor(getResources().getColor(R.color.call_screen_opt_btn_text_enabled));;
                            mergeCallButton.setClickable(true);
                            mergeCallButton.setOnClickListener(mergeClickListener);
                        } else {
                            mergeCallButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_cd_merge_active_off, 0, 0);
                            mergeCallButton.setTextColor(getResources().getColor(R.color.call_screen_opt_btn_text_color_disabled));
                            // setClickable(false) leaves any earlier merge listener attached but
                            // stops clicks from reaching it.
                            mergeCallButton.setClickable(false);
                        }
                    } else {
                        mergeCallButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_cd_merge_active_on, 0, 0);
                        mergeCallButton.setTextColor(getResources().getColor(R.color.call_screen_opt_btn_text_enabled));;
                        mergeCallButton.setClickable(true);
                        mergeCallButton.setOnClickListener(mergeClickListener);
                    }
                    mergeCallButton.setText(getResources().getString(R.string.merge_call));
                }
                updateSwapButton();
                hangUpRoundButton.setVisibility(View.GONE);
                hangUpRectangleButton.setVisibility(View.VISIBLE);
                updateContactInfo();
            }
        } else {

            // With a single call, add-call is painted enabled here; during refreshAll,
            // updateAddCallButton then applies the SAS rule.
            addCallButton.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.call_cd_add_call_active_on,0,0);
            addCallButton.setText(getResources().getString(R.string.add_call));
            addCallButton.setOnClickListener(addCallClickListener);

            mergeCallButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_cd_merge_active_off, 0, 0);
            mergeCallButton.setTextColor(getResources().getColor(R.color.call_screen_opt_btn_text_color_disabled));
            mergeCallButton.setClickable(false);

            updateContactInfo();
        }
    }

    /**
     * Every tap goes out in one bundle shape: screen type 2, this call's id and the action code.
     * fragmentListener is set in onAttach and cleared in onDetach, so this works only while the
     * fragment is attached.
     */
    private void sendResponseToParentActivity(int actionTypeCode) {
        Bundle response = new Bundle();
        response.putInt("call_screen_type", 2);
        response.putInt("call_id", callModel.getCallId());
        response.putInt("action_type", actionTypeCode);

        fragmentListener.onFragmentInteraction(response);
    }

    /**
     * Produces three looks: greyed and unclickable when a secured ZRTP call still lacks its SAS,
     * light blue with the active drawable when held, and the normal enabled look otherwise.
     */
    private void updateHoldButton() {
        if (callModel.isSecuredVoice() && callModel.getSecureCallProgress() != MediaSecurity.NOT_SECURED) {
            if (isSasMissing()) {
                holdButton.setClickable(false);
                holdButton.setTextColor(getResources().getColor(R.color.call_screen_opt_btn_text_color_disabled));
                holdButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_cd_hold_active_off, 0, 0);
            } else {
                holdButton.setClickable(true);
                if (callModel.isHoldStatus()) {
                    holdButton.setTextColor(getResources().getColor(R.color.light_blue));
                    holdButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_cd_active_state, 0, 0);
                } else {
                    holdButton.setTextColor(getResources().getColor(R.color.call_screen_opt_btn_text_enabled));;
                    holdButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_cd_hold_active_on, 0, 0);
                }
            }
        } else {
            holdButton.setClickable(true);
            if (callModel.isHoldStatus()) {
                holdButton.setTextColor(getResources().getColor(R.color.light_blue));
                holdButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_cd_active_state, 0, 0);
            } else {
                holdButton.setTextColor(getResources().getColor(R.color.call_screen_opt_btn_text_enabled));
                holdButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_cd_hold_active_on, 0, 0);
            }
        }
    }


    private void updateMuteButton() {
        if(callModel.isMuteStatus()) {
            muteButton.setTextColor(getResources().getColor(R.color.light_blue));
            muteButton.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.call_cd_mute_active_state,0,0);

        } else {
            muteButton.setTextColor(getResources().getColor(R.color.call_screen_opt_btn_text_enabled));
            muteButton.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.call_cd_mute_active_on,0,0);
        }
    }

    private void updateSpeakerButton() {
        if(callModel.isSpeakerStatus()) {
            speakerButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_cd_speaker_active_on, 0, 0);
            speakerButton.setTextColor(getResources().getColor(R.color.light_blue));
        } else {
            speakerButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_cd_speaker_active_off, 0, 0);

            speakerButton.setTextColor(getResources().getColor(R.color.call_screen_opt_btn_text_enabled));
        }
    }

    /**
     * setEnabled(false) blocks clicks without detaching the listener. In a dual call this method
     * also makes the merge button visible.
     */
    private void updateAddCallButton() {
        if (callModel.isDualCall()) {
            addCallButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_cd_add_disable, 0, 0);
            addCallButton.setTextColor(getResources().getColor(R.color.call_screen_opt_btn_text_color_disabled));
            addCallButton.setEnabled(false);
            mergeCallButton.setVisibility(View.VISIBLE);
        } else {
            if (callModel.isSecuredVoice() && callModel.getSecureCallProgress() != MediaSecurity.NOT_SECURED) {
                if (isSasMissing()) {
                    addCallButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_cd_add_disable, 0, 0);
                    addCallButton.setTextColor(getResources().getColor(R.color.call_screen_opt_btn_text_color_disabled));
                    addCallButton.setEnabled(false);
                } else {
                    addCallButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_cd_add_call_active_on, 0, 0);
                    addCallButton.setTextColor(getResources().getColor(R.color.call_screen_opt_btn_text_enabled));
                    addCallButton.setEnabled(true);
                    addCallButton.setOnClickListener(addCallClickListener);
                }
            } else {
                addCallButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_cd_add_call_active_on, 0, 0);
                addCallButton.setTextColor(getResources().getColor(R.color.call_screen_opt_btn_text_enabled));
                addCallButton.setEnabled(true);
                addCallButton.setOnClickListener(addCallClickListener);
            }
        }
    }


    /**
     * swapButton is null until inflation, hence the check. Swap shows only when the first two
     * calls are both IN_CALL. Even then it is hidden while merged, or while a secured call still
     * lacks its SAS. For example, if the second call is still ringing, swap stays hidden.
     */
    private void updateSwapButton() {
        if (swapButton != null) {
            boolean hasTwoActiveIncalls = AppBootstrap.getCallManager().getCallModelCount() > 1 &&
                    AppBootstrap.getCallManager().getCallModels().get(1).getState() == CallState.IN_CALL &&
                    AppBootstrap.getCallManager().getCallModels().get(0).getState() == CallState.IN_CALL;

            if (hasTwoActiveIncalls) {
                if (callModel.isSecuredVoice() && callModel.getSecureCallProgress() != MediaSecurity.NOT_SECURED) {
                    if (isSasMissing() || callModel.isMerged()) {
                        swapButton.setVisibility(View.GONE);
                    } else {
                        swapButton.setVisibility(View.VISIBLE);
                        swapButton.setOnClickListener(swapClickListener);
                    }
                } else {
                    if (callModel.isMerged()) {
                        swapButton.setVisibility(View.GONE);
                    } else {
                        swapButton.setVisibility(View.VISIBLE);
                        swapButton.setOnClickListener(swapClickListener);
                    }
                }
            } else {
                swapButton.setVisibility(View.GONE);
            }
        }
    }

    private void updateTimer() {
        if (timerText != null ) {
            // An ended call shows a fixed text instead of a duration. A duration of 0 or more is
            // formatted. A negative duration hides the timer with INVISIBLE, which keeps its
            // layout space.
            if (callModel.getState() == CallState.CALL_ENDED) {
                timerText.setVisibility(View.VISIBLE);
                timerText.setText("Ending...");
            } else if (callModel.getCallDuration() >= 0) {
                timerText.setVisibility(View.VISIBLE);
                timerText.setText(AppUtils.formatMinutesSecondsLabeled(callModel.getCallDuration()));
            } else {
                timerText.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Posts retryRunnable once after 10000 ms; the runnable calls this again to keep the loop
     * going.
     */
    public void scheduleSasRetry() {
        // use 10sec interval
        handler.postDelayed(retryRunnable, 10000);
    }

    /**
     * Cycles the one-letter signal A, B, C, D and then back to A. A null signal starts at A, "B"
     * becomes "C", and "D" steps to 'E', which wraps to 'A'.
     */
    public void advanceSasCode() {
        String sas = callModel.getSasSignal();
        char code = 'A';
        if (sas != null) {
            code = callModel.getSasSignal().charAt(0);
            code += 1;
            if (code == 'E') code = 'A';
        }

        callModel.setSasSignal(String.valueOf(code));
        retryPending = true;

        // Posting at once sends the first action 16 immediately; retryRunnable then resends every
        // 10 seconds.
        handler.post(retryRunnable);
    }

    public void cancelSasRetry() {
        // The flag is cleared before removing callbacks, so a run already under way does not post
        // itself again.
        retryPending = false;
        handler.removeCallbacks(retryRunnable);
    }

    @Override
    public void onActivityInteraction(Bundle bundle) {
        // The model is replaced before the switch, even for action codes the switch ignores.
        callModel = bundle.getParcelable("call_model");
        int actionType = bundle.getInt("action_type");
        // Action 2 repaints everything, 3 updates only timer and quality, 4 updates the secure
        // views, and 5 opens the SAS dialog with a beep but does not advance the signal.
        switch (actionType) {
            case 2:
                refreshAll();
                break;
            case 3:
                updateTimer();
                updateQuality();
                break;
            case 4:
                updateSecureViews();
                break;
            case 5:
                showSecureDialog(false, true);
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Fragment parentFragment = getParentFragment();
        // A listening parent fragment takes priority over the activity.
        if (parentFragment != null && parentFragment instanceof FragmentInteractionListener) {
            fragmentListener = (FragmentInteractionListener) parentFragment;
        } else if (activity != null && activity instanceof FragmentInteractionListener) {
            fragmentListener = (FragmentInteractionListener) activity;
        } else {
            throw new ClassCastException(activity.toString()+ " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host is not a CallActivity.
        CallActivity parentActivity = (CallActivity) this.getActivity();

        if (savedInstanceState != null)
            firstCreate = false;
        else
            firstCreate = true;

        try {
            if (getArguments() != null) {
                callModel = getArguments().getParcelable("call_model");
                // A model saved before recreation overrides the argument, because it holds the
                // last state the host pushed.
                if (savedInstanceState != null && savedInstanceState.getParcelable("call_model") != null) {
                    callModel = savedInstanceState.getParcelable("call_model");
                }

                if (callModel.getContactId() != 0L && PermissionChecker.hasContactPermissions(getContext())) {
                    contactModel = AppBootstrap.getSdkManager().getContactManager().getContactById(String.valueOf(callModel.getContactId()));
                }
            }
        }catch (Exception e){

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflateViews already runs refreshAll, so the screen is painted before the fixed
        // listeners are bound here.
        rootView = inflateViews(inflater, container);

        bindClickListeners();

        // In a merged call with more than one call, the secure area shows only when both of the
        // first two calls are secured voice. Otherwise only this call's flag decides. For example,
        // merged calls with one secured and one not hide the area.
        if (callModel.isMerged() && AppBootstrap.getCallManager().getCallModelCount() > 1) {
            CallModel firstCall = AppBootstrap.getCallManager().getCallModels().get(0);
            CallModel secondCall = AppBootstrap.getCallManager().getCallModels().get(1);
            boolean isFirstCallZfone = firstCall.isSecuredVoice();
            boolean isSecondCallZfone = secondCall.isSecuredVoice();
            if (isFirstCallZfone && isSecondCallZfone)
                secureView.setVisibility(View.VISIBLE);
            else
                secureView.setVisibility(View.GONE);
        } else {
            if (callModel.isSecuredVoice())
                secureView.setVisibility(View.VISIBLE);
            else
                secureView.setVisibility(View.GONE);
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
        // Cleared so that taps after detach have no listener to reach.
        fragmentListener = null;
    }

    public static InCallFragment newInstance(CallModel callModel) {
        InCallFragment inCallFragment = new InCallFragment();
        Bundle bundle = new Bundle();
        // Storing the model in the arguments lets onCreate read it again after recreation.
        bundle.putParcelable("call_model", callModel);
        inCallFragment.setArguments(bundle);
        return inCallFragment;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        // An open dialog is closed on pause and recorded so onResume can reopen it.
        if (secureCallDialog != null) {
            secureCallDialog.dismiss();
            secureCallDialog = null;
            // If the screen went off, the proximity flag makes onResume reopen the dialog.
            if (!isScreenOn()) {
                AppPreferences.setSasDialogForProximity(true);
            }

            if (callModel != null) {
                // Stores the call id so onResume reopens the dialog only for this same call.
                AppPreferences.setCallIdSasDialogForOnResume(callModel
                        .getCallId());
                AppPreferences.setSasDialogForOnResume(true);
            }
        }

        // Stops the resend loop, because the dialog it belonged to has just been dismissed.
        if (retryPending) {
            cancelSasRetry();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Any dialog still referenced is closed; onResume may show a fresh one below.
        if (secureCallDialog != null) {
            secureCallDialog.dismiss();
            secureCallDialog = null;
            if (!isScreenOn()) {
                AppPreferences.setSasDialogForProximity(true);
            }
        }

        if (retryPending) {
            cancelSasRetry();
        }

        // The proximity flag takes priority and is cleared before reopening. Both reopen paths
        // call showSecureDialog(false, false), which plays no beep and does not advance the
        // signal.
        if (AppPreferences.isSasDialogForProximity()) {
            AppPreferences.setSasDialogForProximity(false);
            showSecureDialog(false, false);
        } else if (AppPreferences.isSasDialogForOnResume()) {
            // This branch runs only if the user has not answered the dialog yet. Otherwise both
            // resume preferences are left as they are.
            if (!AppPreferences.isUserPressedSasDialog()) {
                boolean showSas = callModel != null
                        && callModel.getCallId() == AppPreferences
                        .getCallIdSasDialogForOnResume();

                if (showSas) {
                    showSecureDialog(false, false);
                }

                // Resets the stored call id to -1 and clears the flag, so the dialog is reopened
                // at most once per pause.
                AppPreferences.setCallIdSasDialogForOnResume(-1);
                AppPreferences.setSasDialogForOnResume(false);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current model, which may have been replaced since creation, so onCreate
        // prefers it over the arguments.
        outState.putParcelable("call_model", callModel);
        super.onSaveInstanceState(outState);
    }

    /**
     * Uses the same bundle shape as sendResponseToParentActivity plus the SAS signal string.
     * retryRunnable uses it for action 16.
     */
    private void sendSasResponse(int action, String signal) {
        Bundle response = new Bundle();
        response.putInt("call_screen_type", 2);
        response.putInt("call_id", callModel.getCallId());
        response.putInt("action_type", action);
        response.putString("sas_signal", signal);
        fragmentListener.onFragmentInteraction(response);
    }

    private void playBeep() {
        try {
            MediaPlayer mp;
            // Each call creates its own MediaPlayer, which releases itself when playback
            // completes. Any failure, including create returning null, is swallowed so it cannot
            // stop the caller.
            mp = MediaPlayer.create(getContext(), R.raw.beep);
            mp.setLooping(false);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.start();
        } catch (Exception ex) {
        }
    }


    private void showSecureDialog(boolean advance, boolean toggleOn) {
        // Does nothing while paused, without a model, or before a SAS exists.
        if (paused || callModel == null || callModel.getSas() == null) {
            return;
        }

        // With the screen off, only a beep plays. No dialog opens and the signal does not advance.
        if (!isScreenOn()) {
            playBeep();
            return;
        }

        FragmentManager fm = getFragmentManager();

        // Only one SAS dialog may be open; a second request is ignored.
        if (secureCallDialog != null) {
            return;
        }

        secureCallDialog = new SasCodeDialog();
        // Resetting the preference lets onResume know the new dialog is still unanswered until
        // dialogCallback runs.
        AppPreferences.setUserPressedSasDialog(false);
        secureCallDialog.setSasListener(dialogCallback);
        // The dialog cannot be cancelled, so it closes only through its result callback or the
        // dismissals in onPause and onResume.
        secureCallDialog.setCancelable(false);
        Bundle bundle = new Bundle();
        bundle.putString("args_title", getResources().getString(R.string.Secure_call_dialog_title));
        bundle.putString("args_message", getResources().getString(R.string.Secure_call_dialog_message));
        bundle.putString("args_sas_code", callModel.getSas());
        bundle.putInt("args_type", 0);
        secureCallDialog.setArguments(bundle);

        secureCallDialog.show(fm, "Secure call dialog");

        // The beep and the signal loop start only after the dialog has been shown.
        if (toggleOn) playBeep();
        if (advance) advanceSasCode();
    }

    private View inflateViews(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.call_incall_screen_fragment, container, false);

        if (firstCreate) {
            firstCreate = false;
        }

        callerNameText = rootView.findViewById(R.id.incall_caller_name);
        callerNameText.setTypeface(Typeface.DEFAULT_BOLD);

        contactPhoto = rootView.findViewById(R.id.incall_contactpic);

        // These views are looked up by name because getIdentifier returns 0 when a layout lacks
        // them. In that case the field stays null.
        int resId = getResources().getIdentifier("secure_call_text", "id", getContext().getPackageName());
        if (resId != 0) {
            secureCallText = rootView.findViewById(resId);
        }

        resId = getResources().getIdentifier("secure_call_button", "id", getContext().getPackageName());
        if (resId != 0) {
            secureCallButton = rootView.findViewById(resId);
        }

        timerText = rootView.findViewById(R.id.view_incall_timer);
        backgroundLayout = rootView.findViewById(R.id.incall_rels_background);
        backgroundLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        dtmfButton = rootView.findViewById(R.id.dtmfkeypad);
        holdButton = rootView.findViewById(R.id.hold);
        muteButton = rootView.findViewById(R.id.mute);
        mergeCallButton = rootView.findViewById(R.id.merge_call);

        hangUpRoundButton = rootView.findViewById(R.id.view_call_incall_hang_round);
        hangUpRectangleButton = rootView.findViewById(R.id.view_call_incall_hang_rectangle);
        speakerButton = rootView.findViewById(R.id.speaker);
        swapButton = rootView.findViewById(R.id.view_call_incall_swap);
        addCallButton = rootView.findViewById(R.id.add_call);
        statisticsButton = rootView.findViewById(R.id.call_statistics);
        transferButton = rootView.findViewById(R.id.transfer_call);
        mediaCodecText = rootView.findViewById(R.id.media_codec);
        callQualityImage = rootView.findViewById(R.id.img_call_quality);

        resId = getResources().getIdentifier("end_to_end_secure_call", "id", getContext().getPackageName());
        if (resId != 0) {
            endToEndSecureIcon = rootView.findViewById(resId);
            // The end-to-end icon starts invisible, and updateSecureViews shows it once the SAS is
            // verified.
            endToEndSecureIcon.setVisibility(View.INVISIBLE);
        }

        resId = getResources().getIdentifier("satellite_secure_call", "id", getContext().getPackageName());
        if (resId != 0) {
            satelliteSecureIcon = rootView.findViewById(resId);
        }

        secureView = rootView.findViewById(R.id.secure_view);

        // Paints every view from the current model before the view is returned.
        refreshAll();

        return rootView;
    }
}
