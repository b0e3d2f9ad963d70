/*
 * Shows the closing wizard screen and lets the user continue into MainActivity. The screen shows
 * the selected number, the account balance and which features are available, all read from
 * AppPreferences. onAttach picks a FragmentInteractionListener from the parent fragment or the
 * host context. onCreateView fills the views from stored preferences and fires rate and FAQ
 * requests whose callbacks here do nothing. The start button checks connectivity at click time,
 * then either opens MainActivity and finishes the host, or shows a connectivity dialog.
 */
package com.sb.app.application.appwizard;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brotecs.phoring.R;
import com.sb.app.application.ApiClient;
import com.sb.app.application.AppPreferences;
import com.sb.app.application.ActivityInteractionListener;
import com.sb.app.application.CountryRate;
import com.sb.app.application.FragmentInteractionListener;
import com.sb.app.application.MainActivity;
import com.sb.app.application.util.AlertDialogFragment;
import com.sb.app.application.util.AppUtils;
import com.sb.app.application.util.FaqGroup;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The three callback interfaces are implemented only to receive events; onActivityInteraction,
 * onFinishDialog and onAllRateReceived have empty bodies, so those events change nothing on this
 * screen.
 */
public class StatusFragment extends Fragment implements ActivityInteractionListener, ApiClient.AllRateCallback, AlertDialogFragment.DialogResultListener {

    private Button start_button;
    private TextView alternativeNumberLabel;
    private TextView incomingVoiceSmsLabel;
    private ImageView incomingVoiceSmsImage;
    private ImageView callForwardImage;
    private TextView accountStatusLabel;
    private TextView account_balance;

    private View rootView;
    private Context context;
    /**
     * Resolved in onAttach; this class stores it but never calls it.
     */
    private FragmentInteractionListener onActivityFromFragmentInteractionListener;

    /**
     * An empty Bundle is attached so getArguments() returns a Bundle rather than null.
     */
    public static StatusFragment newInstance() {
        StatusFragment fragment = new StatusFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityInteraction(Bundle bundle) {
    }

    View.OnClickListener startButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AppUtils.isNetworkConnected(getContext())) {
                startMainActivity();
            } else {
                showConnectivityDialog();
            }
        }
    };


    /**
     * The dialog result goes to onFinishDialog, which ignores it, so closing the dialog leaves the
     * user on this screen to tap start again.
     */
    private void showConnectivityDialog() {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        alertDialogFragment.setResultListener(this);
        Bundle bundle = new Bundle();
        bundle.putString("args_title", getString(R.string.Conncetivity_title));
        bundle.putString("args_message", getString(R.string.Conncetivity_message));
        bundle.putInt("args_type", 1);
        alertDialogFragment.setArguments(bundle);
        alertDialogFragment.show(getActivity().getSupportFragmentManager(), "connectivityDialog");
    }

    @Override
    public void onFinishDialog(Bundle bundle) {

    }

    private void startMainActivity() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // The DID and password are read from preferences at click time, so they reflect whatever
        // earlier wizard steps stored.
        intent.putExtra("did_number", AppPreferences.getSelectedDid());
        intent.putExtra("password", AppPreferences.getUserPassword());

        startActivity(intent);
        // Finishing the host activity removes the wizard from the back stack; requireNonNull
        // throws if the fragment is no longer attached.
        Objects.requireNonNull(getActivity()).finish();
    }

    @Override
    public void onAllRateReceived(boolean success, String response, ArrayList<CountryRate> rates) {

    }

    @Override
    public void onAttach(Context context) {
        // If the framework passes null, the fragment falls back to getContext() before the
        // listener lookup.
        if (context == null) context = getContext();
        super.onAttach(context);
        this.context = context;
        // The parent fragment is checked first, so a listening parent takes precedence over the
        // host activity.
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof FragmentInteractionListener) {
            onActivityFromFragmentInteractionListener = (FragmentInteractionListener) parentFragment;
        } else if (context != null && context instanceof FragmentInteractionListener) {
            onActivityFromFragmentInteractionListener = (FragmentInteractionListener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records that the app is coming through the wizard before the view is built.
        AppPreferences.setFromWizard(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.status_fragment, container, false);
        start_button = rootView.findViewById(R.id.start_button);
        incomingVoiceSmsImage = rootView.findViewById(R.id.incoming_voice_sms_image);
        alternativeNumberLabel = rootView.findViewById(R.id.alternate_number);
        incomingVoiceSmsLabel = rootView.findViewById(R.id.incoming_voice_sms);
        callForwardImage = rootView.findViewById(R.id.call_forward_image);
        accountStatusLabel = rootView.findViewById(R.id.account_status_label);
        // Below Android N the label text is replaced with an HTML-parsed string resource through
        // fromHtmlCompat.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            accountStatusLabel.setText(com.sb.sdk.util.AppUtils.fromHtmlCompat(getContext().getResources().getString(R.string.account_status_label_lolipop)));
        }
        account_balance = rootView.findViewById(R.id.account_balance);
        alternativeNumberLabel.setText(com.sb.sdk.util.AppUtils.formatPhoneNumber(AppPreferences.getSelectedDid(), context));
        // The stored balance is shown as-is behind a dollar sign, e.g. "12.5" displays as "$12.5".
        account_balance.setText("$" + AppPreferences.getAccountBalance());


        // When SMS is not supported for the selected country, the label switches to the voice-only
        // text.
        if(!AppPreferences.isSelectedDidCountrySmsStatus()) {
            incomingVoiceSmsLabel.setText(getString(R.string.free_incoming_voice));
        }
        // A country that requires registration gets the cross image on both the incoming voice/SMS
        // row and the call-forward row.
        if(AppPreferences.isSelectedDidCountryRegistrationRequired()) {
            incomingVoiceSmsImage.setImageResource(R.drawable.cross_sign);
            callForwardImage.setImageResource(R.drawable.cross_sign);
        }


        start_button.setOnClickListener(startButtonClickListener);
        // A MalformedURLException from either request is only printed; the view is still returned
        // and the screen works without rates or FAQ.
        try {
            ApiClient.getAllRates(this);
            ApiClient.getFaq(getContext(), getFaqEventListener);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        AppPreferences.setStartProfile(false);
        return rootView;
    }

    /**
     * The FAQ result is received and discarded.
     */
    private ApiClient.FaqCallback getFaqEventListener = new ApiClient.FaqCallback() {
        @Override
        public void getFaqEvent(boolean success, List<FaqGroup> list) {
        }
    };
}
