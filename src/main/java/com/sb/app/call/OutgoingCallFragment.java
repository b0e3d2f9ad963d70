/*
 * Shows the outgoing-call screen and reports hang-up, start and speaker taps to a listener as
 * bundles tagged call_screen_type 1. The call model comes from saved state if present, otherwise
 * from the arguments. onActivityInteraction replaces it with a newer one from the host, and
 * refreshUi redraws the status text, the hang-up and swap buttons and the speaker look from the
 * current model. inflateView binds the views and runs refreshUi once. The update methods skip
 * views that are still null, as when a model arrives before the view exists. onAttach takes the
 * listener and onDetach clears it.
 */
package com.sb.app.call;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brotecs.phoring.R;
import com.sb.app.application.ActivityInteractionListener;
import com.sb.app.application.AppBootstrap;
import com.sb.app.application.AppPreferences;
import com.sb.app.application.FragmentInteractionListener;
import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.contactmanager.SoftPhoneContactModel;
import com.sb.sdk.sipmanager.CallState;
import com.sb.sdk.util.AppUtils;
import com.sb.sdk.util.PermissionChecker;

import java.io.IOException;


public class OutgoingCallFragment extends Fragment implements ActivityInteractionListener {


    private SoftPhoneContactModel contactModel;
    private View rootView;
    private ImageButton hangupRoundButton;
    private ImageView hangupRectangleButton;
    private ImageView swapButton;
    private Boolean isFirstLaunch;
    private CallModel callModel;
    private ImageView contactImage;
    private RelativeLayout backgroundLayout;
    private TextView callerNameText;
    private TextView speakerButton;
    private TextView statusText;
    private FragmentInteractionListener listener;
    /**
     * Starts as NOT_IN_USE and is reassigned from the model in onCreate and on each status update.
     */
    private CallState callState = CallState.NOT_IN_USE;
    /**
     * Reports 2 when the model says the speaker is on and 3 when it is off. The button's look
     * changes only when a new model arrives through onActivityInteraction, not on the tap itself.
     */
    private final View.OnClickListener onSpeakerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (callModel.isSpeakerStatus()) {
                sendResponseToParentActivity(2);
            } else {
                sendResponseToParentActivity(3);
            }
        }
    };
    /**
     * Set on whichever hang-up button updateButtons makes visible. Hang-up is action 0 here, while
     * the incoming screen uses 0 for answer.
     */
    private final View.OnClickListener onHangupClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            sendResponseToParentActivity(0);
        }
    };
    View.OnClickListener onStartClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            sendResponseToParentActivity(1);
        }
    };

    /**
     * Maps the model's state to a fixed label. A state with no case in the switch leaves the label
     * empty.
     */
    private void updateStatusText() {
        callState = callModel.getState();
        String callStateText = "";

        switch (callState) {
            case CALLING:
                callStateText = "Calling...";
                break;

            case IN_COMING_CALL:
                callStateText = "In Coming Call...";

                break;
            case REMOTE_RINGING:
                callStateText = "Ringing...";
                break;
            case NOT_IN_USE:
                callStateText = "Not In Use";
                break;
            case CALL_ENDED:
                callStateText = "Call Ended";
                break;
            case CALL_FAILED:
                callStateText = "Call Failed";
                break;
        }

        if (null != statusText) {
            statusText.setText(callStateText);
        }
    }

    /**
     * Each step reads callModel without a null check, so a model must be set before this runs.
     */
    private void refreshUi() {
        updateStatusText();
        updateButtons();
        updateSpeakerButton();
    }

    /**
     * In a dual call, the rectangular hang-up replaces the round one. The swap button is then
     * shown grey and unclickable when the call manager holds more than one call model: a count of
     * 2 shows it, a count of 1 hides it. A single call shows only the round hang-up. The hang-up
     * listener is set again on each refresh.
     */
    private void updateButtons() {

        if (callModel.isDualCall()) {
            if (null != hangupRoundButton) {
                hangupRoundButton.setVisibility(View.GONE);
            }

            if (null != hangupRectangleButton) {
                hangupRectangleButton.setVisibility(View.VISIBLE);
                hangupRectangleButton.setOnClickListener(onHangupClickListener);
            }
            if (null != swapButton) {
                if (AppBootstrap.getCallManager().getCallModelCount() > 1) {
                    swapButton.setVisibility(View.VISIBLE);
                    swapButton.setClickable(false);
                    swapButton.setBackground(getResources().getDrawable(R.drawable.call_cd_end_button_round_bg_gray));
                } else {
                    swapButton.setVisibility(View.GONE);
                }

            }
        } else {
            if (null != swapButton) {
                swapButton.setVisibility(View.GONE);
            }
            if (null != hangupRectangleButton) {
                hangupRectangleButton.setVisibility(View.GONE);
            }
            if (null != hangupRoundButton) {
                hangupRoundButton.setVisibility(View.VISIBLE);
                hangupRoundButton.setOnClickListener(onHangupClickListener);
            }
        }
    }


    /**
     * Speaker on gives light-blue text and the blue icon; off gives the enabled text colour and
     * the plain icon. getActivity() is used here, so this needs the fragment to be attached.
     */
    private void updateSpeakerButton() {

        if (callModel.isSpeakerStatus()) {
            if (null != speakerButton) {
                speakerButton.setTextColor(getActivity().getResources().getColor(R.color.light_blue));

                speakerButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_cd_speaker_blue_hdpi, 0, 0);
            }
        } else {
            if (null != speakerButton) {
                speakerButton.setTextColor(getActivity().getResources().getColor(R.color.call_screen_opt_btn_text_enabled));
                speakerButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_cd_speaker_hdpi, 0, 0);
            }
        }
    }


    /**
     * Same bundle layout as the incoming screen but with call_screen_type 1. It needs an attached
     * listener.
     */
    private void sendResponseToParentActivity(int actionType) {
        Bundle bundle = new Bundle();

        bundle.putInt("call_screen_type", 1);
        bundle.putInt("call_id", callModel.getCallId());
        bundle.putInt("action_type", actionType);

        listener.onFragmentInteraction(bundle);
    }

    /**
     * The host pushes a newer model under call_model, which replaces the current one entirely.
     * data must hold that model, since refreshUi reads it without a null check.
     */
    @Override
    public void onActivityInteraction(Bundle data) {

        callModel = data.getParcelable("call_model");

        refreshUi();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A parent fragment that implements the listener takes priority over the activity.
        // Otherwise attaching fails with ClassCastException.
        Fragment superFragment = getParentFragment();

        if (superFragment != null && superFragment instanceof FragmentInteractionListener) {
            listener = (FragmentInteractionListener) superFragment;
        } else if (activity != null && activity instanceof FragmentInteractionListener) {
            listener = (FragmentInteractionListener) activity;
        } else {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);
        CallActivity callActivity = (CallActivity) getActivity();

        if (instanceState != null) {
            isFirstLaunch = false;
        } else {
            isFirstLaunch = true;
        }

        // Saved state wins over the arguments. A recreated fragment therefore gets the model last
        // written by onSaveInstanceState, including one pushed through onActivityInteraction,
        // rather than the one it was first created with.
        Bundle modelSource = instanceState != null ? instanceState : getArguments();
        if (modelSource != null) {
            callModel = modelSource.getParcelable("call_model");
            // If the saved state or arguments hold no model, getState throws. callState then falls
            // back to NOT_IN_USE.
            try{
            callState = callModel.getState();
            }
            catch(Exception e){

                callState = CallState.NOT_IN_USE;
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle instanceState) {
        rootView = inflateView(inflater, container, instanceState);
        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current model, which may be newer than the arguments after
        // onActivityInteraction. onCreate prefers it on recreation.
        outState.putParcelable("call_model", callModel);
        super.onSaveInstanceState(outState);
    }

    /**
     * Creating the fragment here puts the model into the arguments, the fallback source onCreate
     * reads when there is no saved state.
     */
    public static OutgoingCallFragment newInstance(CallModel callModel) {
        OutgoingCallFragment fragment = new OutgoingCallFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("call_model", callModel);
        fragment.setArguments(bundle);

        return fragment;
    }

    private View inflateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle instanceState) {
        rootView = inflater.inflate(R.layout.call_outgoing_screen_fragment, container, false);

        if (isFirstLaunch) {
            isFirstLaunch = false;
        }

        statusText = rootView.findViewById(R.id.outgoing_call_status);

        backgroundLayout = rootView.findViewById(R.id.outgoing_call_rels_background);
        backgroundLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        speakerButton = rootView.findViewById(R.id.speaker);
        TextView mergeCallButton = rootView.findViewById(R.id.merge_call);
        TextView addCallButton = rootView.findViewById(R.id.add_call);

        callerNameText = rootView.findViewById(R.id.outgoing_caller_name);
        callerNameText.setTypeface(Typeface.DEFAULT_BOLD);
        contactImage = rootView.findViewById(R.id.incall_contactpic);

        hangupRoundButton = rootView.findViewById(R.id.view_call_incall_hang_round);
        hangupRectangleButton = rootView.findViewById(R.id.view_call_incall_hang_rectangle);
        swapButton = rootView.findViewById(R.id.view_call_incall_swap);

        speakerButton.setOnClickListener(onSpeakerClickListener);
        Bitmap bitmap = null;

        // Destination text starts as the formatted extension and switches to the contact's name
        // only when the contact is found and its name is non-null.
        String to = AppUtils.formatPhoneNumber(callModel.getExtension(), getContext());

        if (callModel.getContactId() != 0 && PermissionChecker.hasContactPermissions(getContext())) {
            AppBootstrap.getSdkManager();
            contactModel = ServiceRegistry.getContactManager().getContactById(String.valueOf(callModel.getContactId()));
            if (null != contactModel) {
                if (null != contactModel.getDisplayName()) {
                    to = contactModel.getDisplayName();
                }

                try {
                    AppBootstrap.getSdkManager();
                    // A failed photo load only prints the stack trace and leaves bitmap null.
                    bitmap = ServiceRegistry.getContactManager().getPhotoBitmap(contactModel.getImageUri());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The image view becomes visible for any found contact. If no photo loaded or the
                // preference disables contact images, it keeps the content from the layout.
                contactImage.setVisibility(View.VISIBLE);
                if (null != bitmap && AppPreferences.isCallScreenContactImage()) {
                    contactImage.setImageBitmap(bitmap);
                }
            }
        }

        callerNameText.setText(to);

        // First draw of status, buttons and speaker. Later draws come from onActivityInteraction.
        refreshUi();

        return rootView;
    }


}
