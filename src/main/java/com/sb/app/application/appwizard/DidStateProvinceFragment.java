/*
 * Shows the provinces or states of the default country in a searchable list and reports the user's
 * pick to its host. onAttach finds the host listener, trying the parent fragment first and then
 * the context. onCreateView builds the list from AppSettings.defaultCountryCode, adds a text
 * watcher that feeds the search text to the adapter's filter, and adds a click listener. A click
 * stores the province in a static field and in AppSettings.countryCodeInfo, hides the keyboard,
 * and sends the host a bundle with app_wizard_fragment set to 8. onDestroyView clears the static
 * view fields only if they still point at this instance's views.
 */
package com.sb.app.application.appwizard;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brotecs.phoring.R;
import com.sb.app.application.ActivityInteractionListener;
import com.sb.app.application.AppSettings;
import com.sb.app.application.FragmentInteractionListener;
import com.sb.app.application.util.AlertDialogFragment;
import com.sb.app.autoprovision.DidProvinceAdapter;
import com.sb.sdk.ProvisioningManager.CountryCode;
import com.sb.sdk.util.AppUtils;
import com.sbsoftphonesdk.BuildConfig;

import java.util.ArrayList;
import java.util.List;

public class DidStateProvinceFragment extends Fragment implements ActivityInteractionListener,
        AlertDialogFragment.DialogResultListener {

    /**
     * These fields are static, so the most recently created view and the last selection are shared
     * by every instance. The view references are cleared when this instance's view is destroyed.
     */
    public static EditText stateOrProvinceSearchText;
    private View rootView;
    private FragmentInteractionListener onActivityFromFragmentInteractionListener;
    private static ListView stateOrProvinceListView;
    private ScrollView scrollView;
    public TextView noMatchesFound;
    public TextView getAnAlternativeNumber;
    public TextView label;
    /**
     * showConnectivityDialog reuses this one dialog instance, and onFinishDialog dismisses it.
     */
    AlertDialogFragment dialogAlert = new AlertDialogFragment();
    private DidProvinceAdapter provinceOrStateAdapter;
    private List<CountryCode.Province> provinceOrStateList = new ArrayList<>();
    private List<CountryCode.City> cityList = new ArrayList<>();
    /**
     * These static selections outlive the fragment. Within this class, only
     * selectedProvinceOrState is ever assigned.
     */
    public static CountryCode selectedCountry;
    public static CountryCode.Province selectedProvinceOrState;
    public static CountryCode.City selectedCity;

    public DidStateProvinceFragment() {
        // Required empty public constructor
    }

    public static DidStateProvinceFragment newInstance() {
        DidStateProvinceFragment fragment = new DidStateProvinceFragment();
        return fragment;
    }

    /**
     * Hides the soft keyboard for the focused view. With no activity or no focused view, the
     * exception is swallowed and the call does nothing.
     */
    public void closeKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ignore) {
        }
    }

    AdapterView.OnItemClickListener stateOrProvinceSelectListener = (parent, view, position, id) -> {

        // Takes the item at the clicked position from the adapter and casts it to a province. The
        // chained assignment keeps the static field and AppSettings.countryCodeInfo on the same
        // object.
        AppSettings.countryCodeInfo = selectedProvinceOrState = (CountryCode.Province) provinceOrStateAdapter.getItem(position);

        sendResponseToParentActivity();
    };

    private void sendResponseToParentActivity() {
        // Closes the keyboard before telling the host. The bundle carries only the step value 8,
        // not the province, so the selection has to be read from the static field or from
        // AppSettings.
        closeKeyboard();
        Bundle args = new Bundle();
        args.putInt("app_wizard_fragment", 8);
        onActivityFromFragmentInteractionListener.onFragmentInteraction(args);

    }

    @Override
    public void onFinishDialog(Bundle bundle) {
        // Acts only on a positive result: it dismisses the shared dialog and hides the no-match
        // text.
        if (bundle.getBoolean("TAG_RESULT")) {
            dialogAlert.dismiss();
            noMatchesFound.setVisibility(View.GONE);
            bundle.getString("TAG_DIALOG_TAG").equals("CountryList");
        }

    }

    @Override
    public void onActivityInteraction(Bundle bundle) {

    }

    /**
     * Builds a non-cancelable dialog with the connectivity title and message and type 5, and
     * registers this fragment for its result. fragmentTag becomes the dialog's tag.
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
        dialogAlert.show(getActivity().getSupportFragmentManager(), fragmentTag);
    }

    @Override
    public void onAttach(Context context) {
        // Falls back to getContext() when the context passed in is null, then prefers a listening
        // parent fragment over the context. If neither implements FragmentInteractionListener, the
        // fragment has nowhere to report its result, so attaching fails with ClassCastException.
        if (context == null) {
            context = getContext();
        }
        super.onAttach(context);
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof FragmentInteractionListener) {
            onActivityFromFragmentInteractionListener = (FragmentInteractionListener) fragment;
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
        // Makes the window resize for the soft keyboard, so the search box and list stay in view
        // while typing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Outside production builds, installs a new default SSL socket factory for the whole
        // process, using the helper in PickAlternativeNumberFragment.
        if (!BuildConfig.IS_PROD) {
            PickAlternativeNumberFragment.NukeSSLCerts temp = new PickAlternativeNumberFragment.NukeSSLCerts();
            temp.nuke();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.activity_country_code, container, false);

        stateOrProvinceListView = rootView.findViewById(R.id.did_list_view);
        stateOrProvinceSearchText = rootView.findViewById(R.id.country_search);
        noMatchesFound = rootView.findViewById(R.id.no_matches_found);
        noMatchesFound.setVisibility(View.GONE);
        getAnAlternativeNumber = rootView.findViewById(R.id.get_an_alternative_number);
        label = rootView.findViewById(R.id.label);
        // A default country code of "CA" (any case) gets the province prompt. Any other code gets
        // the state prompt.
        if (AppSettings.defaultCountryCode.getCode().equalsIgnoreCase("CA")) {
            label.setText(getString(R.string.please_select_preferred_province));
        } else {
            label.setText(getString(R.string.please_select_preferred_state));
        }
        // Below Android N, the alternative-number label is replaced by an HTML string converted
        // through AppUtils.fromHtmlCompat.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            getAnAlternativeNumber.setText(AppUtils.fromHtmlCompat(this.getContext().getResources().getString(R.string.pick_alternative_number_label_lolipop)));
        }
        scrollView = rootView.findViewById(R.id.scrollView);
        // The adapter receives the default country's provinces or states directly. Searching then
        // narrows this list inside the adapter.
        provinceOrStateAdapter = new DidProvinceAdapter(this.getContext(), AppSettings.defaultCountryCode.getProvinceOrState());
        stateOrProvinceListView.setAdapter(provinceOrStateAdapter);
        stateOrProvinceListView.setDivider(getResources().getDrawable(R.drawable.countrycodelistdivider, null));
        stateOrProvinceListView.setOnItemClickListener(stateOrProvinceSelectListener);
        stateOrProvinceSearchText.addTextChangedListener(stateOrProvinceSearchTextWatcher);
        // The no-match text doubles as the list's empty view, so the list shows it whenever the
        // adapter reports no items, for example after a search with no result.
        stateOrProvinceListView.setEmptyView(noMatchesFound);
        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Compares identity with this instance's own views. If a newer instance has already
        // overwritten the static fields, its references are kept.
        if (rootView != null && stateOrProvinceSearchText == rootView.findViewById(R.id.country_search)) {
            stateOrProvinceSearchText = null;
        }
        if (rootView != null && stateOrProvinceListView == rootView.findViewById(R.id.did_list_view)) {
            stateOrProvinceListView = null;
        }
    }

    TextWatcher stateOrProvinceSearchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @SuppressWarnings("EmptyMethod")
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // hide the search icon while there is text, then filter the list
            int len = s.toString().trim().length();
            if (len > 0) {
                stateOrProvinceSearchText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else if (len == 0) {
                stateOrProvinceSearchText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search, 0, 0, 0);
            }

            String search = s.toString().trim();
            // Filter.filter does its work off the UI thread and returns at once. The following
            // notifyDataSetChanged therefore refreshes with the data held before the new result is
            // published.
            provinceOrStateAdapter.getFilter().filter(search);
            provinceOrStateAdapter.notifyDataSetChanged();
        }
    };
}
