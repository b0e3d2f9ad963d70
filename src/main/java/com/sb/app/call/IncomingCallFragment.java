/*
 * Shows the incoming-call screen for one call and turns answer and hang-up taps into bundles
 * passed to a listener. The call model arrives in the fragment arguments set by newInstance.
 * inflateView uses it to show the formatted extension, or the contact's name and photo when a
 * contact id is set and contact permission is held. onAttach takes the listener from the parent
 * fragment first, otherwise from the host activity, and onDetach clears it. Answering needs
 * microphone permission. Without it the fragment requests it under code 3, clearing the activity's
 * doStartBackToCallWidget flag until onRequestPermissionsResult sets it back to true.
 */
package com.sb.app.call;

import android.Manifest;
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

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.brotecs.phoring.R;
import com.google.android.material.snackbar.Snackbar;
import com.sb.app.application.ActivityInteractionListener;
import com.sb.app.application.AppBootstrap;
import com.sb.app.application.AppPreferences;
import com.sb.app.application.FragmentInteractionListener;
import com.sb.sdk.ServiceRegistry;
import com.sb.sdk.contactmanager.SoftPhoneContactModel;
import com.sb.sdk.util.AppUtils;
import com.sb.sdk.util.PermissionChecker;

import java.io.IOException;

public class IncomingCallFragment extends Fragment implements ActivityInteractionListener {
    private static final String TAG = IncomingCallFragment.class.getSimpleName();

    private View rootView;
    /**
     * True only when onCreate runs without saved state; inflateView sets it back to false once the
     * view is built.
     */
    private Boolean isFirstLaunch;
    private CallModel callModel;
    private ImageView backgroundImage;
    private RelativeLayout backgroundLayout;
    private ImageButton answerButton;
    private ImageButton hangupButton;
    private TextView callerNumberLabel;
    private SoftPhoneContactModel contactModel;


    private FragmentInteractionListener listener;

    /**
     * Host activity, cast in onCreate. Its doStartBackToCallWidget flag is switched off before a
     * permission request and back on when the result arrives.
     */
    private CallActivity callActivity;




    /**
     * Answer (action_type 0) is reported only while microphone permission is held. Otherwise the
     * tap only starts the permission flow, and the user must tap answer again after granting,
     * because the permission result does not answer the call.
     */
    View.OnClickListener onAnswerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (PermissionChecker.hasMicrophonePermissions(getContext())) {
                sendResponseToParentActivity(0);

            } else {
                requestMicrophonePermissions();
            }
        }
    };

    /**
     * Hang-up needs no permission and always sends action_type 1.
     */
    View.OnClickListener onHangupClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            sendResponseToParentActivity(1);
        }
    };

    /**
     * Requests right away, or first shows an indefinite rationale Snackbar and requests only when
     * its OK action is tapped. Both paths clear doStartBackToCallWidget first and use request code
     * 3, which onRequestPermissionsResult matches.
     */
    private void requestMicrophonePermissions() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            AppUtils.logInfo(TAG, "Displaying microphone permission rationale to provide additional context.");
            Snackbar.make(rootView, R.string.permission_microphone_rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // callActivity is null if getActivity returned null in onCreate, so
                            // the flag is only touched when a host exists.
                            if (null != callActivity) {
                                callActivity.doStartBackToCallWidget = false;
                            }
                            // Request the permission
                            requestPermissions(PermissionChecker.microphonePermissions, 3);
                        }
                    })
                    .show();
        } else {
            if (null != callActivity) {
                callActivity.doStartBackToCallWidget = false;
            }
            // Request the permission. The result will be received in onRequestPermissionResult().
            requestPermissions(PermissionChecker.microphonePermissions, 3);
        }
    }

    /**
     * Each message carries call_screen_type 0 (the outgoing screen sends 1), the call id and the
     * action. listener must be non-null, so this only works between onAttach and onDetach.
     */
    private void sendResponseToParentActivity(int actionType) {
        Bundle bundle = new Bundle();

        bundle.putInt("call_screen_type", 0);
        bundle.putInt("call_id", callModel.getCallId());
        bundle.putInt("action_type", actionType);

        listener.onFragmentInteraction(bundle);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A parent fragment that implements the listener takes priority over the activity. If
        // neither implements it, attaching fails with ClassCastException.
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
        callActivity = (CallActivity) getActivity();

        if (instanceState != null) {
            isFirstLaunch = false;
        } else {
            isFirstLaunch = true;
        }

        // The call model is read from the arguments set by newInstance, which the framework keeps
        // across recreation.
        if (getArguments() != null) {
            callModel = getArguments().getParcelable("call_model");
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

    /**
     * doStartBackToCallWidget is restored for any request code, undoing the clear made before
     * requesting. Code 3 reports the microphone result and code 4 a phone-permission result, each
     * only through a Snackbar. Other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
        if (null != callActivity) {
            callActivity.doStartBackToCallWidget = true;
        }

        if (requestCode == 3) {
            AppUtils.logInfo(TAG, "Received response for microphone permissions request.");

            // Check if the only required permission has been granted
            if (PermissionChecker.verifyPermissionsGranted(grantResults)) {
                // Microphone permission has been granted
                Snackbar.make(rootView, R.string.permission_granted_microphone, Snackbar.LENGTH_SHORT)
                        .show();
            } else {
                Snackbar.make(rootView, R.string.permission_not_granted_microphone, Snackbar.LENGTH_SHORT)
                        .show();
            }
        } else if (requestCode == 4) {
            AppUtils.logInfo(TAG, "Received response for phone permissions request.");

            // Check if the only required permission has been granted
            if (PermissionChecker.verifyPermissionsGranted(grantResults)) {
                // Phone permission has been granted
                Snackbar.make(rootView, R.string.permission_available_phone, Snackbar.LENGTH_SHORT).show();
            } else {
                AppUtils.logInfo(TAG, "Phone permissions were NOT granted.");
                Snackbar.make(rootView, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The incoming screen takes no updates from the host.
     */
    @Override
    public void onActivityInteraction(Bundle data) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the same key used for the arguments.
        outState.putParcelable("call_model", callModel);
        super.onSaveInstanceState(outState);
    }

    /**
     * Creating the fragment here puts the model into the arguments bundle, where onCreate reads
     * it.
     */
    public static IncomingCallFragment newInstance(CallModel callModel) {
        IncomingCallFragment fragment = new IncomingCallFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("call_model", callModel);
        fragment.setArguments(bundle);

        return fragment;
    }

    private View inflateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle instanceState) {
        rootView = inflater.inflate(R.layout.call_incoming_screen_fragment, container, false);

        if (isFirstLaunch) {
            isFirstLaunch = false;
        }

        backgroundImage = rootView.findViewById(R.id.incomingcall_bg);

        backgroundLayout = rootView.findViewById(R.id.incoming_call_rels_background);
        backgroundLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        answerButton = rootView.findViewById(R.id.incoming_answare_button_in);
        answerButton.setOnClickListener(onAnswerClickListener);

        hangupButton = rootView.findViewById(R.id.incoming_hangup_button);
        hangupButton.setOnClickListener(onHangupClickListener);

        callerNumberLabel = rootView.findViewById(R.id.incoming_caller_number_lebel);
        callerNumberLabel.setTypeface(Typeface.DEFAULT_BOLD);

        // Caller text defaults to the formatted extension. It is replaced by the contact's name
        // only when the contact id is nonzero, contact permission is held and the lookup finds the
        // contact.
        String from = AppUtils.formatPhoneNumber(callModel.getExtension(), getContext());

        Bitmap bitmap = null;

        if (callModel.getContactId() != 0 && PermissionChecker.hasContactPermissions(getContext())) {

            AppUtils.logInfo("tester", "contact_id: " + callModel.getContactId());

            AppBootstrap.getSdkManager();
            contactModel = ServiceRegistry.getContactManager().getContactById(String.valueOf(callModel.getContactId()));
            if (null != contactModel) {
                // The string concatenation turns a null display name into the text "null".
                from = "" + contactModel.getDisplayName();
                try {
                    AppBootstrap.getSdkManager();
                    bitmap = ServiceRegistry.getContactManager().getPhotoBitmap(contactModel.getImageUri());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The photo fills the background only if the preference allows contact images.
            // CENTER_CROP scales it to cover the view and cuts off the overflow.
            if (null != bitmap && AppPreferences.isCallScreenContactImage()) {
                backgroundImage.setImageBitmap(bitmap);
                backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }

        callerNumberLabel.setText(from);

        return rootView;
    }
}
