/*
 * Lists phone numbers available for a chosen country and city, fetched from the server, and
 * reports the picked number to the host. newInstance stores the country code, flag, state or
 * province, city name and city ID as arguments. onCreateView reads them, writes the country into
 * AppPreferences, blocks touches, shows a progress view and calls ApiClient.getDidList. The
 * callback re-enables touches and records whether registration is required, both in a field and in
 * the shared AppSettings.isInitialized flag. A row click copies the number, ID and SKU ID, then
 * either shows the registration requirements dialog first or sends them straight to the host.
 */
package com.sb.app.application.appwizard;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brotecs.phoring.R;
import com.sb.app.application.ActivityInteractionListener;
import com.sb.app.application.ApiClient;
import com.sb.app.application.AppPreferences;
import com.sb.app.application.AppSettings;
import com.sb.app.application.FragmentInteractionListener;
import com.sb.app.application.util.AlertDialogFragment;
import com.sb.app.application.util.RegistrationRequirementsDialog;
import com.sb.sdk.ProvisioningManager.CountryCode;
import com.sb.sdk.util.AppUtils;
import com.sbsoftphonesdk.BuildConfig;

import java.net.MalformedURLException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import pl.droidsonroids.gif.GifImageView;

public class PickAlternativeNumberFragment extends Fragment implements ActivityInteractionListener,
        AlertDialogFragment.DialogResultListener, RegistrationRequirementsDialog.RequirementListener, Handler.Callback {
    public static boolean CONNECTION_STATUS = false;
    private ListView didListView;
    private View rootView;
    private GifImageView progressBar;
    private TextView changeTextView;
    private TextView countryTextView;
    private TextView noMatchFound;
    private TextView pickAlternativeNumberLabel;
    private String countryFlag;
    private String country;
    private String selectedCityName;
    private String selectedCityID;
    private String selectedStateProvinceName;
    private String selectedNumber = null;
    private String selectedNumberID;
    private String selectedNumberSkuID;
    private String newCountryName;
    private Bundle bundle;
    private Context context;
    private DidListAdapter adapter;
    private int count = 0;
    AlertDialogFragment dialogAlert = new AlertDialogFragment();
    private FragmentInteractionListener onActivityFromFragmentInteractionListener;
    /**
     * Static handler created by the first view built while none exists, and cleared in onDestroy.
     * getPickAlternativeNumberHandler therefore returns null after any instance has been
     * destroyed, until a view is built again.
     */
    public static Handler handler;


    private String requirement;
    /**
     * Set by the list callback. It decides whether a row click goes through the requirements
     * dialog.
     */
    private boolean need_Registration;

    public static Handler getPickAlternativeNumberHandler(){
        return handler;
    }


    /**
     * phoneNumber is stored under did_country_name, which onCreateView reads as the country code
     * passed to the API and AppPreferences. name is stored under did_country_flag.
     */
    public static PickAlternativeNumberFragment newInstance(String phoneNumber, String name, String phoneStateProvinceName, String selectedCityName, String selectedCityID) {
        PickAlternativeNumberFragment fragment = new PickAlternativeNumberFragment();
        Bundle args = new Bundle();
        args.putString("did_country_name", phoneNumber);
        args.putString("did_country_flag", name);
        args.putString("selected_state_province_name", phoneStateProvinceName);
        args.putString("selected_city_name", selectedCityName);
        args.putString("selected_city_id", selectedCityID);


        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sends step value 5 with the selected number, its ID and its SKU ID. These are the values
     * copied by the row click listener, so that listener has to run first.
     */
    private void sendResponseToParentActivity() {
        Bundle args = new Bundle();
        args.putInt("app_wizard_fragment", 5);
        args.putString("selected_alternative_number", selectedNumber);
        args.putString("selected_alternative_number_id", selectedNumberID);
        args.putString("selected_alternative_number_sku_id", selectedNumberSkuID);
        onActivityFromFragmentInteractionListener.onFragmentInteraction(args);

    }

    AdapterView.OnItemClickListener didListSelectListener = (parent, view, position, id) -> {


        // Indexes AppSettings.dids by the clicked position.
        selectedNumber = AppSettings.dids.get(position).number;
        selectedNumberID = AppSettings.dids.get(position).did_id;
        selectedNumberSkuID = AppSettings.dids.get(position).sku_id;

        // When the server says registration is required, the host is told only after the
        // requirements dialog returns a positive result through onFinishRequirementDialog.
        if (need_Registration) {
            showRegistrationRequiredDialog(requirement);
        } else {

            sendResponseToParentActivity();
        }

    };

    View.OnClickListener changeTextViewClickListener = view -> {
        // Pops the back stack to leave this screen, but only when a fragment manager is available.
        if (getFragmentManager() != null)
            getFragmentManager().popBackStack();
    };

    @Override
    public void onFinishDialog(Bundle bundle) {
        // On a positive connectivity-dialog result, blocks touches and shows progress. For the
        // didList or CountryList tags it repeats the getDidList request, whose callback undoes the
        // blocking.
        if (bundle.getBoolean("TAG_RESULT")) {
            dialogAlert.dismiss();
            progressBar.setVisibility(View.VISIBLE);
            Objects.requireNonNull(getActivity()).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            AppSettings.isPaused = true;

            if (bundle.getString("TAG_DIALOG_TAG").equals("didList") || bundle.getString("TAG_DIALOG_TAG").equals("CountryList")) {
                try {
                    ApiClient.getDidList(country, selectedCityID, getDidListEventListener);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Same dialog setup as in the state screen, except requireActivity is used, so it throws
     * IllegalStateException when the fragment is not attached.
     */
    private void showConnectivityDialog(String fragmentTag) {
        dialogAlert.setResultListener(this);
        Bundle bundle = new Bundle();
        dialogAlert.setCancelable(false);
        bundle.putString("args_title", getString(R.string.Conncetivity_title));
        bundle.putString("args_message", getString(R.string.Conncetivity_message));
        bundle.putInt("args_type", 5);
        dialogAlert.setArguments(bundle);
        // Show Dialog
        dialogAlert.show(requireActivity().getSupportFragmentManager(), fragmentTag);
    }

    private void showRegistrationRequiredDialog(String message) {
        RegistrationRequirementsDialog dialog = new RegistrationRequirementsDialog();
        dialog.setListener(this);
        Bundle bundle = new Bundle();
        bundle.putString("args_title", "Registration Requirements");
        bundle.putString("args_message", message);
        dialog.setArguments(bundle);
        dialog.show(requireActivity().getSupportFragmentManager(), "registrationRequirementDialog");

    }

    /**
     * Runs on both success and failure. Its first steps undo the progress view, touch block and
     * paused flag that were set before the request.
     */
    private ApiClient.DidListCallback getDidListEventListener = (result, errorMessage, dids, isRequired,requirement_text) -> {

        progressBar.setVisibility(View.GONE);
        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        AppSettings.isPaused = false;

        need_Registration = isRequired;
        // Shares the registration-required answer with DidListAdapter, which shows a notice in
        // each row while it is true.
        AppSettings.isInitialized = isRequired;
       requirement = requirement_text;
        if (result) {

            // The dids argument only decides whether the no-match text appears. The rows come from
            // AppSettings.dids, the list the adapter was built on.
            if (dids.isEmpty()) {
                noMatchFound.setVisibility(View.VISIBLE);
            } else {
                noMatchFound.setVisibility(View.GONE);
            }

            didListView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            return;
        }

        // Only the Network_Error message leads to a retry dialog tagged didList. Any other failure
        // leaves the list as it was.
        if (errorMessage.equalsIgnoreCase("Network_Error")) {
            showConnectivityDialog("didList");
        }


    };

    /**
     * Returns null for a null or empty code and for a code not found. Only countries whose DID
     * status is true are searched, and codes compare case-sensitively, so "us" does not match
     * "US".
     */
    public String getCountryNameByCodeFromApi(String alphacode) {
        if (alphacode == null || alphacode.isEmpty()){
            return null;
        }
        List<CountryCode> alternativeCountryCodeList = AppPreferences.getAlternativeNumberCountryList();
        List<CountryCode> mCountryList = new ArrayList<>();
        for (int i = 0; i < alternativeCountryCodeList.size(); i++) {
            if (alternativeCountryCodeList.get(i).isDidStatus()) {
                mCountryList.add(alternativeCountryCodeList.get(i));
            }
        }
        for (CountryCode n : mCountryList) {

            if (n.getCode().equals(alphacode)) {

                return n.getName();

            }
        }

        return null;

    }

    @Override
    public void onAttach(Context context) {
        // Keeps the context and looks for a host listener, parent fragment first. Without one,
        // attaching throws ClassCastException.
        super.onAttach(context);
        this.context = context;
        Fragment fragment = getParentFragment();
        if (fragment instanceof FragmentInteractionListener) {
            onActivityFromFragmentInteractionListener = (FragmentInteractionListener) fragment;
        } else if (context instanceof FragmentInteractionListener) {
            onActivityFromFragmentInteractionListener = (FragmentInteractionListener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    public void onActivityInteraction(Bundle info) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside production builds, replaces the process-wide default SSL socket factory before
        // any request is made.
        if (!BuildConfig.IS_PROD) {
            NukeSSLCerts temp = new NukeSSLCerts();
            temp.nuke();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pick_alternative_number, container, false);
        countryTextView = rootView.findViewById(R.id.country);
        changeTextView = rootView.findViewById(R.id.change);
        didListView = rootView.findViewById(R.id.did_list_view);
        pickAlternativeNumberLabel = rootView.findViewById(R.id.pick_alternative_number_label);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            pickAlternativeNumberLabel.setText(AppUtils.fromHtmlCompat(this.getContext().getResources().getString(R.string.pick_alternative_number_label_lolipop)));
        progressBar = rootView.findViewById(R.id.progress_bar);
        noMatchFound = rootView.findViewById(R.id.no_did_found);
        bundle = getArguments();

        // The adapter keeps a reference to AppSettings.dids itself, so changes to that list show
        // up after notifyDataSetChanged without building a new adapter.
        adapter = new DidListAdapter(this.getContext(), AppSettings.dids);
        didListView.setAdapter(adapter);
        didListView.setDivider(getResources().getDrawable(R.drawable.countrycodelistdivider, null));
        didListView.setOnItemClickListener(didListSelectListener);


        // Arguments are read only when present. Otherwise the country and city stay null and are
        // passed on as null to the preferences and the request below.
        if (bundle != null) {
            country = Objects.requireNonNull(getArguments()).getString("did_country_name");
            countryFlag = Objects.requireNonNull(getArguments()).getString("did_country_flag");
            selectedStateProvinceName = Objects.requireNonNull(getArguments()).getString("selected_state_province_name");
            selectedCityName = Objects.requireNonNull(getArguments()).getString("selected_city_name");
            selectedCityID = Objects.requireNonNull(getArguments()).getString("selected_city_id");

            Log.wtf("morgan", "selectedStateProvinceName: " + selectedStateProvinceName);
            Log.wtf("morgan", "selectedCityName: " + selectedCityName);
            Log.wtf("morgan", "selectedCityID: " + selectedCityID);

            AppUtils.logInfo("morgan", "getSelectedCountrySmsStatus(): " + AppPreferences.isSelectedDidCountrySmsStatus());
            AppUtils.logInfo("morgan", "getSelectedCountryVoiceStatus: " + AppPreferences.isSelectedDidCountryVoiceStatus());

            countryTextView.setText(getCountryNameByCodeFromApi(country));
        }

        // The label is set in order, and each later match replaces the earlier one. First comes
        // the country name. Then city and country, when the city is not "National". Then city,
        // state or province and country, whenever a state or province name exists. For example,
        // city "Springfield" and state "Ohio" give "Springfield, Ohio, " followed by the looked-up
        // country name.
        if (selectedCityName != null && !selectedCityName.equalsIgnoreCase("National")) {
            countryTextView.setText(selectedCityName + ", " + getCountryNameByCodeFromApi(country));
        }  if (selectedStateProvinceName != null) {
            countryTextView.setText(selectedCityName + ", " + selectedStateProvinceName + ", " + getCountryNameByCodeFromApi(country));
        }

        changeTextView.setOnClickListener(changeTextViewClickListener);


        try {
            // Touches are blocked and progress is shown before the request.
            // getDidListEventListener reverses both when the response arrives.
            progressBar.setVisibility(View.VISIBLE);
            requireActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            AppSettings.isPaused = true;

            // Stores the country both for DID selection and for the dialpad. The dialpad dial code
            // gets a leading plus, so a dial code of 1 is stored as "+1".
            AppPreferences.setSelectedDidCountryCode(country);
            AppPreferences.setSelectedDidCountryDialCode(com.sb.app.application.util.AppUtils.getDialCodeByCode(country));
            AppPreferences.setDialpadCountryCode(country);
            AppPreferences.setDialpadCountryDialCode("+"+com.sb.app.application.util.AppUtils.getDialCodeByCode(country));
            Log.d("morgan", "country: "+country);

            ApiClient.getDidList(country, selectedCityID, getDidListEventListener);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Created only when no handler exists yet, so a second live instance keeps the first one's
        // handler. handleMessage consumes nothing and returns false.
        if (handler == null) {
            handler = new Handler(this);
        }

        return rootView;
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }




    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static handler, even when another instance created it.
        handler = null;
    }

    @Override
    public void onFinishRequirementDialog(Bundle bundle) {

        // A positive answer in the requirements dialog completes the selection with the values
        // stored at click time.
        if (bundle.getBoolean("TAG_RESULT")) {

            sendResponseToParentActivity();

        }
    }


    //Installs an SSL socket factory backed by the platform's default trust managers; host name verification stays with the platform
    public static class NukeSSLCerts {
        protected static final String TAG = "NukeSSLCerts";

        /**
         * Creates an SSLContext for the "SSL" protocol and makes its factory the default for every
         * later HttpsURLConnection in the process. Any failure is swallowed, which leaves the
         * previous default in place.
         */
        public static void nuke() {
            try {
                SSLContext sc = SSLContext.getInstance("SSL");
                sc.init(null, null, new SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            } catch (Exception e) {

            }
        }
    }
}
