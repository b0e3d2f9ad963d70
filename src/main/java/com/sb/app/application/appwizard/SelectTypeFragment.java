/*
 * Lists the provisioned number types the user can choose from and reports the choice to whichever
 * fragment or activity hosts this screen. onAttach resolves the listener first, and onCreateView
 * then fills the list from getSpecialSelectType. A tap stores the picked type in the static
 * selectedType and in AppSettings.provisioningInfo. sendResponseToParentActivity then writes
 * voice/SMS flags and subscription data to AppPreferences and passes a bundle naming the next
 * wizard step. Because several fields are static, their values are shared by every instance of
 * this fragment.
 */
package com.sb.app.application.appwizard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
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
import com.sb.app.application.AppPreferences;
import com.sb.app.application.AppSettings;
import com.sb.app.application.FragmentInteractionListener;
import com.sb.app.application.ActivityInteractionListener;
import com.sb.app.application.util.AlertDialogFragment;
import com.sb.app.autoprovision.SelectTypeAdapter;
import com.sb.sdk.ProvisioningManager.CountryCode;
import com.sb.sdk.ProvisioningManager.SpecialType;
import com.sb.sdk.util.AppUtils;
import com.sbsoftphonesdk.BuildConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the host's ActivityInteractionListener and as the result listener for its own alert
 * dialog.
 */
public class SelectTypeFragment extends Fragment implements ActivityInteractionListener, AlertDialogFragment.DialogResultListener {

    public TextView label;
    /**
     * Held statically, so it outlives a single view; onDestroyView clears it only when it still
     * points at this instance's list.
     */
    private static ListView typeListView;
    public static EditText citySearchText;
    public static CountryCode selectedCountry;
    public static CountryCode.Province selectedProvinceOrState;
    public TextView getAnAlternativeNumber, noMatchesFound;
    /**
     * Written by the item click listener and read right after by sendResponseToParentActivity; it
     * stays set after the fragment goes away.
     */
    public static SpecialType selectedType;
    /**
     * A single dialog instance is reused, so onFinishDialog can dismiss the same object that
     * showConnectivityDialog displayed.
     */
    AlertDialogFragment dialogAlert = new AlertDialogFragment();
    private ScrollView scrollView;
    private View rootView;
    private FragmentInteractionListener onActivityFromFragmentInteractionListener;


    private SelectTypeAdapter selectTypeAdapter;
    private List<CountryCode.Province> provinceOrStateList = new ArrayList<>();
    private List<CountryCode.City> cityList = new ArrayList<>();

    /**
     * Keeps the order of AppSettings.provisionedNumbers. Once a purchase is recorded, an entry is
     * kept only if the SKU that getDidSku gives for its subscription group matches the stored SKU,
     * ignoring case. For example, if the stored SKU is the one for group 1, only group-1 entries
     * survive. Groups other than 1 to 3 map to null, and equalsIgnoreCase(null) is false, so those
     * are dropped. Without a purchase, every entry is kept.
     */
    private List<SpecialType> getSpecialSelectType(){
        List<SpecialType> selectedList = new ArrayList<>();
        for(int i=0;i<AppSettings.provisionedNumbers.size();i++){
            if(AppPreferences.isPuechasePaymentDone()) {
             if(AppPreferences.getSku().equalsIgnoreCase(getDidSku(AppSettings.provisionedNumbers.get(i).getSubscriptionGroup())))
                 selectedList.add(AppSettings.provisionedNumbers.get(i));
            }
            else
            {
                selectedList.add(AppSettings.provisionedNumbers.get(i));
            }
        }
        return selectedList;
    }

    public static SelectTypeFragment newInstance() {
        SelectTypeFragment fragment = new SelectTypeFragment();
        return fragment;
    }

    public SelectTypeFragment() {
        // Required empty public constructor
    }

    /**
     * The position indexes the adapter built from getSpecialSelectType, so the item is the same
     * SpecialType object that was placed in that list.
     */
    AdapterView.OnItemClickListener citySelectListener = (adapterView, view, position, id) -> {
        selectedType = (SpecialType) selectTypeAdapter.getItem(position);
        AppSettings.provisioningInfo = selectedType;
        sendResponseToParentActivity();
    };

    private void sendResponseToParentActivity(){
        // The keyboard is hidden before the host swaps in the next step.
        closeKeyboard();

        AppPreferences.setSelectedDidCountryVoiceStatus(selectedType.isVoice());
        AppPreferences.setSelectedDidCountrySmsStatus(selectedType.isSms());

        Bundle bundle = new Bundle();
        // A type that carries at least one city sends wizard step 8. Otherwise step 3 is sent with
        // the default country's code and flag image, because no city choice follows.
        if(selectedType.getCity()!=null && selectedType.getCity().size()>0) {
            bundle.putInt("app_wizard_fragment", 8);
        }
        else {
            bundle.putInt("app_wizard_fragment", 3);
            bundle.putString("did_country_name", AppSettings.defaultCountryCode.getCode());
            bundle.putString("did_country_flag",AppSettings.defaultCountryCode.getImage());

            // National types get a fixed city name and id, so the next step has a city value
            // without a city list.
            if(selectedType.isNationalSelection()){
                bundle.putString("selected_city_name", "National");
                bundle.putString("selected_city_id", "national");
            }
        }
        // Only voice-enabled types write a subscription here. Voice plus SMS uses the combined
        // group and price, and voice alone uses the voice-only ones. When voice is off, no
        // subscription id or price is written by this method.
        if (selectedType.isVoice() && selectedType.isSms()) {
            AppPreferences.setSelectedDidCountrySubscriptionId(String.valueOf(AppSettings.defaultCountryCode.getVoice_sms_subscription_group()));
            AppPreferences.setSelectedDidCountrySubscriptionPrice(String.valueOf(AppSettings.defaultCountryCode.getVoice_sms_subscription_price()));
        }

        if (selectedType.isVoice() && !selectedType.isSms()) {
            AppPreferences.setSelectedDidCountrySubscriptionId(String.valueOf(AppSettings.defaultCountryCode.getVoice_subscription_group()));
            AppPreferences.setSelectedDidCountrySubscriptionPrice(String.valueOf(AppSettings.defaultCountryCode.getVoice_subscription_price()));
        }


        // Relies on onAttach having set the listener; the bundle's "app_wizard_fragment" value
        // tells the host which step to show.
        onActivityFromFragmentInteractionListener.onFragmentInteraction(bundle);
    }

    @Override
    public void onActivityInteraction(Bundle bundle) {

    }

    private void showConnectivityDialog(String args_tag) {
        dialogAlert.setResultListener(this);
        Bundle bundle = new Bundle();
        dialogAlert.setCancelable(false);
        bundle.putString("args_title", getString(R.string.Conncetivity_title));
        bundle.putString("args_message", getString(R.string.Conncetivity_message));
        bundle.putInt("args_type", 5);
        dialogAlert.setArguments(bundle);
        dialogAlert.show(getActivity().getSupportFragmentManager(), args_tag);
    }

    @Override
    public void onAttach(Context context) {
        // A null argument falls back to getContext(). A parent fragment that implements the
        // listener takes priority over the context, and if neither implements it, attaching fails
        // with ClassCastException.
        if(context==null)
            context = getContext();
        super.onAttach(context);
        Fragment parent = getParentFragment();
        if (parent != null && parent instanceof FragmentInteractionListener) {
            onActivityFromFragmentInteractionListener = (FragmentInteractionListener) parent;
        } else {
            if(context!=null && context instanceof FragmentInteractionListener)
                onActivityFromFragmentInteractionListener = (FragmentInteractionListener) context;
            else
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resizing the window keeps the list visible above the soft keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.activity_country_code, container, false);

        typeListView = rootView.findViewById(R.id.did_list_view);
        citySearchText = rootView.findViewById(R.id.country_search);
        // The shared layout includes a search box, which this screen hides because the type list
        // is not filtered.
        citySearchText.setVisibility(View.GONE);
        getAnAlternativeNumber =  rootView.findViewById( R.id.get_an_alternative_number);

        label = rootView.findViewById( R.id.label ) ;

        label.setText(getString(R.string.please_select_preferred_type));
        // Before API 24 (N), the alternative-number label is replaced with an HTML-formatted
        // variant of the string.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            getAnAlternativeNumber.setText(AppUtils.fromHtmlCompat(getContext().getResources().getString(R.string.pick_alternative_number_label_lolipop)));
        }
        scrollView = rootView.findViewById(R.id.scrollView);
        selectTypeAdapter = new SelectTypeAdapter(getContext(), getSpecialSelectType());
        typeListView.setAdapter(selectTypeAdapter);
        // A null theme loads the drawable with no theme attributes applied.
        Drawable mDivider = getResources().getDrawable( R.drawable.countrycodelistdivider, null);
        typeListView.setDivider( mDivider);

        typeListView.setOnItemClickListener(citySelectListener);

        return rootView;
    }


    @Override
    public void onFinishDialog(Bundle data) {
        // Getting Results.
        if (data.getBoolean("TAG_RESULT")) {
            // A positive result dismisses the shared dialog instance.
            dialogAlert.dismiss();
            noMatchesFound.setVisibility( View.GONE);
            String dialogType = data.getString("TAG_DIALOG_TAG");
            dialogType.equals("CountryList");
        }
    }

    /**
     * Maps subscription groups 1, 2 and 3 to their SKU strings; any other group gives null.
     */
    private String getDidSku(int subscriptionGroup){

        String sku = null;
        if(subscriptionGroup==3)
            sku ="com_brotecs_phoring_subscription_did_3";
        else if(subscriptionGroup==2)
            sku ="com_brotecs_phoring_subscription_did";
        else if(subscriptionGroup==1)
            sku ="com_brotecs_phoring_subscription_did_1";
        return sku;

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        // The identity check ensures a newer instance that has already replaced the static views
        // does not get its references cleared by an older one being destroyed.
        if (rootView != null && typeListView == rootView.findViewById(R.id.did_list_view))
            typeListView = null;
        if (rootView != null && citySearchText == rootView.findViewById(R.id.country_search))
            citySearchText = null;
        super.onDestroyView();
    }

    public void closeKeyboard() {
        try {
            // The token of the currently focused view is needed to hide the keyboard; when nothing
            // has focus, getCurrentFocus() is null and the call throws into the catch.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        catch ( Exception e) {
            // Nothing has focus or the activity is gone; nothing to hide.
        }
    }

}
